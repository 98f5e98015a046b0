package com.google.android.exoplayer;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** A renderer that decodes through MediaCodec. */
public abstract class MediaCodecTrackRenderer extends u {

    public static class DecoderInitializationException extends Exception {

        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
