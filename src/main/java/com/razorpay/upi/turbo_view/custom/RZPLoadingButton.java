package com.razorpay.upi.turbo_view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The SDK's action button: a label that gives way to a progress spinner while the action it
 * started is running. Clicks are ignored while loading.
 */
public class RZPLoadingButton extends FrameLayout {

    private final AppCompatTextView label;
    private final ProgressBar loader;

    public RZPLoadingButton(Context context) {
        this(context, null);
    }

    public RZPLoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RZPLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new AppCompatTextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loader = new ProgressBar(context);
        loader.setIndeterminate(true);
        loader.setVisibility(View.GONE);
        addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    /** Hides the label and shows the spinner; the button takes no clicks until hideLoader. */
    public void showLoader() {
        label.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        setEnabled(true);
    }

    public void showLoading() {
        showLoader();
    }

    public void hideLoading() {
        hideLoader();
    }
}
