/*
 * Drives MainActivity under Robolectric through scanning, viewing, editing and deleting barcode
 * opening records, checking both the visible texts and the application's repository. Scans are
 * simulated by catching the scanner intent the activity starts and feeding a result back to it.
 * Records are seeded straight into the repository before scanning their barcode. Edits go through
 * the platform date and time picker dialogs, which are found via ShadowDialog and confirmed by
 * pressing their positive button.
 */
package com.ralnoto.watertracker

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.ralnoto.watertracker.data.BarcodeRecord
import com.ralnoto.watertracker.ui.WaterTrackerViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so it reads the repository through the current activity, including after the
     * activity is recreated.
     */
    private val repository get() = (compose.activity.application as WaterTrackerApplication).barcodeRepository
    /**
     * Month 2 is March, so this is 2024-03-10 08:15:42.123; the screen is expected to show only
     * the date and the hours and minutes.
     */
    private val stored = GregorianCalendar(2024, 2, 10, 8, 15, 42).timeInMillis + 123

    private fun shows(text: String) = compose.onNodeWithText(text).assertExists()
    /**
     * Requiring a click action picks the button when the same text also appears as plain text.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Taps the scan button, checks that the scanner started and hands back what it would return. */
    private fun scan(contents: String?, resultCode: Int = Activity.RESULT_OK) {
        click("Scan barcode")
        // Reading the next started activity consumes it, so a later call sees only activities
        // started after this one.
        val scanner = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, scanner.component?.className)
        // Hands the scanner's intent back with the given result code and contents as if the
        // scanner had finished.
        shadowOf(compose.activity).receiveResult(scanner, resultCode, Intent().putExtra(Intents.Scan.RESULT, contents))
        compose.waitForIdle()
    }

    /** Opens the platform date picker from the edit dialog's 2024-03-10 and confirms 2025-01-20. */
    private fun pickDate() {
        click("2024-03-10")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Month 0 is January, giving 2025-01-20.
            updateDate(2025, 0, 20)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    private fun grantCamera() = shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)

    @Test
    fun startScreenShowsItsTexts() {
        shows("Record the first time an item is opened.")
        shows("Scan any supported barcode to save its opening time on this device.")
        shows("Scan barcode")
    }

    @Test
    fun scanningANewBarcodeRecordsItsFirstOpening() {
        grantCamera()
        scan("4006381333931")
        shows("4006381333931")
        // Today's date in the default locale, since the new record is stamped at scan time.
        shows(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()))
        shows("First opening recorded")
        assertEquals("4006381333931", repository.find("4006381333931")?.barcode)
    }

    @Test
    fun cancelledBlankOrDeniedScansChangeNothing() {
        grantCamera()
        scan("4006381333931", Activity.RESULT_CANCELED)
        scan("  ")
        shows("Record the first time an item is opened.")
        // A blank scan must not be stored under its whitespace text.
        assertNull(repository.find("  "))

        shadowOf(compose.activity.application).denyPermissions(Manifest.permission.CAMERA)
        click("Scan barcode")
        // The permission request is recorded as a started activity, so its request code is fed
        // back here as a denial.
        compose.activity.onRequestPermissionsResult(
            shadowOf(compose.activity).nextStartedActivityForResult.requestCode,
            arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED),
        )
        // After the denial the scanner must not have been started.
        assertNull(shadowOf(compose.activity).nextStartedActivityForResult)
    }

    @Test
    fun aBarcodeScannedBeforeShowsItsStoredRecord() {
        repository.save(BarcodeRecord("123", stored))
        // Recreating the activity checks that the record is found in the repository rather than
        // kept in screen state.
        compose.activityRule.scenario.recreate()
        grantCamera()
        scan("123")
        shows("2024-03-10")
        shows("08:15")
        compose.onNodeWithText("First opening recorded").assertDoesNotExist()
        // Scanning a known barcode must leave its stored time unchanged.
        assertEquals(stored, repository.find("123")?.openedAtMillis)
    }

    @Test
    fun editingChangesTheOpeningTime() {
        repository.save(BarcodeRecord("123", stored))
        grantCamera()
        scan("123")
        click("Edit opening time")
        pickDate()
        // Cancelling the edit dialog discards the date picked in it.
        click("Cancel")
        shows("2024-03-10")
        assertEquals(stored, repository.find("123")?.openedAtMillis)

        click("Edit opening time")
        pickDate()
        click("08:15")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(21, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        click("Save")
        shows("2025-01-20")
        shows("21:45")
        shows("Opening time updated")
        // The expected time has zero seconds and milliseconds, so the original 42.123 seconds are
        // not kept after editing.
        assertEquals(GregorianCalendar(2025, 0, 20, 21, 45).timeInMillis, repository.find("123")?.openedAtMillis)
    }

    @Test
    fun deletingRemovesTheRecord() {
        repository.save(BarcodeRecord("123", stored))
        grantCamera()
        scan("123")
        click("Delete record")
        click("Cancel")
        shows("2024-03-10")
        click("Delete record")
        click("Delete")
        shows("Record the first time an item is opened.")
        shows("Record deleted")
        assertNull(repository.find("123"))
    }

    @Test
    fun timeSinceOpeningShowsTheTwoLargestUnits() {
        grantCamera()
        val now = System.currentTimeMillis()
        // Each offset sits 10 to 30 seconds past a unit boundary so the time taken by the test
        // can't change the text; for example, 97,230,000 ms is 1 day 3 hours 30 seconds, and
        // 7,230,000 ahead is 2 hours 30 seconds with the zero minutes left out.
        mapOf(
            -10_000L to "0 minutes",
            -330_000L to "5 minutes",
            -7_530_000L to "2 hours 5 minutes",
            -97_230_000L to "1 day 3 hours",
            -5_097_630_000L to "59 days",
            -6_480_030_000L to "2 months 15 days",
            7_230_000L to "Opens in 2 hours",
        ).forEach { (offset, elapsed) ->
            repository.save(BarcodeRecord("item$offset", now + offset))
            // Each case gets its own barcode, so saves from earlier cases don't get in the way.
            scan("item$offset")
            shows(elapsed)
        }
    }

    @Test
    fun factoryRefusesOtherViewModels() {
        class Other : ViewModel()
        // The factory only builds WaterTrackerViewModel and rejects any other class.
        assertThrows(IllegalArgumentException::class.java) { WaterTrackerViewModelFactory(repository).create(Other::class.java) }
    }
}
