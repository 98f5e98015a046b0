package com.lorvinor.customer.permission;

/**
 * Listener to inform the hoster that the primer has been dismissed.
 */
public interface PrimerDismissListener {
    /**
     * called when primer finishes itself
     */
    void onPrimerDismissed();
}
