/*
 * Voice-recording actions: record, start, stop, play, pause, resume, delete.
 */
package yoda.rearch.core.rideservice.trackride

enum class RecordAction {
    VOICE_RECORD,START_RECORD,STOP_RECORD,PLAY_RECORD,PAUSE_RECORD,DELETE_RECORD,RESUME_RECORD
}
