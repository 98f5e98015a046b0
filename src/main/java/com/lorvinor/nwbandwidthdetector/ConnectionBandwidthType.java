package com.lorvinor.nwbandwidthdetector;

/**
 * Enum class to represent the various possible network bandwidth connection types.
 */
public enum ConnectionBandwidthType {
    /**
     * Declaration order runs from unknown, then worst quality, up to best quality.
     */
    UNKNOWN, POOR, AVERAGE, GOOD, EXCELLENT
}
