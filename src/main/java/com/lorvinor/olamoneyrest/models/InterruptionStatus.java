/*
 * Records when an interruption was last shown and how many times, and decides whether it may be
 * shown again.
 */
package com.lorvinor.olamoneyrest.models;

public class InterruptionStatus {
    public long lastShownTime;
    public int currentShowCount;

    public boolean satisfies(Interruption interruption){
        // Integer division floors the elapsed time. For example, 5400000 ms gives 1 hour, so an
        // interval of 2 fails until 7200000 ms have passed.
        long afterHours = (System.currentTimeMillis() - lastShownTime) / (3600 * 1000);
        return (afterHours >= interruption.interval) && ((currentShowCount) < interruption.maxCount);
    }
}
