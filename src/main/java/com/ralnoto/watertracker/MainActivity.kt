/*
 * Launches the app's Compose screen, wrapping WaterTrackerApp in WaterTrackerTheme and handing it
 * a view model built by a factory from the application's barcode repository.
 */
package com.ralnoto.watertracker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels

import com.ralnoto.watertracker.ui.WaterTrackerApp
import com.ralnoto.watertracker.ui.WaterTrackerViewModel
import com.ralnoto.watertracker.ui.WaterTrackerViewModelFactory
import com.ralnoto.watertracker.ui.theme.WaterTrackerTheme

class MainActivity : ComponentActivity() {
    /**
     * The cast fails unless the application object is a WaterTrackerApplication; viewModels keeps
     * one instance across configuration changes.
     */
    private val viewModel: WaterTrackerViewModel by viewModels {
        WaterTrackerViewModelFactory((application as WaterTrackerApplication).barcodeRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { WaterTrackerTheme { WaterTrackerApp(viewModel) } }
    }
}
