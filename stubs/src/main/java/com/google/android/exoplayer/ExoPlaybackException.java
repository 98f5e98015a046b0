package com.google.android.exoplayer;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
