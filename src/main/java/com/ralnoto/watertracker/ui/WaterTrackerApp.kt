/*
 * Lets the user scan a barcode and keep a record of when that item was first opened, shown in a
 * Compose screen. WaterTrackerApp collects the view model's UI state and its one-shot events,
 * turning each event into a snackbar message, then hands the current record and three view-model
 * callbacks to WaterTrackerScreen. The screen checks the camera permission, launches the ZXing
 * scan intent through an activity-result launcher and forwards non-blank scan contents to the view
 * model. Edit and delete run through dialogs whose visibility is local state; the edit dialog uses
 * platform date and time pickers to build a new millisecond timestamp. Helpers at the end format
 * the date, the time and the elapsed duration.
 */
package com.ralnoto.watertracker.ui

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ralnoto.watertracker.data.BarcodeRecord
import com.google.zxing.BarcodeFormat
import com.google.zxing.integration.android.IntentIntegrator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Only these formats are requested from the scanner; their enum names are passed as strings in
 * startScanner.
 */
private val SUPPORTED_FORMATS = listOf(
    BarcodeFormat.EAN_13,
    BarcodeFormat.EAN_8,
    BarcodeFormat.UPC_A,
    BarcodeFormat.UPC_E,
    BarcodeFormat.QR_CODE,
    BarcodeFormat.CODE_128,
    BarcodeFormat.CODE_39,
)

@Composable
fun WaterTrackerApp(viewModel: WaterTrackerViewModel) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so collection starts once and runs while this composable stays composed.
    // showSnackbar suspends until the snackbar goes away, so events queue and show one after
    // another.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            snackbarHostState.showSnackbar(
                when (event) {
                    WaterTrackerEvent.FirstOpeningRecorded -> "First opening recorded"
                    WaterTrackerEvent.OpeningTimeUpdated -> "Opening time updated"
                    WaterTrackerEvent.RecordDeleted -> "Record deleted"
                }
            )
        }
    }

    // Method references pass the view model's functions straight through; onUpdateOpeningTime
    // receives epoch milliseconds.
    WaterTrackerScreen(
        record = state.record,
        snackbarHostState = snackbarHostState,
        onBarcodeScanned = viewModel::barcodeScanned,
        onUpdateOpeningTime = viewModel::updateOpeningTime,
        onDeleteRecord = viewModel::deleteCurrentRecord,
    )
}

