package yoda.rearch.feature;

import yoda.rearch.config.RearchConfig;

/**
 * The new booking flow as a feature: on while the config has it on.
 */
public final class RearchFeature {

    private RearchFeature() {
    }

    public static boolean isEnabled() {
        return RearchConfig.isRearchEnabled();
    }
}
