package com.ralnoto.watertracker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int launcher_background = 0x7f020004;
  }
  public static final class drawable {
    private drawable() {}
    public static int app_launcher = 0x7f040000;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int water_tracker_icon = 0x7f080000;
    public static int water_tracker_icon_round = 0x7f080001;
  }
  public static final class string {
    private string() {}
    public static int app_name = 0x7f0a0001;
    public static int developer_name = 0x7f0a000f;
  }
  public static final class style {
    private style() {}
    public static int Theme_WaterTracker = 0x7f0b000a;
  }
}
