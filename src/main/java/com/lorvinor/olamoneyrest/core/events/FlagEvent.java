/*
 * Wraps one boolean, fixed at construction and readable only through isFlag.
 */
package com.lorvinor.olamoneyrest.core.events;

public class FlagEvent {
    private boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
