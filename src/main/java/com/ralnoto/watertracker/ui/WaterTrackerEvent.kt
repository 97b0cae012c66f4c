/*
 * One-off signals the view model emits after each successful record change.
 */
package com.ralnoto.watertracker.ui

sealed interface WaterTrackerEvent {
    data object FirstOpeningRecorded : WaterTrackerEvent
    data object OpeningTimeUpdated : WaterTrackerEvent
    data object RecordDeleted : WaterTrackerEvent
}
