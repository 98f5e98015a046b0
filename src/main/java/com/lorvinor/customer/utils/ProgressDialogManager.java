/*
 * Wraps one non-cancelable, transparent-styled progress dialog for a screen. It shows or dismisses
 * the dialog only while the owning Activity is not finishing and only when that would change its
 * visibility, logging skipped and performed calls.
 */
package com.lorvinor.customer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;

public class ProgressDialogManager {

    private ProgressDialog progressDialog;
    private Context mContext;

    /**
     * The context must be an Activity, because hide and show cast it to check isFinishing.
     */
    public ProgressDialogManager(Context context) {
        mContext = context;
        progressDialog = new ProgressDialog(mContext, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
    }

    public void hide() {
        // Returns early when the dialog is already hidden, so repeated hide calls only log.
        if ( mContext == null || ((Activity) mContext).isFinishing() || progressDialog == null
                || !progressDialog.isShowing()) {
            if (mContext != null) {
                OLog.k("Share : hide mContext : " + mContext + " , ((Activity)mContext).isFinishing() : " + ((Activity) mContext).isFinishing());
            }
            return;
        }
        OLog.k("Share : progress dialog hiding from : "+mContext.getClass().getSimpleName());
        progressDialog.dismiss();
    }

    public void show() {
        // A second show while the dialog is up returns early instead of showing it again.
        if (mContext == null || ((Activity) mContext).isFinishing() || progressDialog == null
                || progressDialog.isShowing()) {
            if (mContext != null) {
                OLog.k("Share : show mContext : " + mContext + " , ((Activity)mContext).isFinishing() : " + ((Activity) mContext).isFinishing());
            }
            return;
        }
        OLog.k("Share : progress dialog showing from : "+mContext.getClass().getSimpleName());
        progressDialog.show();
    }

}
