/*
 * Stores barcode records keyed by barcode; find yields null if none.
 */
package com.ralnoto.watertracker.data

interface BarcodeRecordRepository {
    fun find(barcode: String): BarcodeRecord?
    fun save(record: BarcodeRecord)
    fun delete(barcode: String)
}
