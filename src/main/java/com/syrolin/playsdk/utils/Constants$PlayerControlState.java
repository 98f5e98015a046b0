/*
 * Five constants naming the playback commands: play, pause, next, previous and stop.
 */
package com.syrolin.playsdk.utils;

/**
 * Player control states.
 */
public enum Constants$PlayerControlState
{

    PLAY,
    PAUSE,
    NEXT,
    PREV,
    STOP

}
