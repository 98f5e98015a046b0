/*
 * Runs a bottom sheet where a rider writes pickup directions, marks them persistent with a
 * checkbox, and records, plays, deletes or submits one voice note. bind() wires every view from a
 * UiModel, and the recordState field then decides what the left, right and text controls do: idle,
 * recording, stopped, playing or paused. Recording uses MediaRecorder, with timers counting
 * seconds and sampling amplitude for the waveform. Playback prepares a MediaPlayer off the main
 * thread, then a timer draws the waveform from stored samples, live AudioRecord capture or random
 * data. As a lifecycle observer it discards an active recording or stops playback on pause.
 */
package yoda.rearch.core.rideservice.trackride.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.AsyncTask
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lorvinor.customer.BuildConfig
import com.lorvinor.customer.R
import com.lorvinor.customer.app.OLog
import com.lorvinor.customer.databinding.PickupNotesDialogBinding
import com.lorvinor.customer.permission.PermissionController
import com.lorvinor.customer.permission.PermissionEntry
import com.lorvinor.customer.permission.PermissionResultListener
import com.lorvinor.customer.utils.FileUtils
import java.io.IOException
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import yoda.extensions.StringUtils
import yoda.rearch.core.rideservice.trackride.CustomAudioRecordView
import yoda.rearch.core.rideservice.trackride.RecordAction
import yoda.rearch.core.rideservice.trackride.RideNoteAnalytics
import yoda.rearch.core.rideservice.trackride.TrackRideUpdateType
import yoda.utils.runOnMainThread

