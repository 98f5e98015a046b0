/*
 * Manual coupon entry on top of ConfirmationPresenter: the user types a code, and apply, clear and
 * cancel taps all go to onCouponClick. initViews binds the views from rootView and attaches the
 * listeners. A text watcher and a focus listener keep the apply and clear buttons in step with
 * whether the field is empty. Apply shows progress, logs the code and passes it to
 * applyCouponWhenConnected along with inherited booking fields.
 */
package yoda.rearch.category.core.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

import daltetia.loaders.OverlayProgressBar;

import yoda.rearch.payment.CouponAnalytics;

class ManualCouponLayout extends ConfirmationPresenter {

    /**
     * All view fields stay null until initViews runs, so getProgressBar and getProgressText return
     * null before that.
     */
    private OverlayProgressBar progressBar;
    private TextView couponEditText;
    private TextView applyButton;
    private View cancelView;
    private View clearButton;

    public ManualCouponLayout(Fragment fragment, Bundle bundle, ConfirmationPresenter.ConfirmationListener listener) {
        // Unlike ApplyCouponLayout, this layout gets no isCorp from the factory, and a fixed false
        // goes to the base constructor.
        super(fragment, bundle, listener, false);
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected TextView getProgressText() {
        // The apply button serves as both the progress text target and the content view.
        return applyButton;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getContentView() {
        return applyButton;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.manual_coupon_layout;
    }

    @Override
    protected OverlayProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void initViews() {
        progressBar = rootView.findViewById(R.id.progressbar);
        couponEditText = rootView.findViewById(R.id.coupon_edit_text);
        applyButton = rootView.findViewById(R.id.apply_coupon);
        applyButton.setOnClickListener(this::onCouponClick);
        cancelView = rootView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this::onCouponClick);
        clearButton = rootView.findViewById(R.id.clear_edit_text);
        clearButton.setOnClickListener(this::onCouponClick);
        couponEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides clear and disables apply, while any text shows clear and
                // enables apply. Apply's visibility is left to the focus listener.
                if (TextUtils.isEmpty(couponEditText.getText())) {
                    clearButton.setVisibility(View.GONE);
                    applyButton.setEnabled(false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    applyButton.setEnabled(true);
                }
            }
        });
        couponEditText.setOnFocusChangeListener(this::onCouponFocusChanged);
    }

    /**
     * Gaining focus shows apply, enabled only when there is text, and opens the keyboard. Losing
     * focus hides apply and clear only when the field is empty, so an entered code keeps its
     * buttons; the keyboard closes in both cases.
     */
    private void onCouponFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            if (TextUtils.isEmpty(couponEditText.getText())) {
                applyButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
            }
            applyButton.setVisibility(View.VISIBLE);
            showKeyboard(couponEditText);
        } else {
            if (TextUtils.isEmpty(couponEditText.getText())) {
                applyButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
            hideKeyboard(applyButton);
        }
    }

    private void onCouponClick(View view) {
        switch (view.getId()) {
            case R.id.apply_coupon:
                // An empty field makes the tap a no-op, a guard in addition to apply being
                // disabled.
                if (TextUtils.isEmpty(couponEditText.getText())) {
                    return;
                } else {
                    showProgress(true);
                    CouponAnalytics.trackManualApplyClick(couponEditText.getText().toString(), bookingId);
                    // The code is read from the field twice, once for the event and once for the
                    // request; bookingId, isCorp, utmSource and cityName come from the base class.
                    applyCouponWhenConnected(bookingId, couponEditText.getText().toString(), isCorp, utmSource, cityName, false);
                }
                break;
            case R.id.clear_edit_text:
                couponEditText.setText("");
                break;
            case R.id.cancel:
                polylineStyle.onCancel();
                break;
        }
    }

    /**
     * Nothing extra is loaded, and setupViews is empty as well, so all setup happens in initViews.
     */
    @Override
    protected void loadData() {

    }
}
