package com.lorvinor.customer.share.ui;

import android.content.Context;

import com.lorvinor.customer.share.utils.ProgressHelper;

/**
 * The share and pool screens' progress dialog (share.utils.ProgressHelper) under the names those
 * screens call it by.
 */
public class ShareLoader extends ProgressHelper {

    public ShareLoader(Context context) {
        super(context);
    }

    public void show() {
        showProgress();
    }

    public void hide() {
        hideProgress();
    }

    public void dismiss() {
        hideProgress();
    }
}
