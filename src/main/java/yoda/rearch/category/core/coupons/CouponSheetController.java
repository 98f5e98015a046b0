/*
 * Runs a bottom-sheet coupon flow for a host fragment. The constructor creates the dialog and
 * starts observing the host's bundle LiveData. Each non-null bundle builds a CouponLayoutFactory
 * whose listener handles confirm, cancel and error; it then clears the LiveData and opens either
 * the coupon list sheet or the manual-entry sheet. A new presenter is created every time a sheet
 * opens, and its observers are removed when that sheet is dismissed. Coupon selections arrive
 * through the ride view model's upsell event once observeSelection has been called, and they are
 * forwarded to the host.
 */
package yoda.rearch.category.core.coupons;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import java.util.Objects;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.category.core.ui.ConfirmationPresenter;
import yoda.rearch.category.core.ui.CouponLayoutFactory;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.payment.CouponAnalytics;
import yoda.utils.ObjectsUtils;

public class CouponSheetController {
    /**
     * A single dialog is reused for both sheets, so each open replaces its content and dismiss
     * listener.
     */
    private BottomSheetDialog bottomSheet;
    private final BottomSheetMessageDialog toaster;
    private final CouponHost host;
    private final CouponSelectionInfo selectionInfo;
    private ConfirmationPresenter presenter;
    private final Fragment hostFragment;
    private RideServiceViewModel rideViewModel;
    private final CtaRedirectionListener callback;
    /**
     * Null until the first bundle arrives; before that, showCouponSheet does nothing.
     */
    private CouponLayoutFactory layoutFactory;

    public CouponSheetController(CouponHost host, CouponSelectionInfo selectionInfo, CtaRedirectionListener callback) {
        this.selectionInfo = selectionInfo;
        this.host = host;
        this.callback = callback;
        this.hostFragment = host.getFragment();
        bottomSheet = new BottomSheetDialog(hostFragment.getContext(), R.style.bottomSheetDialogStyle);
        this.toaster = new BottomSheetMessageDialog(hostFragment.getContext());
        // Scoped to the activity, while the coupon view model is scoped to the host fragment.
        rideViewModel = ViewModelProviders.of(hostFragment.requireActivity()).get(RideServiceViewModel.class);

        // Observation follows the host fragment's lifecycle.
        host.getBundleLiveData().observe(host.getFragment(), this::onBundleReceived);
    }

    private void showSheet(View view, boolean hideClose, DialogInterface.OnDismissListener onDismissListener) {
        if (view != null) {
            // A view still attached to a parent cannot be set as new dialog content, so it is
            // detached first.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            bottomSheet.setOnDismissListener(onDismissListener);
            bottomSheet.setContentView(view);
            // hideClose true makes the sheet impossible to cancel by touching outside it or
            // pressing back.
            bottomSheet.setCanceledOnTouchOutside(!hideClose);
            bottomSheet.setCancelable(!hideClose);
            bottomSheet.show();
        }
    }

