/*
 * Full-screen dialog fragment that shows a BouncingDotsDrawable spinner over a tinted background
 * and can report cancellation through CancelCallback. showIfNotShown blocks a second show of the
 * same instance, and dismiss routes the real dismissal through LifecycleUtils.runWhenResumed.
 */
package yoda.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.customer.R;

import yoda.utils.LifecycleUtils;
import yoda.utils.ObjectsUtils;

public class GreyProgressDialog extends DialogFragment {
    private CancelCallback cancelCallback;
    private ProgressBar progressBar;
    private ConstraintLayout parentLayout;
    /**
     * Must be set before onCreateView, which applies it to the parent layout.
     */
    private int backgroundColorRes = R.color.transparent_screen;
    /**
     * Set right after show is requested and cleared in onCreate, which covers the gap before the
     * fragment transaction makes isAdded true.
     */
    private boolean showPending;

    public void setBackgroundColorRes(int color) {
        this.backgroundColorRes = color;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Calls DialogFragment.dismiss directly, so the deferred call doesn't loop back into this
     * class's dismiss override.
     */
    private void dismissImmediately() {
        super.dismiss();
    }

    /**
     * The pending and isAdded checks stop a second show of the same fragment instance, which
     * FragmentManager rejects.
     */
    public void showIfNotShown(FragmentManager fragmentManager) {
        if (!showPending && !isAdded() && !isVisible()) {
            show(fragmentManager, GreyProgressDialog.class.getSimpleName());
            showPending = true;
        }
    }

    public void dismiss() {
        // With no attached activity nothing is scheduled and the dialog is left as it is.
        if (getActivity() != null) {
            LifecycleUtils.runWhenResumed(getLifecycle(), () -> dismissImmediately());
        }
    }

    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (ObjectsUtils.isNonNull(this.cancelCallback)) {
            this.cancelCallback.onCancelled();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showPending = false;
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.grey_progress_dialog, viewGroup, false);
        progressBar = view.findViewById(R.id.progressbar);
        parentLayout = view.findViewById(R.id.grey_dialog_parent);
        parentLayout.setBackgroundResource(backgroundColorRes);
        if (getActivity() != null) {
            this.progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getActivity()));
        }
        return view;
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches can't close the dialog.
            dialog.setCancelable(false);
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    public interface CancelCallback {
        void onCancelled();
    }
}
