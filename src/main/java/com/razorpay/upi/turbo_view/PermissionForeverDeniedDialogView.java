/*
 * Bottom sheet asking the user to grant permissions from system settings, with a heading that
 * names what is missing. On construction and on every resume it rechecks permission, then rebuilds
 * the layout. A failed check turns the SDK's denied-permission list into a comma-separated label
 * for the heading. A successful check, or a failure that reports no denied permissions, loads SIMs
 * and moves on to the view chosen from them, or to SimErrorDialogView. The Open settings button
 * logs an event and opens the app's settings page. Returning from settings resumes this view, so a
 * fresh check can move the flow forward.
 */
package com.razorpay.upi.turbo_view;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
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
import java.util.List;

public class PermissionForeverDeniedDialogView extends BottomSheetCustomView {

    private SimSelectionViewModel viewModel;
    /**
     * Starts empty, and setUpLayout reads whatever value it has when it runs.
     */
    private String permissionLabel = "";

    public PermissionForeverDeniedDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation) {
        super(activity,dialogBackNavigation);
        findOrCreateViewModel();
        // The check runs before the layout is built, so a label that is already computed is used
        // in the heading.
        checkPermission();
        setUpLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks and rebuilds after the user returns, for example from the settings screen.
        checkPermission();
        setUpLayout();
    }

    private void checkPermission() {
        try{
            RazorpayUpi.getInstance().checkPermission(activity, new Callback() {
                @Override
                public void onFailure(@NonNull com.razorpay.upi.Error error) {
                    // Reset first, so repeated checks do not append to an older label.
                    permissionLabel = "";
                    List<String> deniedPermissions = RazorpayUpi.getInstance().getDeniedPermissions(activity);
                    if(deniedPermissions != null && !deniedPermissions.isEmpty()) {
                        // Labels follow the list order; for example, [SEND_SMS,
                        // ACCESS_FINE_LOCATION] builds ", SMS, Location". Permissions not matched
                        // here add nothing.
                        for (int i = 0; i < deniedPermissions.size(); i++) {
                            if (deniedPermissions.get(i).equals(ACCESS_FINE_LOCATION)) {
                                permissionLabel += ", Location";
                            } else if (deniedPermissions.get(i).equals(SEND_SMS)) {
                                permissionLabel += ", SMS";
                            } else if (deniedPermissions.get(i).equals(READ_PHONE_STATE)) {
                                permissionLabel += ", Phone";
                            }
                        }
                        // Strips the leading ", "; if nothing matched, the label stays empty.
                        if (permissionLabel.length() > 2) {
                            permissionLabel = permissionLabel.substring(2);
                        }
                    }else{
                        // A failed check with a null or empty denied list is treated as a grant.
                        Empty empty = new Empty();
                        onPermissionsGranted();
                    }
                }

                @Override
                public void onSuccess(@NonNull Object o) {
                    Empty empty = (Empty) o;
                    onPermissionsGranted();
                }
            });
        }catch (Exception e){
            // If the SDK call throws, the heading falls back to naming all three permissions.
            Log.e("PermissionRequest", "checkPermission:", e);
            permissionLabel = "Location, SMS, Phone";
        }
    }

    private void findOrCreateViewModel() {
        viewModel = new SimSelectionViewModel(activity);
    }

    private void onPermissionsGranted() {
        // Unlike the sibling views, no tracking map is updated on this path.
        viewModel.loadSims(new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                showNextDialog("SimErrorDialogView");
            }

            @Override
            public void onSuccess(@NonNull Object o) {

                ArrayList<Sim> simArray = ((Sims) o).getSims();

                String className = UtilApp.getClassNameAsPerSimDetails(activity,simArray);

                showNextDialog(className);
            }
        });
    }

    private void openSettings() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("screen", "allow_phone_permissions");
        properties.put("click_text", "open_settings");
        properties.put("all_required_permission_given_flag", "false");
        dialogBackNavigation.trackEvent(properties);
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds "package:<app package>#BottomSheetTransparentActivity"; the package part selects
        // the app's settings page.
        appSettingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), "BottomSheetTransparentActivity"));
        // The settings activity is not kept in the back stack once the user leaves it.
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(appSettingsIntent);
    }

    private void setUpLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_permission_settings, null);
        AppCompatTextView heading = view.findViewById(R.id.tvHeading);
        heading.setText(activity.getString(R.string.rzp_turbo_permission_request_from_settings, permissionLabel));
        RZPLoadingButton btnOpenSettings = view.findViewById(R.id.btnOpenSettings);
        btnOpenSettings.setOnClickListener(v -> openSettings());
        // setUpLayout runs again on every resume, so old content is removed first to avoid
        // stacking copies.
        removeAllViews();

        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showNextDialog(String className) {

        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", className);

        if(dialogBackNavigation.isPrefetchSupported()){
            intent.putExtra("prefetch_support_flag",dialogBackNavigation.isPrefetchSupported());
            intent.putExtra("prefetch_consent_message",dialogBackNavigation.getPrefetchConsentMessage());
            intent.putExtra("user_consent",dialogBackNavigation.isUserConsentGiven());
        }
        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike the sibling views, before this activity
        // finishes.
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Every constructor runs the same setup in the same order: view model, permission check, then
     * layout.
     */
    public PermissionForeverDeniedDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs) {
        super(activity,dialogBackNavigation, attrs);
        findOrCreateViewModel();
        checkPermission();
        setUpLayout();
    }

    public PermissionForeverDeniedDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr);
        findOrCreateViewModel();
        checkPermission();
        setUpLayout();
    }

    public PermissionForeverDeniedDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr, defStyleRes);
        findOrCreateViewModel();
        checkPermission();
        setUpLayout();
    }
}
