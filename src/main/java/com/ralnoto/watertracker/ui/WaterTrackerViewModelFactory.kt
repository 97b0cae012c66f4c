/*
 * Builds the view model around a given repository for ViewModelProvider.
 */
package com.ralnoto.watertracker.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralnoto.watertracker.data.BarcodeRecordRepository

class WaterTrackerViewModelFactory(
    private val repository: BarcodeRecordRepository,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only WaterTrackerViewModel or a supertype passes; anything else throws
        // IllegalArgumentException, which keeps the cast below valid.
        require(modelClass.isAssignableFrom(WaterTrackerViewModel::class.java))
        @Suppress("UNCHECKED_CAST")
        return WaterTrackerViewModel(repository) as T
    }
}
