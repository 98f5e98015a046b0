package com.chaitu.progressdialog;

import com.lorvinor.customer.R;

/**
 * Indeterminate drawable of the app's progress dialogs, as the other screens set it.
 */
public final class DialogDrawables {
    public static final int progressIndicator = R.drawable.custom_progress_background;

    private DialogDrawables() {
    }
}
