/*
 * Screen state; record is null before any scan and after deletion.
 */
package com.ralnoto.watertracker.ui

import com.ralnoto.watertracker.data.BarcodeRecord

data class WaterTrackerUiState(
    val record: BarcodeRecord? = null,
)
