package com.google.android.exoplayer.upstream;

/*
 * Stand-in for ExoPlayer 1 (the in-cab media SDK's video player, under the short names of its build), which no
 * registry serves. See g: the player reports its states to its listeners and plays nothing.
 */
/** The bandwidth meter (BandwidthMeter) the renderers were built with. */
public interface c_2 {
}