    private void showCouponSheet(boolean showCoupon, String categoryId) {
        if (layoutFactory != null) {
            // Replaces any earlier presenter; the layout key picks the list layout or the
            // manual-entry layout.
            presenter = ConfirmationPresenter.create(layoutFactory,
                    showCoupon ? "COUPON_LAYOUT" : "MANUAL_COUPON_LAYOUT",
                    host.shouldShowSheet());

            View view = presenter.getRootView();

            // The selection is read when the sheet opens, so later changes do not reach this
            // presenter.
            final int selectedCouponIndex = selectionInfo.getSelectedIndex();
            final String selectedCouponCode = selectionInfo.getSelectedCode();

            if (showCoupon) {
                showSheet(view, false, this::onManualSheetDismiss);
                // Expanded right after showing, and only then is the presenter given the current
                // selection.
                PaymentUtils.expandBottomSheet(view);
                presenter.onOptionChanged(selectedCouponIndex, selectedCouponCode, categoryId);
            } else {
                if (Objects.nonNull(view)) {
                    bottomSheet.setContentView(view);
                    bottomSheet.setCancelable(true);
                    // Once shown, focus the content and expand the sheet fully
                    bottomSheet.setOnShowListener((dialog) -> {
                        view.postDelayed(() -> {
                            view.requestFocus();

                            // The parent may be missing by the time the delayed task runs, so it
                            // is checked before the sheet behavior is set.
                            if (Objects.nonNull(view.getParent())) {
                                BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }, 100);

                    });
                    bottomSheet.setOnDismissListener(this::onCouponSheetDismiss);
                    // Resizes the window for the soft keyboard so the manual-entry field stays
                    // visible.
                    bottomSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    bottomSheet.show();
                    CouponAnalytics.trackManualCouponShown(selectedCouponIndex, selectedCouponCode, categoryId);
                }
            }
        }
    }

    private ApplyCouponViewModel getCouponViewModel() {
        return ViewModelProviders.of(hostFragment).get(ApplyCouponViewModel.class);
    }

    private void dismissSheet() {
        if (bottomSheet.isShowing()) bottomSheet.dismiss();
    }

    private boolean hasAppliedCoupon() {
        // Any non-null coupon result counts as an applied coupon, whatever its contents.
        return getCouponViewModel().getCouponResult().getValue() != null;
    }

    private void onCouponSelected(CouponApplyResponse response) {
        if (Objects.nonNull(presenter)) {
            presenter.hideKeyboard(presenter.getContentView());
            presenter.showProgress(false);
        }

        // The host is told in order: apply, then cancel, then applied.
        host.onApply(response);
        host.onCancel(response);
        host.onCouponApplied(response);
    }

    /**
     * Static helpers used by the anonymous listener in onBundleReceived to reach the controller's
     * private members.
     */
    static CtaRedirectionListener getCallback(CouponSheetController controller) {
        return controller.callback;
    }

    static void dismissFromListener(CouponSheetController controller) {
        controller.dismissSheet();
    }

    static void showCouponSheetFromListener(CouponSheetController controller, boolean showCoupon, String categoryId) {
        controller.showCouponSheet(showCoupon, categoryId);
    }

    private void onManualSheetDismiss(DialogInterface dialog) {
        if (Objects.nonNull(presenter)) presenter.removeObservers();
    }

    private void onCouponSheetDismiss(DialogInterface dialog) {
        if (Objects.nonNull(presenter)) presenter.removeObservers();
    }

    public static CouponSheetController create(CouponHost host, CouponSelectionInfo selectionInfo, CtaRedirectionListener callback) {
        return new CouponSheetController(host, selectionInfo, callback);
    }

    private void onBundleReceived(Bundle bundle) {
        if (Objects.nonNull(bundle)) {
            // The category id is captured here and used both for the first sheet and for the
            // manual sheet reopened after a confirm.
            final String categoryId = bundle.getString("category_id");

            layoutFactory = new CouponLayoutFactory(host.getFragment(), bundle, new ConfirmationPresenter.ConfirmationListener() {
                @Override
                public void onConfirm() {
                    dismissFromListener(CouponSheetController.this);
                    // The current sheet is dismissed, and the manual-entry sheet opens 300 ms
                    // later.
                    new Handler().postDelayed(() -> showSheetWithCategory(categoryId), 300);
                }

                private void showSheetWithCategory(String categoryId) {
                    showCouponSheetFromListener(CouponSheetController.this, false, categoryId);
                }

                @Override
                public void onCancel() {
                    dismissFromListener(CouponSheetController.this);
                }

                @Override
                public void onError(String url) {
                    dismissFromListener(CouponSheetController.this);

                    // The redirect URL is forwarded only when a callback was supplied.
                    if (ObjectsUtils.isNonNull(CouponSheetController.getCallback(CouponSheetController.this))) {
                        CouponSheetController.getCallback(CouponSheetController.this).onCtaRedirection(url);
                    }
                }
            });

            handleBundle(bundle, categoryId);
        }
    }

    private void handleBundle(Bundle bundle, String categoryId) {
        if (bundle != null) {
            // Resetting the value stops the same bundle from being handled again; the null that
            // follows is ignored by onBundleReceived.
            host.getBundleLiveData().setValue(null);
            // The list sheet opens if any of the three conditions holds; for example, no manual
            // mode, no applied coupon and no shouldShowSheet lead to the manual-entry sheet.
            showCouponSheet(host.isManualMode() || hasAppliedCoupon() || host.shouldShowSheet(), categoryId);
        }
    }

    public void onResume() {
        // Clears the coupon view model's results each time the host resumes.
        getCouponViewModel().clearResults();
    }

    public void clearCouponState() {
        if (Objects.nonNull(presenter)) {
            presenter.setupViews();
        }
        // Resets the coupon result, the apply response and the error so that hasAppliedCoupon
        // returns false afterwards.
        ApplyCouponViewModel couponViewModel = getCouponViewModel();
        couponViewModel.getCouponResult().setValue(null);
        couponViewModel.getApplyResponse().setValue(null);
        couponViewModel.getErrorResult().setValue(null);
    }

    public void onError(HttpsErrorCodes response) {
        if (Objects.nonNull(presenter)) {
            presenter.hideKeyboard(presenter.getContentView());
            presenter.showProgress(false);
        }

        // Uses the server's header and message when present, and generic strings otherwise.
        if (response != null) {
            toaster.showOkMessage(response.getHeader(), response.getMessage());
        } else {
            toaster.showOkMessage(hostFragment.getString(R.string.sorry_header), hostFragment.getString(R.string.generic_failure_desc));
        }

        // The host is told of the failure with null responses before the state is cleared and the
        // sheet is dismissed.
        host.onApply(null);
        host.onCancel(null);
        clearCouponState();
        dismissSheet();
    }

    /**
     * Opens the coupon list sheet for the category (null for none).
     */
    public void expand(String categoryId) {
        showCouponSheet(true, categoryId);
    }

    public void onBack() {
        onCancelSheet();
    }

    /**
     * The pre-booking came back after a coupon was applied: the progress stops and the sheet
     * closes, the success counterpart of onError.
     */
    public void onPreBookingLoaded() {
        if (Objects.nonNull(presenter)) {
            presenter.hideKeyboard(presenter.getContentView());
            presenter.showProgress(false);
        }
        dismissSheet();
    }

    public void observeSelection() {
        // Registers only when nothing is actively observing yet, so repeated calls do not stack
        // observers.
        if (rideViewModel != null && !rideViewModel.getUpsellEvent().hasActiveObservers()) {
            rideViewModel.getUpsellEvent().observe(hostFragment,
                    new EventObserver<>((EventHandler<CouponApplyResponse>) this::onCouponSelected));
        }
    }

    /**
     * Shared by onBack: stops progress, hides the keyboard and closes the sheet without telling
     * the host.
     */
    private void onCancelSheet() {
        if (Objects.nonNull(presenter)) {
            presenter.hideKeyboard(presenter.getContentView());
            presenter.showProgress(false);
        }

        dismissSheet();
    }
}
