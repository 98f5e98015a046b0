// Stand-in for DialogDrawables of the chaitu progress-dialog library: the spinning indicator of its
// progress dialog, here the platform's indeterminate progress drawable.
package com.chaitu.progressdialog;

public final class DialogDrawables {

    public static final int progressIndicator = android.R.drawable.progress_indeterminate_horizontal;

    private DialogDrawables() {
    }
}
