#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that maven-dependency-plugin copied
# into target/libs on the class path, links the app's and the AARs' resources with Debian's aapt, and
# writes the AARs' R classes and Robolectric's test config. The app's own R.java is the committed one.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/r"
mkdir -p "$t/aar" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for lib in "$t"/libs/$scope/*; do
    if [[ $lib == *.jar ]]; then unzip -qo "$lib" -d "$out"; continue; fi
    dir=$t/aar/$(basename "$lib" .aar)
    unzip -qo "$lib" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$dir/res" ] || continue
    # aapt1 knows neither the API 31 attribute android:lStar nor the <id> tag of newer AARs.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' \
      -e 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm "$t/r/com/ralnoto/watertracker/R.java"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralnoto.watertracker
EOF
