/*
 * Bottom sheet reached when the first-time dialog's permission check fails, offering to ask again
 * or close. The Allow button logs a tracking event and calls askPermission, and the flow then
 * continues in onRequestPermissionsResult, which rechecks through the SDK. A refusal bumps the
 * stored denied count and routes to PermissionForeverDeniedDialogView. A grant loads SIMs and
 * picks the next view from the SIM details, or SimErrorDialogView if loading fails. Each route
 * except Not now launches BottomSheetTransparentActivity with the chosen view class name and
 * finishes this activity, while the properties map gathers tracking fields across these steps.
 */
package com.razorpay.upi.turbo_view;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Sims;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionDeniedOnceDialogView extends BottomSheetCustomView {

    /**
     * Used only to load the SIM list once permission is granted.
     */
    private SimSelectionViewModel viewModel;
    /**
     * Shared by click handlers and callbacks, so an event logged later also carries keys set
     * earlier, such as "screen" from setUpLayout.
     */
    private HashMap<String, Object> properties = new HashMap<>();

    public PermissionDeniedOnceDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation) {
        super(activity,dialogBackNavigation);
        findOrCreateViewModel();
        setUpLayout();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // The request code and grant arrays are ignored; the outcome is decided by the SDK's own
        // checkPermission.
        checkPermission();
    }

    private void checkPermission() {
        RazorpayUpi.getInstance().checkPermission(activity, new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                onPermissionDenied();
            }

            @Override
            public void onSuccess(@NonNull Object o) {
                // The cast only asserts the success payload type; its value is not used.
                Empty empty = (Empty) o;
                onPermissionGranted();
            }
        });
    }

    private void findOrCreateViewModel() {
        viewModel = new SimSelectionViewModel(activity);
    }

    private void onPermissionDenied() {
        // The refusal is counted before navigating away, because showNextDialog finishes this
        // activity.
        UtilApp.incrementPermissionDeniedCount(activity);
        showNextDialog("PermissionForeverDeniedDialogView");
    }

    private void onPermissionGranted() {
        properties.put("permission_flag", "true");
        viewModel.loadSims(new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                properties.put("all_required_permission_given_flag", "false");

                showNextDialog("SimErrorDialogView");
            }

            @Override
            public void onSuccess(@NonNull Object o) {
                Sims sims = (Sims) o;

                properties.put("all_required_permission_given_flag", "true");

                ArrayList<Sim> simArray = sims.getSims();

                // UtilApp maps the SIM list to the class name of the next view to show.
                String className = UtilApp.getClassNameAsPerSimDetails(activity,simArray);

                showNextDialog(className);
            }
        });
    }

    private void requestPermission() {
        // The event is logged before asking, so permission_flag is still "false" at this point.
        properties.put("click_text", "allow_permissions");
        properties.put("permission_flag", "false");
        dialogBackNavigation.trackEvent(properties);
        // PermissionDeniedOnceCallback ignores the result; the next step happens in
        // onRequestPermissionsResult.
        RazorpayUpi.getInstance().askPermission(new PermissionDeniedOnceCallback(), activity);
    }

    private void setUpLayout() {
        properties.put("screen", "allow_phone_permissions");
        // Inflated without a parent; the layout params are supplied by addView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_permission_request_again, null);

        RZPLoadingButton btnAllowPermissions = view.findViewById(R.id.btnAllowPermissions);
        AppCompatTextView tvNotNow = view.findViewById(R.id.tvNotNow);

        // Not now closes the flow without asking for permission again.
        tvNotNow.setOnClickListener(v -> finishActivity());

        btnAllowPermissions.setOnClickListener(v -> requestPermission());

        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void finishActivity() {
        properties.put("click_text", "not_now");

        // Copies the session's consent flag into the static RazorpayUpi field before logging and
        // finishing.
        RazorpayUpi.isConsentGiven = dialogBackNavigation.isUserConsentGiven();
        dialogBackNavigation.trackEvent(properties);
        activity.finish();
    }

    private void showNextDialog(String className) {

        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        // The next sheet is identified only by this class-name extra.
        intent.putExtra("custom_view_class_name", className);

        // Prefetch extras are added only when prefetch is supported, and the consent value comes
        // from the session state.
        if(dialogBackNavigation.isPrefetchSupported()){
            intent.putExtra("prefetch_support_flag",dialogBackNavigation.isPrefetchSupported());
            intent.putExtra("prefetch_consent_message",dialogBackNavigation.getPrefetchConsentMessage());
            intent.putExtra("user_consent",dialogBackNavigation.isUserConsentGiven());
        }

        // After starting the next sheet this activity finishes, so this view is not left beneath
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Every constructor runs the same setup in the same order: view model first, then layout.
     */
    public PermissionDeniedOnceDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs) {
        super(activity,dialogBackNavigation, attrs);
        findOrCreateViewModel();
        setUpLayout();
    }

    public PermissionDeniedOnceDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr);
        findOrCreateViewModel();
        setUpLayout();
    }

    public PermissionDeniedOnceDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr, defStyleRes);
        findOrCreateViewModel();
        setUpLayout();
    }
}
