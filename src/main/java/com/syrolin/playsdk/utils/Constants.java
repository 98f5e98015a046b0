package com.syrolin.playsdk.utils;

/**
 * Constants of the media SDK.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * enums for playing mode.
     */
    public enum PlayingMode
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

        private PlayingMode(int i)
        {
            value = i;
        }

        public int getValue()
        {
            return value;
        }
    }
}
