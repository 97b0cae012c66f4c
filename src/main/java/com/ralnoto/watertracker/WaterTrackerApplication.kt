/*
 * Holds one app-wide barcode repository, built on first access from the application context.
 */
package com.ralnoto.watertracker

import android.app.Application

import com.ralnoto.watertracker.data.SharedPreferencesBarcodeRepository

class WaterTrackerApplication : Application() {
    val barcodeRepository: SharedPreferencesBarcodeRepository by lazy {
        SharedPreferencesBarcodeRepository(this)
    }
}
