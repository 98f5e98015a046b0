package com.chaitu.progressdialog;

import com.lorvinor.customer.R;

/**
 * Style of the app's progress dialogs, the one the other screens pass to ProgressDialog.
 */
public final class DialogStyles {
    public static final int progressDialog = R.style.TransparentProgressDialog;

    private DialogStyles() {
    }
}
