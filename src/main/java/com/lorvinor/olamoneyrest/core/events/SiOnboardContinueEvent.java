package com.lorvinor.olamoneyrest.core.events;

/**
 * Asks the auto-recharge host to move from onboarding or the on/off screen to the setup screen.
 * Values left at 0 mean "not given" and keep what the host already has.
 */
public class SiOnboardContinueEvent {
    public long balanceThreshold;
    public long balanceTarget;
    public long endTime;

    public SiOnboardContinueEvent() {
    }

    public SiOnboardContinueEvent(long balanceThreshold, long balanceTarget, long endTime) {
        this.balanceThreshold = balanceThreshold;
        this.balanceTarget = balanceTarget;
        this.endTime = endTime;
    }
}
