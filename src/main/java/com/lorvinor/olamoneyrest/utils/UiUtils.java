package com.lorvinor.olamoneyrest.utils;

import android.app.Dialog;

import java.util.List;

/**
 * UI helpers of the payment screens.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static void dismissDialogs(List<? extends Dialog> dialogs) {
        Utils.dismissAll(dialogs);
    }
}
