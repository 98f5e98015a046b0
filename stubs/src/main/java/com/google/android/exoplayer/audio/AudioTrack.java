package com.google.android.exoplayer.audio;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {

        public InitializationException(String message) {
            super(message);
        }
    }

    public static final class WriteException extends Exception {

        public WriteException(String message) {
            super(message);
        }
    }
}
