package com.lorvinor.customer.offline;

/**
 * The offline sheet asks its host to close it.
 */
public interface OfflineDialogListener {

    void onDismissRequested();
}
