/*
 * Turns scans and edits into repository writes, then publishes the current record as state plus a
 * one-off event. updateOpeningTime and deleteCurrentRecord act on the record held in uiState, so
 * they return early until a scan has set one. Each call returns its launched Job.
 */
package com.ralnoto.watertracker.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnoto.watertracker.data.BarcodeRecord
import com.ralnoto.watertracker.data.BarcodeRecordRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WaterTrackerViewModel(
    private val repository: BarcodeRecordRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(WaterTrackerUiState())
    val uiState: StateFlow<WaterTrackerUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * events emitted while nobody collects are dropped.
     */
    private val _events = MutableSharedFlow<WaterTrackerEvent>()
    val events: SharedFlow<WaterTrackerEvent> = _events.asSharedFlow()

    fun barcodeScanned(barcode: String): Job = viewModelScope.launch {
        val existing = repository.find(barcode)
        // A first scan stamps the current time; a repeat scan only shows the stored record,
        // without overwriting it or emitting an event.
        if (existing == null) {
            val newRecord = BarcodeRecord(barcode, System.currentTimeMillis())
            repository.save(newRecord)
            _uiState.value = WaterTrackerUiState(record = newRecord)
            _events.emit(WaterTrackerEvent.FirstOpeningRecorded)
        } else {
            _uiState.value = WaterTrackerUiState(record = existing)
        }
    }

    fun updateOpeningTime(timestampMillis: Long): Job = viewModelScope.launch {
        val current = _uiState.value.record ?: return@launch
        val updated = current.copy(openedAtMillis = timestampMillis)
        repository.save(updated)
        _uiState.value = WaterTrackerUiState(record = updated)
        _events.emit(WaterTrackerEvent.OpeningTimeUpdated)
    }

    fun deleteCurrentRecord(): Job = viewModelScope.launch {
        val current = _uiState.value.record ?: return@launch
        repository.delete(current.barcode)
        _uiState.value = WaterTrackerUiState()
        _events.emit(WaterTrackerEvent.RecordDeleted)
    }
}
