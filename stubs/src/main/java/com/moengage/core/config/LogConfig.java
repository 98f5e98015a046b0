// Stand-in for LogConfig of the MoEngage SDK: the SDK's log level, and whether it logs in release
// builds.
package com.moengage.core.config;

public class LogConfig {

    private final int level;
    private final boolean isEnabledForReleaseBuild;

    public LogConfig(int level, boolean isEnabledForReleaseBuild) {
        this.level = level;
        this.isEnabledForReleaseBuild = isEnabledForReleaseBuild;
    }

    public LogConfig(int level) {
        this(level, false);
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabledForReleaseBuild() {
        return isEnabledForReleaseBuild;
    }
}