@Composable
private fun WaterTrackerScreen(
    record: BarcodeRecord?,
    snackbarHostState: SnackbarHostState,
    onBarcodeScanned: (String) -> Unit,
    onUpdateOpeningTime: (Long) -> Unit,
    onDeleteRecord: () -> Unit,
) {
    val context = LocalContext.current
    // May be null when no Activity wraps the context; startScanner then does nothing.
    val activity = context.findActivity()
    // Keyed on barcode and opening time, so the flag is rebuilt as false whenever either changes.
    // A successful save changes openedAtMillis and so also leaves the dialog closed.
    var showEditDialog by remember(record?.barcode, record?.openedAtMillis) { mutableStateOf(false) }
    // Keyed on barcode only; when a delete turns the record to null, the key changes and the flag
    // resets to false.
    var showDeleteDialog by remember(record?.barcode) { mutableStateOf(false) }

    // The ?. chain and takeIf drop null or blank contents, so a cancelled or empty scan never
    // reaches onBarcodeScanned.
    val scanLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        IntentIntegrator.parseActivityResult(result.resultCode, result.data)
            ?.contents
            ?.takeIf(String::isNotBlank)
            ?.let(onBarcodeScanned)
    }

    // Declared locally so it captures activity and scanLauncher. IntentIntegrator needs an
    // Activity, hence the early return.
    fun startScanner() {
        val hostActivity = activity ?: return
        // The integrator only builds the intent. Launching it through scanLauncher sends the
        // result to the Compose callback above rather than to Activity.onActivityResult.
        IntentIntegrator(hostActivity).apply {
            setDesiredBarcodeFormats(SUPPORTED_FORMATS.map { it.name })
            setPrompt("Scan an item barcode")
            setBeepEnabled(false)
            setBarcodeImageEnabled(false)
            setOrientationLocked(false)
        }.also { integrator ->
            scanLauncher.launch(integrator.createScanIntent())
        }
    }

    // A denied request does nothing; the user must tap the scan button again to be asked again.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) startScanner()
    }

    Scaffold(
        topBar = {
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 24.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
            }

            Spacer(Modifier.height(28.dp))

            Text(
                text = if (record == null) {
                    "Record the first time an item is opened."
                } else {
                    "Opening record"
                },
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (record == null) {
                    "Scan any supported barcode to save its opening time on this device."
                } else {
                    "This barcode was scanned before. Its saved opening time is shown below."
                },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(28.dp))

            // With a record, the card and the edit and delete buttons appear above the scan
            // button; without one, only a gap sits before it.
            if (record != null) {
                BarcodeRecordCard(record = record)
                Spacer(Modifier.height(20.dp))

                OutlinedButton(
                    onClick = { showEditDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Edit opening time")
                }
                Spacer(Modifier.height(10.dp))
                OutlinedButton(
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) {
                    Text("Delete record")
                }
                Spacer(Modifier.height(22.dp))
            } else {
                Spacer(Modifier.height(16.dp))
            }

            // Permission is checked on each tap, so a grant or revoke made in system settings
            // between taps is honored.
            ElevatedButton(
                onClick = {
                    val hasCameraPermission = ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA,
                    ) == PackageManager.PERMISSION_GRANTED

                    if (hasCameraPermission) {
                        startScanner()
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
            ) {
                Text("Scan barcode")
            }
        }
    }

    // Both conditions are needed. If the record becomes null while the dialog is open, the dialog
    // leaves the composition.
    if (showEditDialog && record != null) {
        EditOpeningTimeDialog(
            record = record,
            onDismiss = { showEditDialog = false },
            onSave = { updatedTime ->
                onUpdateOpeningTime(updatedTime)
                showEditDialog = false
            },
        )
    }

    // The flag is cleared before onDeleteRecord runs. The record's barcode is still captured in
    // the message text.
    if (showDeleteDialog && record != null) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = {
            },
            text = {
                Text(
                    "The saved opening time for ${record.barcode} will be permanently removed from this device.",
                )
            },
            confirmButton = {
                Button(onClick = {
                    showDeleteDialog = false
                    onDeleteRecord()
                }) {
                    Text("Delete")
                }
            },
            dismissButton = {
                OutlinedButton(onClick = { showDeleteDialog = false }) {
                    Text("Cancel")
                }
            },
        )
    }
}

@Composable
private fun BarcodeRecordCard(
    record: BarcodeRecord,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.extraLarge,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            DetailRow(label = "Barcode", value = record.barcode)
            Divider(modifier = Modifier.padding(vertical = 16.dp))
            // Date and time come from the same timestamp but are shown as separate lines, both in
            // the default locale and time zone.
            DetailRow(label = "First Opened", value = formatDate(record.openedAtMillis))
            Spacer(Modifier.height(4.dp))
            Text(
                text = formatTime(record.openedAtMillis),
                style = MaterialTheme.typography.titleMedium,
            )
            Divider(modifier = Modifier.padding(vertical = 16.dp))
            // Elapsed time is computed from the clock when this composes; nothing here schedules a
            // later refresh.
            DetailRow(label = "Time Since Opening", value = formatElapsedTime(record.openedAtMillis))
        }
    }
}

/**
 * Stacks a muted label above a bold value and is reused for each field of the card.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Column {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * selectedTime is a draft that only the pickers change. Save sends the draft to onSave, while
 * Cancel or dismissing discards it. The remember key resets the draft when the saved time changes.
 */
