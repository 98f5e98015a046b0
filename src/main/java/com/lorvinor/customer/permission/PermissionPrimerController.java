/*
 * Wraps one permission primer dialog so a host activity can show, dismiss and query it, with a
 * nested builder that collects options and forwards them to the dialog's own builder. Dismissing
 * clears the dialog reference, so afterwards show does nothing and isDialogVisible returns false;
 * a new controller must be built to show the primer again.
 */
package com.lorvinor.customer.permission;

import androidx.annotation.NonNull;

import com.lorvinor.customer.ui.BaseAppcompatActivity;

import java.util.List;

/**
 * Prepares, shows and dismisses the permission primer dialog
 */

public class PermissionPrimerController {

    private PermissionPrimerDialog dialog;

    PermissionPrimerController(@NonNull PermissionPrimerDialog dialog) {
        this.dialog = dialog;
    }

    public void show(@NonNull BaseAppcompatActivity hostActivity) {
        if (null != dialog) {
            dialog.show(hostActivity.getSupportFragmentManager(), "PermissionPrimerDialog");
        }
    }

    /**
     * Dismisses through the activity's dismissDialogSafely and drops the reference, so a second
     * call is a no-op.
     */
    public void dismiss(BaseAppcompatActivity appcompatActivity) {
        if (null != dialog) {
            appcompatActivity.dismissDialogSafely(dialog);
            dialog = null;
        }
    }

    public boolean isDialogVisible() {
        return null != dialog && dialog.isVisible();
    }

    public static class PermissionPrimerBuilder {
        private boolean showAlways = false;
        private boolean cancelable = true;
        private PermissionResultListener callback;
        private PermissionRequestCallback listener;
        private List<PermissionController.PermissionStatus> permissionStatuses;
        private boolean skipOption = false;
        private PrimerResources resources;

        public PermissionPrimerBuilder(List<PermissionController.PermissionStatus> permissions,
                                       PermissionResultListener statusListener, PermissionRequestCallback requestCallback) {
            this.permissionStatuses = permissions;
            this.callback = statusListener;
            this.listener = requestCallback;
        }

        public PermissionPrimerController build() {
            // showAlways is passed as the close-button flag and no builder method changes it, so
            // it stays false; skipOption becomes the dialog's firstLaunch flag.
            PermissionPrimerDialog primerDialog = new PermissionPrimerDialog.Builder().showCloseButton(showAlways)
                    .selfDismissable(cancelable)
                    .firstLaunch(skipOption)
                    .statusListener(callback)
                    .callback(listener)
                    .permissionStatuses(permissionStatuses)
                    .resources(resources)
                    .build();
            return new PermissionPrimerController(primerDialog);
        }

        public PermissionPrimerBuilder enableSkipOption() {
            this.skipOption = true;
            return this;
        }

        /**
         * Marks the primer as the first-run one; the flag is passed to the dialog as firstLaunch.
         */
        public PermissionPrimerBuilder markFirstTimePrimer() {
            // Sets the same skipOption field as enableSkipOption, so calling either or both gives
            // the same dialog.
            return enableSkipOption();
        }

        /**
         * Cancelable starts true, so the dialog is self-dismissable unless this is called.
         */
        public PermissionPrimerBuilder disableCancelable() {
            this.cancelable = false;
            return this;
        }

        public PermissionPrimerBuilder setResources(PrimerResources res) {
            this.resources = res;
            return this;
        }
    }
}
