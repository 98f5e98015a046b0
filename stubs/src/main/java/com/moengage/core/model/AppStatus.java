// Stand-in for AppStatus of the MoEngage SDK: whether this run follows a fresh install or an update.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL, UPDATE
}
