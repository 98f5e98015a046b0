package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.audio.AudioTrack;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** The audio renderer (MediaCodecAudioTrackRenderer) of a stream. */
public class l extends MediaCodecTrackRenderer {

    public l(Uri uri) {
    }

    /** Audio renderer events. */
    public interface a_2 {

        void a(AudioTrack.InitializationException e);

        void a(AudioTrack.WriteException e);

        void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void a(MediaCodecTrackRenderer.DecoderInitializationException e);

        void a(MediaCodec.CryptoException e);

        void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }
}
