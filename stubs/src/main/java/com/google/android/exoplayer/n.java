package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.view.Surface;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** The video renderer (MediaCodecVideoTrackRenderer) of a stream; the surface is handed to it as message 1. */
public class n extends MediaCodecTrackRenderer {

    public n(Context context, Uri uri) {
    }

    /** Video renderer events. */
    public interface a_2 {

        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void a(Surface surface);

        void a(int count, long elapsed);

        void a(MediaCodecTrackRenderer.DecoderInitializationException e);

        void a(MediaCodec.CryptoException e);

        void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }
}
