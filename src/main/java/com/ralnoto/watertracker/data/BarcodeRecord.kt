/*
 * Pairs a scanned barcode with the epoch-millisecond time it was opened.
 */
package com.ralnoto.watertracker.data

data class BarcodeRecord(
    val barcode: String,
    val openedAtMillis: Long,
)
