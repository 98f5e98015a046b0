/*
 * Shows a payment sheet inline by adding its view to the activity's root content container.
 * setContentView must run first: it attaches the view hidden, wires the back button and records
 * the view that show, dismiss and the activity lookup rely on. show only makes the view visible
 * and sets the showing flag. dismiss clears the flag, then either removes the view (when hosted in
 * NewMainActivity) or finishes the hosting activity, and always ends by running the dismiss
 * callback.
 */
package yoda.rearch.payment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.customer.R;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.models.Insets;

import quanolor.functional.Action;

public class InlinePaymentSheet implements PaymentSheet {
    private View sheetView;
    private View backButton;
    private Action dismissCallback;
    private Action backCallback;
    private boolean showing;

    private final ViewGroup container;

    InlinePaymentSheet(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        //noinspection ConstantConditions
        container = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Walks the ContextWrapper chain from the sheet view's context down to the first Activity.
     * Returns null if setContentView has not run or no Activity is found.
     */
    private Activity findActivity() {
        if (sheetView != null) {
            Context context = sheetView.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    private boolean isNewMainActivity(Activity activity) {
        return (activity instanceof NewMainActivity);
    }

    /**
     * A registered back listener replaces the default dismiss entirely.
     */
    private void onBackPressed(View view) {
        if (backCallback != null) {
            backCallback.execute();
        } else {
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(Action action) {
        dismissCallback = action;
    }

    @Override
    public void setContentView(View view, Insets insets) {
        // Insets overwrite any padding the view already had; a null value keeps it.
        if (insets != null) {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
        container.addView(view);
        // The view starts hidden, so it appears only once show is called.
        view.setVisibility(View.GONE);
        (backButton = view.findViewById(R.id.payments_back)).setOnClickListener(v -> onBackPressed(v));
        setCancelable(true);
        sheetView = view;
    }

    @Override
    public void setOnBackPressListener(Action action) {
        backCallback = action;
    }

    @Override
    public void setCancelable(boolean b) {
        if (b) {
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        final Activity activity = findActivity();
        showing = false;
        if (activity != null) {
            // Inside NewMainActivity only the sheet view is removed; any other host activity is
            // finished outright.
            if (isNewMainActivity(activity)) {
                container.removeView(sheetView);
            } else {
                activity.finish();
            }
        }
        // Runs even when no activity was found, for example when dismiss is called before
        // setContentView.
        if (dismissCallback != null) dismissCallback.execute();
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        // Calling show before setContentView only sets the flag.
        if (sheetView != null) {
            sheetView.setVisibility(View.VISIBLE);
        }
        showing = true;
    }
}
