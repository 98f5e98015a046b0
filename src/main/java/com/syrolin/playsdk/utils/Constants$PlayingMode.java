package com.syrolin.playsdk.utils;

/**
 * enums for playing mode.
 */
public enum Constants$PlayingMode
{

    /**
     * Radio playing mode, will be used to play radio
     */
    RADIO(1),
    /**
     * video playing mode, will be used to play video
     */
    VIDEO(2),
    /**
     * audio playing mode, will be used to play audio
     */
    AUDIO(3),
    NONE(4);

    /**
     * Fixed numeric code per mode, 1 to 4 in declaration order; getValue returns this rather than
     * the ordinal.
     */
    private final int value;

    private Constants$PlayingMode(int i)
    {
        value = i;
    }

    public int getValue()
    {
        return value;
    }
}
