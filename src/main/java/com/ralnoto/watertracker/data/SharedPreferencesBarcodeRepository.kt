/*
 * Stores each record as one long in a private preferences file, keyed by the barcode.
 */
package com.ralnoto.watertracker.data

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesBarcodeRepository(
    context: Context,
) : BarcodeRecordRepository {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun find(barcode: String): BarcodeRecord? {
        // contains is checked first because getLong falls back to 0, which is also a valid stored
        // time.
        if (!preferences.contains(barcode)) return null

        return BarcodeRecord(
            barcode = barcode,
            openedAtMillis = preferences.getLong(barcode, 0L),
        )
    }

    override fun save(record: BarcodeRecord) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit()
            .putLong(record.barcode, record.openedAtMillis)
            .apply()
    }

    override fun delete(barcode: String) {
        preferences.edit()
            .remove(barcode)
            .apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "barcode_opening_records"
    }
}