@Composable
private fun EditOpeningTimeDialog(
    record: BarcodeRecord,
    onDismiss: () -> Unit,
    onSave: (Long) -> Unit,
) {
    val context = LocalContext.current
    var selectedTime by remember(record.openedAtMillis) {
        mutableStateOf(record.openedAtMillis)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
        },
        text = {
            Column {
                Text(
                    "Choose the date and time this item was first opened.",
                )
                Spacer(Modifier.height(18.dp))
                OutlinedButton(
                    onClick = { context.selectDate(selectedTime) { selectedTime = it } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(formatDate(selectedTime))
                }
                Spacer(Modifier.height(10.dp))
                OutlinedButton(
                    onClick = { context.selectTime(selectedTime) { selectedTime = it } },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(formatTime(selectedTime))
                }
            }
        },
        confirmButton = {
            Button(onClick = { onSave(selectedTime) }) {
                Text("Save")
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
    )
}

/**
 * The Calendar uses the default time zone, the same one the format helpers use, so the picker
 * opens on the day the card shows.
 */
private fun Context.selectDate(currentTime: Long, onSelected: (Long) -> Unit) {
    val calendar = Calendar.getInstance().apply { timeInMillis = currentTime }
    DatePickerDialog(
        this,
        { _, year, month, dayOfMonth ->
            calendar.timeInMillis = currentTime
            // The calendar was reset to currentTime just before, so only year, month and day
            // change, and 14:30 stays 14:30. The picker's month is zero-based, as Calendar
            // expects.
            calendar.set(year, month, dayOfMonth)
            onSelected(calendar.timeInMillis)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
    ).show()
}

/**
 * The last argument opens the picker in 24-hour mode, matching the HH:mm format.
 */
private fun Context.selectTime(currentTime: Long, onSelected: (Long) -> Unit) {
    val calendar = Calendar.getInstance().apply { timeInMillis = currentTime }
    TimePickerDialog(
        this,
        { _, hour, minute ->
            calendar.timeInMillis = currentTime
            // Date fields are kept from currentTime while hour and minute are replaced. Seconds
            // and milliseconds are zeroed here, but selectDate keeps them.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            onSelected(calendar.timeInMillis)
        },
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        true,
    ).show()
}

/**
 * Builds a new SimpleDateFormat on each call, in the default locale and time zone.
 */
private fun formatDate(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp))

private fun formatTime(timestamp: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))

// Shows the two largest units (months/days, days/hours or hours/minutes), dropping zero parts;
// a time in the future gets an "Opens in " prefix.
private fun formatElapsedTime(openedAtMillis: Long, nowMillis: Long = System.currentTimeMillis()): String {
    // A negative difference means openedAtMillis lies in the future. abs below makes both
    // directions share the same breakdown, and only the prefix differs.
    val difference = nowMillis - openedAtMillis
    val prefix = if (difference < 0L) "Opens in " else ""
    // Integer division drops any part under a minute, so 59 seconds counts as 0 minutes.
    var remainingMinutes = abs(difference) / 60_000L
    // With a difference of 90,061,000 ms: 1501 minutes gives 1 day and 61 remaining minutes, so 1
    // hour and 1 minute. The days branch then yields "1 day 1 hour", with the minutes not shown.
    val days = remainingMinutes / 1_440L
    remainingMinutes %= 1_440L
    val hours = remainingMinutes / 60L
    val minutes = remainingMinutes % 60L
    val parts = when {
        // A month is counted as 30 days and applies only from 60 days up. 75 days gives "2 months
        // 15 days"; 60 days gives "2 months" once "0 days" is filtered; 45 days stays "45 days …".
        days >= 60L -> listOf(plural(days / 30L, "month"), plural(days % 30L, "day"))
        days > 0L -> listOf(plural(days, "day"), plural(hours, "hour"))
        hours > 0L -> listOf(plural(hours, "hour"), plural(minutes, "minute"))
        else -> listOf(plural(minutes, "minute"))
    }.filterNot { it.startsWith("0 ") }
    // The fallback covers the case where every part was filtered out. The prefix is kept, so a
    // time under a minute ahead reads "Opens in 0 minutes".
    return prefix + parts.joinToString(" ").ifEmpty { "0 minutes" }
}

/**
 * Only exactly 1 stays singular: 0 gives "0 days", which the "0 " filter in formatElapsedTime
 * relies on.
 */
private fun plural(value: Long, unit: String): String =
    "$value $unit" + if (value == 1L) "" else "s"

/**
 * Follows the baseContext chain and returns the first Activity found. It returns null once it
 * reaches a context that is not a ContextWrapper.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