class DirectionsBottomSheetDialog(
    private val viewBinding: PickupNotesDialogBinding,
    private val activity: Activity,
    resultRegistry: ActivityResultRegistry,
    private val lifecycleOwner: LifecycleOwner
) : MediaPlayer.OnCompletionListener, PermissionResultListener, DefaultLifecycleObserver {

    /**
     * Set by bind(); it supplies the submit callback and the record duration limit.
     */
    private var uiModel: UiModel? = null
    /**
     * Shared by the one-second recording counter and the playback waveform tasks, so only one of
     * them can run at a time; stopRecording() and cancelTimer() cancel whichever it holds.
     */
    private var playbackTimer: Timer? = null
    private var waveformTimer: Timer? = null
    /**
     * Counts whole seconds of the current recording; the recording timer advances it on the main
     * thread.
     */
    private var elapsedSeconds = 0
    /**
     * URL of a voice note that already exists on the server. It is set in bind() and cleared when
     * a new recording starts or the remote note is deleted.
     */
    private var voiceDownloadLink: String? = null
    private var waveView: CustomAudioRecordView? = null
    private var recorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Non-null only while a local recording file exists; submit passes it on as the file name.
     */
    private var recordingPath: String? = null
    /**
     * Gate for the playback timer tasks: while false they skip drawing and position updates, so
     * pausing freezes the waveform without cancelling the timer.
     */
    private var isPlaybackStarted = false
    /**
     * Opened only during playback, to drive a live waveform from the microphone when no recorded
     * samples exist.
     */
    private var audioRecord: AudioRecord? = null
    private var isRecording = false
    private var playbackTask: TimerTask? = null
    private var elapsedTask: TimerTask? = null
    private var amplitudeTask: TimerTask? = null
    /**
     * True when the note text differs from the note text first passed to bind().
     */
    private var notesEdited = false
    /**
     * True when the checkbox differs from the note's stored persistent flag.
     */
    private var notesChanged = false
    /**
     * Null until this session records or deletes a note, false while recording, and true once a
     * recording stops or is deleted, so either of those enables submit.
     */
    private var isRecordReady: Boolean? = null

    /**
     * Appended to the app's files directory, so each new recording overwrites the same file.
     */
    private val recordingFileSuffix = "/VoiceRecording.mp3"
    private val voiceNoteKey = "voice_note"
    private val defaultDuration = "00:00"
    private val recordPermissions = PermissionController.RECORD_AUDIO
    /**
     * Routes recorder events to onRecorderInfo(), which ends recording when the length limit is
     * hit.
     */
    private val infoListener = MediaRecorder.OnInfoListener { mediaRecorder, i, i2 ->
        onRecorderInfo(
            mediaRecorder,
            i,
            i2
        )
    }
    /**
     * Current position in the voice note state machine; the click handlers switch on it to choose
     * the next step.
     */
    private var recordState = RecordAction.VOICE_RECORD
    /**
     * Amplitudes captured every 150 ms while recording, replayed in the same rhythm during
     * playback.
     */
    private var sampleWave = ArrayList<Int>()

    init {
        // Registers this object as a lifecycle observer, so onPause() can end recording or
        // playback.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Registered while the object is built, since activity result launchers must be registered
     * before the owner starts; the result comes back in onPermissionsResult().
     */
    private var permissionLauncher = PermissionController.requestPermissionsWithoutPrimerRegistry(
        recordPermissions, resultRegistry,
        DirectionsBottomSheetDialog::class.java.simpleName, this
    )

    companion object {
        const val WAVE_BAR_COUNT = 8
    }

    /**
     * Resets only the shared timer and the seconds counter; the amplitude timer and the tasks are
     * left to the other cleanup methods.
     */
    private fun cancelTimer() {
        OLog.b("voice_recording : cancelTimer START")
        playbackTimer?.cancel()
        playbackTimer = null
        elapsedSeconds = 0
        OLog.b("voice_recording : cancelTimer END")
    }

    /**
     * Elvis binds tighter than ||, so a null isRecordReady counts as false here; submit is enabled
     * when the text, the checkbox or the voice note has changed.
     */
    private fun updateSubmitState() {
        val isReady = notesEdited || notesChanged || isRecordReady ?: false
        viewBinding.sendDirectionText.isEnabled = isReady
        viewBinding.sendDirectionText.isClickable = isReady
    }

    /**
     * Checked before each recording and before choosing live capture for the waveform.
     */
    private fun hasRecordPermission(): Boolean {
        return activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stops capture only if it was started, then always releases and drops the AudioRecord so a
     * later capture opens a fresh one.
     */
    private fun releaseAudio() {
        if (isRecording) {
            isRecording = false
            audioRecord?.stop()
        }
        audioRecord?.release()
        audioRecord = null
    }

    private fun clearMediaPlayer() {
        OLog.b("voice_record : Clear Media player START")
        // The player is stopped only when it is playing, because stop() on an unprepared player
        // throws.
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        isPlaybackStarted = false
        mediaPlayer?.release()
        mediaPlayer = null
        OLog.b("voice_record : Clear Media player END")
    }

    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
    }

    /**
     * The list is cleared before it is replaced, so a replay task still holding the old list sees
     * it empty and stops drawing.
     */
    private fun clearSampleWave() {
        sampleWave.clear()
        sampleWave = ArrayList()
    }

    /**
     * Deletes whichever voice note exists: the local file with its samples, or else the remote
     * link, so the next submit sees no note and asks to exclude it.
     */
    private fun resetRecording() {
        cancelAllTimers()
        clearMediaPlayer()
        releaseRecorder()
        releaseAudio()
        if (recordingPath != null) {
            clearSampleWave()
            FileUtils.deleteFile(recordingPath)
            recordingPath = null
        } else {
            voiceDownloadLink = null
        }
        // Deleting counts as a change, so submit becomes enabled.
        isRecordReady = true
        showVoiceRecordUi()
        updateSubmitState()
    }

    /**
     * Formats as minutes and seconds, dropping the milliseconds: 75500 gives 75 seconds, which is
     * minute 1 and second 15, so "01:15".
     */
    private fun formatDuration(milliseconds: Int): String {
        val seconds = (milliseconds / 1000) % 60
        val minutes = (milliseconds / 1000) / 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * The server gives the duration in seconds, with 15 when there is no voice note model, giving
     * 15000 ms.
     */
    private fun maxRecordMillis(): Int {
        val durationSeconds = uiModel?.getVoiceNotes()?.getRecordDuration() ?: 15
        return durationSeconds * 1000
    }

    /**
     * Headers sent with every remote data source request, for both duration loading and playback.
     */
    private fun buildUploadHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "audio/mpeg"
        return headers
    }

    /**
     * One value per 150 ms tick of the full allowed length: with the 15 s default, 15000 / 150
     * gives 100 values, each from 0 to 9999.
     */
    private fun generateDummyWave(): ArrayList<Int> {
        val count = maxRecordMillis() / 150
        val data = ArrayList<Int>(count)
        for (i in 0 until count) {
            val value = 0 + Random().nextInt(10000 - 0)
            data.add(value)
        }
        return data
    }

    /**
     * Only the max duration event is handled; the recorder stops itself at the limit, and this
     * brings state and UI into line.
     */
    private fun onRecorderInfo(recorder: MediaRecorder, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording()
        }
    }

    /**
     * Idle state: the right button records, the left button is hidden and the waveform is hidden.
     */
    private fun showVoiceRecordUi() {
        recordState = RecordAction.VOICE_RECORD
        viewBinding.voiceRecordText.text =
            viewBinding.voiceRecordText.resources.getString(R.string.tap_and_record)
        viewBinding.voiceLeftSide.visibility = View.GONE
        viewBinding.voiceRightSide.visibility = View.VISIBLE
        viewBinding.voiceRightSide.setImageResource(R.drawable.icr_voice_record)
        viewBinding.audioRecordView.visibility = View.GONE
        viewBinding.audioRecordView.setChunkColor(
            activity.resources.getColor(
                com.razorpay.R.color.black
            )
        )
    }

    /**
     * Ends playback fully, then calls stopRecording() to return the controls to the stopped state
     * with the play icon and reload the duration text.
     */
    private fun stopPlayback() {
        cancelTimer()
        playbackTask?.cancel()
        releaseAudio()
        clearMediaPlayer()
        stopRecording()
    }

    /**
     * Pauses without releasing the player, so resumePlayback() can continue from the same
     * position.
     */
    private fun showPausedUi() {
        recordState = RecordAction.PAUSE_RECORD
        viewBinding.voiceLeftSide.visibility = View.VISIBLE
        viewBinding.voiceLeftSide.setImageResource(R.drawable.icr_play_record)
        viewBinding.voiceRightSide.visibility = View.VISIBLE
        viewBinding.voiceRightSide.setImageResource(R.drawable.icr_delete_record)
        mediaPlayer?.pause()
        isPlaybackStarted = false
    }

    /**
     * Each play from the stopped state builds a new player; the data source is set and prepared by
     * PlayerPrepareTask, which starts playback once preparation finishes.
     */
    private fun startPlayback() {
        recordState = RecordAction.PLAY_RECORD
        showPlayingUi()
        val player = MediaPlayer()
        mediaPlayer = player
        val audioAttributes = AudioAttributes.Builder().run {
            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            setUsage(AudioAttributes.USAGE_MEDIA)
            build()
        }
        player.setAudioAttributes(audioAttributes)
        PlayerPrepareTask().execute()
    }

    /**
     * The launcher may be null; in that case the request is silently skipped.
     */
    private fun requestRecordPermission() {
        RideNoteAnalytics.logRecordPermissionRequest()
        permissionLauncher?.let {
            PermissionController.requestPermissionsWithoutPrimerLaunch(recordPermissions, it)
        }
    }

    /**
     * Resumes the paused player; the waveform timer is still scheduled and starts drawing again
     * once isPlaybackStarted is true.
     */
    private fun resumePlayback() {
        recordState = RecordAction.PLAY_RECORD
        showPlayingUi()
        mediaPlayer?.start()
        isPlaybackStarted = true
    }

    private fun showPlayingUi() {
        viewBinding.voiceLeftSide.visibility = View.VISIBLE
        viewBinding.voiceLeftSide.setImageResource(R.drawable.icr_pause_record)
        viewBinding.voiceRightSide.visibility = View.VISIBLE
        viewBinding.voiceRightSide.setImageResource(R.drawable.icr_delete_record)

        viewBinding.audioRecordView.visibility = View.VISIBLE
        viewBinding.audioRecordView.setChunkColor(
            activity.resources.getColor(
                com.razorpay.R.color.black
            )
        )
    }

    /**
     * Compares with the note's stored flag rather than the previous checkbox state, so toggling
     * back to the original disables submit again.
     */
    private fun onNotesChecked(
        pickUpNotes: PickUpNotesModel,
        button: CompoundButton,
        checked: Boolean
    ) {
        notesChanged = checked != pickUpNotes.isPersistent()
        updateSubmitState()
    }

    /**
     * Submitting during an active recording is ignored, so a partial file is never sent.
     */
    private fun onSubmitClicked(uiModel: UiModel, view: View) {
        // The voice note is excluded when neither a local recording nor a remote link exists
        val shouldRemove = recordingPath.isNullOrBlank() && voiceDownloadLink.isNullOrBlank()
        uiModel.getCallback()?.let { callback ->
            if (RecordAction.START_RECORD == recordState) return
            // All playback and recording resources are freed before the callback, but the local
            // file is kept so the callback can upload it through recordingPath.
            clearSampleWave()
            cancelTimer()
            clearMediaPlayer()
            releaseRecorder()
            releaseAudio()
            viewBinding.loaderView.visibility = View.VISIBLE
            callback.submit(
                uiModel.getAction(), PickUpNotesModel(
                    viewBinding.pickupNotesInput.text.toString(),
                    viewBinding.checkBox.isChecked
                ), uiModel.getVoiceNotes(), recordingPath, shouldRemove
            )
        }
    }

    /**
     * The right-hand button shows the record icon when idle, stop while recording, and delete once
     * a note exists, so this switch gives it three meanings.
     */
    private fun onDeleteClicked(view: View) {
        OLog.b("voice_recording : PREV 2 - $recordState")
        when (recordState) {
            RecordAction.PLAY_RECORD -> {
                RideNoteAnalytics.logRecordStatus(RecordAction.DELETE_RECORD)
                resetRecording()
            }
            RecordAction.START_RECORD -> {
                RideNoteAnalytics.logRecordStatus(RecordAction.STOP_RECORD)
                stopRecording()
            }
            RecordAction.STOP_RECORD -> {
                RideNoteAnalytics.logRecordStatus(RecordAction.DELETE_RECORD)
                resetRecording()
            }
            RecordAction.PAUSE_RECORD -> {
                RideNoteAnalytics.logRecordStatus(RecordAction.DELETE_RECORD)
                resetRecording()
            }
            RecordAction.VOICE_RECORD -> {
                onRecordClicked()
            }
            else -> {
            }
        }
        OLog.b("voice_recording : FINAL 1 - $recordState")
    }

    /**
     * The left-hand button toggles between play, pause and resume; it is hidden while idle and
     * recording, so the remaining states do nothing.
     */
    private fun onPlayPauseClicked(view: View) {
        OLog.b("voice_recording : PREV 2 - $recordState")
        when (recordState) {
            RecordAction.STOP_RECORD -> {
                RideNoteAnalytics.logPlayStatus(RecordAction.PLAY_RECORD)
                startPlayback()
            }

            RecordAction.PLAY_RECORD -> {
                RideNoteAnalytics.logPlayStatus(RecordAction.PAUSE_RECORD)
                showPausedUi()
            }

            RecordAction.PAUSE_RECORD -> {
                RideNoteAnalytics.logPlayStatus(RecordAction.RESUME_RECORD)
                resumePlayback()
            }

            else -> {
            }
        }

        OLog.b("voice_recording : FINAL 2 - $recordState")
    }

    /**
     * The duration text doubles as a record button only in the idle state.
     */
    private fun onRecordTextClicked(view: View) {
        when (recordState) {
            RecordAction.VOICE_RECORD -> onRecordClicked()
            else -> {
            }
        }
    }

    /**
     * Uses a throwaway player only to read the duration; it picks the remote link when one exists,
     * otherwise the local file.
     */
    private fun loadAudioDuration() {
        val player = MediaPlayer()
        val audioAttributes = AudioAttributes.Builder().run {
            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            setUsage(AudioAttributes.USAGE_MEDIA)
            build()
        }
        player.setAudioAttributes(audioAttributes)
        CoroutineScope(Dispatchers.IO).launch {
            if (!StringUtils.isNullOrEmpty(recordingPath) &&
                !StringUtils.isNullOrEmpty(voiceDownloadLink)
            ) {
                viewBinding.voiceRecordText.text = defaultDuration
            } else {
                // Returning true marks the error as handled after releasing, so the prepared
                // listener never runs for a failed source.
                player.setOnErrorListener { mp, _, _ ->
                    mp.release()
                    return@setOnErrorListener true
                }
                try {
                    if (voiceDownloadLink.isNullOrBlank()) {
                        val localPath = Uri.parse(recordingPath)
                        player.setDataSource(activity, localPath)
                    } else {
                        val remoteUri = Uri.parse(voiceDownloadLink)
                        player.setDataSource(activity, remoteUri, buildUploadHeaders())
                    }
                } catch (e: Exception) {
                    OLog.j(e, "voice_recording duration exception")
                    player.release()
                    return@launch
                }
                // The text is updated on the main thread, and the player is released right after
                // reading the duration; a zero duration shows "00:00".
                player.setOnPreparedListener { mp: MediaPlayer ->
                    runOnMainThread {
                        OLog.b("voice_recording : mediaPl : ${player.duration} , mp : ${mp.duration}")
                        viewBinding.voiceRecordText.text = if (mp.duration > 0)
                            formatDuration(mp.duration) else defaultDuration
                        player.release()
                    }
                }
                player.prepareAsync()
            }
        }
    }

    /**
     * Live waveform during playback: the microphone is sampled at 44100 Hz mono 16-bit using the
     * smallest buffer the device allows.
     */
    private fun startPlaybackCapture() {
        waveView?.reset()
        val minBuffer = AudioRecord.getMinBufferSize(
            44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )

        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minBuffer
        )
        audioRecord?.startRecording()
        isRecording = true

        // Read once when capture starts; with no player it is 0, so the first tick already ends
        // the capture.
        val duration = mediaPlayer?.duration ?: 0
        var lastPosition = 0

        playbackTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                OLog.b("voice_recording : Inside audioPlayTimerTask , isPlaybackStarted - $isPlaybackStarted")
                if (mediaPlayer != null && isPlaybackStarted) {
                    // The player may be released by another thread between the null check and this
                    // call; the tick is then skipped.
                    val currentPosition = try {
                        mediaPlayer?.currentPosition ?: 0
                    } catch (e: IllegalStateException) {
                        OLog.j(e, "voice_recording capture position exception")
                        return
                    }
                    val audioBuffer = ShortArray(minBuffer)
                    val read = audioRecord?.read(audioBuffer, 0, minBuffer) ?: 0
                    if (read > 0) {
                        // Draws the first sample of each buffer as the bar height; nothing is
                        // drawn when the read returns no data.
                        val maxAmplitude: Short = audioBuffer.firstOrNull() ?: 0
                        waveView?.addAmplitude(maxAmplitude.toInt())
                    }

                    // Once playback reaches the end, the timer stops and the microphone is
                    // released.
                    if (currentPosition >= duration) {
                        playbackTimer?.cancel()
                        playbackTask?.cancel()
                        releaseAudio()
                    }
                    runOnMainThread {
                        // The text is only rewritten when the position has moved since the last
                        // tick; lastPosition is touched only on the main thread.
                        if (currentPosition == lastPosition) {
                            return@runOnMainThread
                        }
                        if (duration > 0 && isPlaybackStarted) {
                            viewBinding.voiceRecordText.text = formatDuration(currentPosition)
                        }
                        lastPosition = currentPosition
                    }
                }
            }
        }
        playbackTask = task
        playbackTimer?.schedule(task, 0, 150)
    }

    /**
     * MediaRecorder's maxAmplitude gives the peak since the previous call, so each 150 ms tick
     * yields one bar; a 15 s limit gives at most 100 samples, the same count generateDummyWave()
     * produces.
     */
    private fun startAmplitudeSampling() {
        waveformTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                var amplitude = 0
                try {
                    amplitude = recorder?.maxAmplitude ?: 0
                } catch (e: IllegalStateException) {
                    OLog.j(e, "voice_recording startDrawing() exception")
                }
                if (amplitude > 0) {
                    sampleWave.add(amplitude)
                    waveView?.addAmplitude(amplitude)
                }
            }
        }
        amplitudeTask = task
        waveformTimer?.schedule(task, 0, 150)
    }

    // Shows the playback position on the main thread and returns it for the next comparison
    private fun updatePlaybackPosition(lastPosition: Int): Int {
        // Returns 0 when the player is not playing, so the next tick always compares against a
        // fresh position.
        var synchronisationPosition = 0
        if (mediaPlayer?.isPlaying == true) {
            val currentPosition = mediaPlayer?.currentPosition ?: 0
            if (currentPosition == lastPosition) {
                return lastPosition
            }
            runOnMainThread {
                val duration = mediaPlayer?.duration ?: 0
                if (duration > 0 && isPlaybackStarted) {
                    viewBinding.voiceRecordText.text = formatDuration(currentPosition)
                }
            }
            synchronisationPosition = currentPosition
        }
        return synchronisationPosition
    }

    /**
     * The waveform source is chosen in order: samples recorded in this session, then live
     * microphone capture if permitted, then random bars. A note loaded from a link has no samples,
     * so it uses one of the last two.
     */
    private fun startWaveform() {
        if (sampleWave.isNotEmpty()) {
            startSampleWaveAnimation(sampleWave)
        } else {
            if (hasRecordPermission()) startPlaybackCapture() else startSampleWaveAnimation(
                generateDummyWave()
            )
        }
    }

    /**
     * The first tick comes after one second and each tick adds one, so after three ticks the text
     * reads "00:03".
     */
    private fun startElapsedTimer() {
        playbackTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                runOnMainThread {
                    elapsedSeconds++
                    val timeText = formatDuration(elapsedSeconds * 1000)
                    viewBinding.voiceRecordText.text = timeText
                }
            }
        }
        elapsedTask = task
        playbackTimer?.scheduleAtFixedRate(task, 1000, 1000)
    }

    /**
     * Marks the note as not ready, so submit stays disabled unless text or checkbox changed.
     */
    private fun startRecording2() {
        recordState = RecordAction.START_RECORD
        isRecordReady = false
        updateSubmitState()
        viewBinding.voiceLeftSide.visibility = View.GONE
        viewBinding.voiceRecordText.text = defaultDuration
        viewBinding.voiceRightSide.visibility = View.VISIBLE
        viewBinding.voiceRightSide.setImageResource(R.drawable.icr_stop_record)

        viewBinding.audioRecordView.visibility = View.VISIBLE
        viewBinding.audioRecordView.setChunkColor(
            activity.resources.getColor(
                com.razorpay.R.color.black
            )
        )
        // A new recording replaces any remote note, so submit sends the local file instead.
        voiceDownloadLink = null
        recordingPath = activity.filesDir.absolutePath + recordingFileSuffix

        // MediaRecorder requires the source, then the output format, then the encoder to be set in
        // this order before the output file and prepare().
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(recordingPath)
            setMaxDuration(maxRecordMillis())
            setOnInfoListener(infoListener)
        }

        // If prepare fails, the partly set up recorder and file are discarded and the UI goes back
        // to idle.
        try {
            recorder?.prepare()
        } catch (e: IOException) {
            OLog.j(e, "voice_recording prepare exception")
            resetRecording()
            return
        }

        recorder?.start()
        // The counter restarts for the new recording; the waveform view is cleared before live
        // samples are drawn.
        elapsedSeconds = 0
        startElapsedTimer()
        waveView?.reset()
        startAmplitudeSampling()
    }

    /**
     * Without permission, the request result comes back in onPermissionsResult(), which starts
     * recording if the state is still idle.
     */
    private fun onRecordClicked() {
        val canRecord = hasRecordPermission()
        RideNoteAnalytics.logRecordStatus(RecordAction.START_RECORD, canRecord)
        if (canRecord) {
            startRecording2()
        } else {
            requestRecordPermission()
        }
    }

    /**
     * Replays one stored amplitude per 150 ms tick, the same interval used to capture them, so bar
     * i lines up with about i × 150 ms of audio; ticks past the end of the list draw nothing.
     */
    private fun startSampleWaveAnimation(sampleWaveArray: ArrayList<Int>) {
        var lastPosition = 0
        var i = 0
        val duration = mediaPlayer?.duration ?: 0

        playbackTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (mediaPlayer != null && isPlaybackStarted) {
                    OLog.b("audio_recording startSampleWaveAnimation:  i: $i , size ${sampleWaveArray.size}, isPlaybackStarted : $isPlaybackStarted")
                    val progress = try {
                        mediaPlayer?.currentPosition ?: 0
                    } catch (e: IllegalStateException) {
                        OLog.j(e, "voice_recording sample wave position exception")
                        return
                    }
                    if (sampleWaveArray.isNotEmpty() && i < sampleWaveArray.size) {
                        val item = sampleWaveArray[i]
                        val isPlaybackStarted1 = isPlaybackStarted
                        OLog.b("audio_recording handleDummyWaveForm:  i: $i , item : $item, isPlaybackStarted : $isPlaybackStarted1")
                        waveView?.addAmplitude(sampleWaveArray[i])
                    }
                    i ++
                    if (progress >= duration) {
                        playbackTimer?.cancel()
                        playbackTimer?.purge()
                        playbackTask?.cancel()
                    }
                    // A released player throws here; the tick ends without updating the position.
                    lastPosition = try {
                        updatePlaybackPosition(lastPosition)
                    } catch (e: IllegalStateException) {
                        OLog.j(e, "voice_recording sample wave position exception")
                        return
                    }
                }
            }
        }
        playbackTask = task
        playbackTimer?.schedule(task, 0, 150)
    }

    /**
     * Stops every timer and clears the waveform without dropping the timer references; cancelled
     * timers are replaced when a new one is needed.
     */
    private fun cancelAllTimers() {
        waveformTimer?.purge()
        waveformTimer?.cancel()
        amplitudeTask?.cancel()
        playbackTimer?.purge()
        playbackTimer?.cancel()
        playbackTask?.cancel()
        amplitudeTask?.cancel()
        waveView?.reset()
    }

    /**
     * Also reached without an active recorder: from bind() for a remote note and from
     * stopPlayback(). There recorder is null and only the UI and duration are refreshed.
     */
    private fun stopRecording() {
        recordState = RecordAction.STOP_RECORD
        viewBinding.voiceLeftSide.visibility = View.VISIBLE
        viewBinding.voiceLeftSide.setImageResource(R.drawable.icr_play_record)
        viewBinding.voiceRightSide.visibility = View.VISIBLE
        viewBinding.voiceRightSide.setImageResource(R.drawable.icr_delete_record)
        elapsedSeconds = 0
        playbackTimer?.cancel()
        elapsedTask?.cancel()
        waveformTimer?.cancel()
        amplitudeTask?.cancel()
        // MediaRecorder.stop() throws when no valid audio was captured, for example when stopped
        // right after starting; the note is then discarded as if deleted.
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            OLog.j(e, "voice_recording stop exception")
            resetRecording()
            return
        }
        recorder?.release()
        recorder = null
        // Only a recording made in this session flips ready to true; a remote note shown by bind()
        // keeps it null, so submit is not enabled by that alone.
        if (isRecordReady == false) isRecordReady = true

        if (!StringUtils.isNullOrEmpty(recordingPath) &&
            !StringUtils.isNullOrEmpty(voiceDownloadLink)
        ) {
            viewBinding.voiceRecordText.text = defaultDuration
        } else {
            loadAudioDuration()
        }
        // Grey bars mark the waveform as not playing; startPlayback() and showPlayingUi() switch
        // them back to black.
        viewBinding.audioRecordView.setChunkColor(
            activity.resources.getColor(
                R.color.ola_gray_light_searchLine
            )
        )
        waveView?.applyChunkColor(
            activity.resources.getColor(
                R.color.ola_gray_light_searchLine
            )
        )
        updateSubmitState()
    }

    /**
     * Public teardown: releases every media resource, deletes the local file and detaches the
     * checkbox listener, but leaves recordState as it is.
     */
    fun clearRecording() {
        cancelTimer()
        clearMediaPlayer()
        releaseRecorder()
        releaseAudio()
        FileUtils.deleteFile(recordingPath)
        clearSampleWave()
        viewBinding.checkBox.setOnCheckedChangeListener(null)
    }

    /**
     * Accessors expose playback and counter state to callers outside this class.
     */
    fun getPlaybackTask() = playbackTask

    fun getAudioRecord() = audioRecord

    fun getElapsedSeconds() = elapsedSeconds

    fun isPlaybackStarted() = isPlaybackStarted

    fun setPlaybackStarted(playbackStarted: Boolean) {
        isPlaybackStarted = playbackStarted
    }

    /**
     * When granted and still idle, the pending record request goes ahead; any other granted state
     * starts the live playback waveform. When denied, a toast explains why and the app's system
     * settings page opens so the user can grant the permission there.
     */
    override fun onPermissionsResult(
        permissionStates: List<PermissionEntry>,
        allPermissionsGranted: Boolean
    ) {
        RideNoteAnalytics.logRecordPermissionResponse(allPermissionsGranted)
        if (allPermissionsGranted) {
            if (RecordAction.VOICE_RECORD == recordState) {
                startRecording2()
            } else {
                startPlaybackCapture()
            }
        } else {
            Toast.makeText(
                activity,
                activity.getString(R.string.allow_audio_record), Toast.LENGTH_LONG
            ).show()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null)
            intent.data = uri
            activity.startActivity(intent)
        }

    }

    fun setElapsedSeconds(elapsedSeconds: Int) {
        this.elapsedSeconds = elapsedSeconds
    }

    /**
     * Called once per sheet showing; every listener is attached here and reads the given UiModel.
     */
    fun bind(uiModel: UiModel) {
        this.uiModel = uiModel
        val resources = viewBinding.txtHeader.resources
        // The action "update" switches the header and button texts to the edit wording.
        if (StringUtils.isEqual("update", uiModel.getAction())) {
            viewBinding.txtHeader.text = resources.getString(R.string.edit_directions)
            viewBinding.sendDirectionText.text = resources.getString(R.string.update_directions)
        } else {
            viewBinding.txtHeader.text = resources.getString(R.string.add_directions)
            viewBinding.sendDirectionText.text = resources.getString(R.string.send_directions)
        }
        waveView = viewBinding.audioRecordView
        val notes = uiModel.getPickUpNotes()
        notes?.let { pickUpNotes ->
            viewBinding.checkBox.isChecked = pickUpNotes.isPersistent()
            viewBinding.checkBox.setOnCheckedChangeListener { button: CompoundButton, checked: Boolean ->
                onNotesChecked(
                    pickUpNotes,
                    button,
                    checked
                )
            }
            // Blank stored notes are not copied into the input.
            pickUpNotes.getNotes()?.takeIf(String::isNotBlank)?.let {
                viewBinding.pickupNotesInput.setText(pickUpNotes.getNotes())
            }
        }
        viewBinding.loaderView.visibility = View.GONE
        // Attached after the stored text is filled in, so only the rider's own edits mark the
        // notes as changed; typing back to the original text disables submit again.
        viewBinding.pickupNotesInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val pickNotes = uiModel.getPickUpNotes()
                notesEdited = !editable.contentEquals(pickNotes?.getNotes())
                updateSubmitState()
            }
        })
        viewBinding.sendDirectionText.setOnClickListener {
            onSubmitClicked(uiModel, it)
        }
        val voiceNotes = uiModel.getVoiceNotes()
        voiceDownloadLink = voiceNotes?.getVoiceDownloadLink()
        // An existing remote note is shown in the stopped state with the play and delete buttons,
        // and its duration is then loaded from the link.
        if (!StringUtils.isNullOrEmpty(voiceDownloadLink)) {
            viewBinding.voiceRecordText.text = defaultDuration
            stopRecording()
        } else {
            showVoiceRecordUi()
        }
        viewBinding.voiceRightSide.setOnClickListener(this::onDeleteClicked)
        viewBinding.voiceLeftSide.setOnClickListener(this::onPlayPauseClicked)
        viewBinding.voiceRecordText.setOnClickListener(this::onRecordTextClicked)

        // Hands the existing note's document id to the callback under the voice_note key.
        uiModel.getCallback()?.let {
            it.linkVoiceDocument(uiModel.getVoiceNotes()?.getVoiceDocumentId(), voiceNoteKey)
        }
        updateSubmitState()
    }

    /**
     * Called when playback ends; it returns the controls to the stopped state.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        stopPlayback()
    }

    /**
     * Leaving the screen mid-recording discards the recording, and playing audio is stopped; a
     * paused note is left as it is.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (RecordAction.START_RECORD == recordState) {
            resetRecording()
        } else if (RecordAction.PLAY_RECORD == recordState) {
            stopPlayback()
        }
    }

    /**
     * recordDuration is in seconds and is turned into milliseconds by maxRecordMillis().
     */
    data class VoiceNotesModel(
        private val voiceDownloadLink: String?,
        private val voiceDocumentId: String?,
        private val voiceNoteType: TrackRideUpdateType,
        private val recordDuration: Int
    ) {
        fun getRecordDuration() = this.recordDuration
        fun getVoiceDocumentId() = this.voiceDocumentId
        fun getVoiceDownloadLink() = this.voiceDownloadLink
    }

    /**
     * Mutable holder filled by the caller before bind(); null fields hide the related behaviour,
     * such as no callback meaning submit does nothing.
     */
    class UiModel {
        private var pickUpNotes: PickUpNotesModel? = null
        private var voiceNotes: VoiceNotesModel? = null
        private var action: String? = null
        private var callback: VoiceNoteCallback? = null

        fun getCallback() = this.callback

        fun getPickUpNotes() = this.pickUpNotes

        fun getAction() = this.action

        fun getVoiceNotes() = this.voiceNotes

        fun setCallback(callback: VoiceNoteCallback?) {
            this.callback = callback
        }

        fun setPickUpNotes(pickUpNotes: PickUpNotesModel?) {
            this.pickUpNotes = pickUpNotes
        }

        fun setAction(action: String?) {
            this.action = action
        }

        fun setVoiceNotes(voiceNotes: VoiceNotesModel?) {
            this.voiceNotes = voiceNotes
        }
    }

    /**
     * fileName is the local recording path or null; excludeVoiceNote is true when neither a local
     * file nor a remote link remains.
     */
    interface VoiceNoteCallback {
        fun submit(
            type: String?, pickUpNotesModel: PickUpNotesModel,
            voiceNotesModel: VoiceNotesModel?, fileName: String?, excludeVoiceNote: Boolean
        )

        fun linkVoiceDocument(voiceDocumentId: String?, voiceDocumentType: String?)
    }

    /**
     * isPersistent is the stored checkbox state that onNotesChecked() compares against.
     */
    data class PickUpNotesModel(private val notes: String?, private val isPersistent: Boolean) {
        fun getNotes() = this.notes

        fun isPersistent() = this.isPersistent
    }

    /**
     * Sets the data source off the main thread, then prepares asynchronously; playback and the
     * waveform start in onPrepared().
     */
    inner class PlayerPrepareTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            mediaPlayer?.setOnCompletionListener(this@DirectionsBottomSheetDialog)
            // Returning false makes MediaPlayer call the completion listener next, so an error
            // also runs stopPlayback().
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                releaseAudio()
                return@setOnErrorListener false
            }
            try {
                // With both a local path and a remote link set, the task returns without setting a
                // source or preparing.
                if (!StringUtils.isNullOrEmpty(recordingPath) &&
                    !StringUtils.isNullOrEmpty(voiceDownloadLink)
                ) {
                    return null
                }
                // A local file is used when there is no remote link; a remote link is requested
                // with the Content-Type header.
                if (voiceDownloadLink.isNullOrBlank()) {
                    mediaPlayer?.setDataSource(recordingPath)
                } else {
                    val remoteUri = Uri.parse(voiceDownloadLink)
                    mediaPlayer?.setDataSource(activity, remoteUri, buildUploadHeaders())
                }
                mediaPlayer?.setOnPreparedListener { onPrepared(it) }
                mediaPlayer?.prepareAsync()
            } catch (e: IOException) {
                OLog.j(e, "voice_recording prepare() exception")
                runOnMainThread { stopPlayback() }
            }

            return null
        }

        /**
         * Runs once preparation finishes; the flag is set before the waveform starts, since the
         * timer tasks skip every tick while it is false.
         */
        private fun onPrepared(mediaPlayer: MediaPlayer) {
            mediaPlayer.start()
            setPlaybackStarted(true)
            waveView?.reset()
            startWaveform()
        }
    }
}

// The binding names the views after their ids (txt_voice_record ...); the dialog calls them by role.
private val PickupNotesDialogBinding.voiceRecordText get() = txtVoiceRecord
private val PickupNotesDialogBinding.voiceLeftSide get() = imgVoiceLeftSide
private val PickupNotesDialogBinding.voiceRightSide get() = imgVoiceRightSide
private val PickupNotesDialogBinding.sendDirectionText get() = txtSendDirection
private val PickupNotesDialogBinding.pickupNotesInput get() = etPickupNotes
