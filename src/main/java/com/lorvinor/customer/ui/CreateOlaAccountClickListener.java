/*
 * Dialog click listener for CustomAlertDialog that only holds a public reference to the activity
 * passed to its constructor.
 */
package com.lorvinor.customer.ui;

import com.lorvinor.customer.utils.CustomAlertDialog;

public final class CreateOlaAccountClickListener implements CustomAlertDialog.DialogClickListener {
    public final CreateOlaAccountActivity activity;

    public CreateOlaAccountClickListener(CreateOlaAccountActivity createOlaAccountActivity) {
        this.activity = createOlaAccountActivity;
    }
}
