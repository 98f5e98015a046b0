// Stand-in for DialogStyles of the chaitu progress-dialog library: the dialog theme its progress
// dialog uses, here the platform's device-default dialog theme.
package com.chaitu.progressdialog;

public final class DialogStyles {

    public static final int progressDialog = android.R.style.Theme_DeviceDefault_Dialog;

    private DialogStyles() {
    }
}
