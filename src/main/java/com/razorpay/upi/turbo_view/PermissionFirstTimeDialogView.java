/*
 * First permission prompt as a bottom sheet, with an optional prefetch consent checkbox and
 * message. The Allow button logs an event that includes the checkbox state. When prefetch is
 * supported, it posts a Consent to the SDK and asks for permission only after that post succeeds;
 * otherwise it asks at once. After the system answers, onRequestPermissionsResult rechecks: a
 * refusal counts the denial and moves to PermissionDeniedOnceDialogView, and a grant loads SIMs to
 * choose the next view, or SimErrorDialogView on failure. startNextDialog launches
 * BottomSheetTransparentActivity with the class name and any prefetch extras, then finishes this
 * activity.
 */
package com.razorpay.upi.turbo_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Consent;
import com.razorpay.upi.ConsentType;
import com.razorpay.upi.Empty;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.Sim;
import com.razorpay.upi.Sims;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;
import com.razorpay.upi.turbo_view.viewmodel.SimSelectionViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PermissionFirstTimeDialogView extends BottomSheetCustomView {

    /**
     * A snapshot of the checkbox taken when Allow is tapped; it stays false until then, so tapping
     * the info icon before Allow forwards "user_consent" as false.
     */
    private Boolean consentChecked = false;
    /**
     * Tracking fields shared across clicks and callbacks.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    private SimSelectionViewModel viewModel;
    /**
     * Assigned in setUpLayout; onResume and postConsentAndRequestPermission read it, so the layout
     * must be built first.
     */
    private AppCompatCheckBox consentCheckBox;


    public PermissionFirstTimeDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation) {
        super(activity,dialogBackNavigation);
        findOrCreateViewModel();
        setUpLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The box is re-ticked on every resume, which overrides an untick made before the sheet
        // was left.
        consentCheckBox.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // The arguments are ignored; the SDK recheck decides which branch follows.
        checkPermission();
    }

    @SuppressLint("NewApi")
    private void checkPermission() {
        RazorpayUpi.getInstance().checkPermission(activity, new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                // The refusal is counted before this activity finishes inside startNextDialog.
                UtilApp.incrementPermissionDeniedCount(activity);
                startNextDialog("PermissionDeniedOnceDialogView");
            }

            @Override
            public void onSuccess(@NonNull Object o) {
                Empty empty = (Empty) o;
                onPermissionsGranted();
            }
        });
    }

    private void findOrCreateViewModel() {
        viewModel = new SimSelectionViewModel(activity);
    }

    private void onPermissionsGranted() {

        // Records the grant in the shared map; the SIM result adds
        // all_required_permission_given_flag.
        properties.put("permission_flag", "true");
        viewModel.loadSims(new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                properties.put("all_required_permission_given_flag", "false");
                startNextDialog("SimErrorDialogView");
            }

            @Override
            public void onSuccess(@NonNull Object o) {
                Sims sims = (Sims) o;

                properties.put("all_required_permission_given_flag", "true");

                ArrayList<Sim> simArray = sims.getSims();

                // UtilApp maps the SIM list to the class name of the next view.
                String className = UtilApp.getClassNameAsPerSimDetails(activity,simArray);

                startNextDialog(className);
            }
        });
    }

    private void postConsentAndRequestPermission(){

        // Read at click time, so the logged value and the posted consent match what the user sees
        // now.
        consentChecked = consentCheckBox.isChecked();

        properties.put("screen", "allow_phone_permissions");
        properties.put("click_text", "allow_permissions");
        properties.put("permission_flag", "false");
        // Logged as an integer 1 or 0, unlike the string "true"/"false" flags.
        properties.put("checkbox_ticked", consentChecked ? 1 : 0);
        dialogBackNavigation.trackEvent(properties);

        // With prefetch, asking for permission waits until the consent post succeeds.
        if(dialogBackNavigation.isPrefetchSupported()){
            postUserConsentData();
            return;
        }

        requestPermission();
    }

    private void postUserConsentData(){
        // Integer division drops the milliseconds; for example, 12,345 ms becomes "12".
        long epochSeconds = System.currentTimeMillis() / 1000L;
        // The consent flag, the session's consent message and the timestamp string are posted as a
        // PREFETCH_AND_LINK consent.
        Consent consent = new Consent(consentChecked,dialogBackNavigation.getPrefetchConsentMessage(), String.valueOf(epochSeconds), ConsentType.PREFETCH_AND_LINK,null);
        RazorpayUpi.getInstance().postUserConsent(consent,activity, new Callback() {
            @Override
            public void onFailure(@NonNull com.razorpay.upi.Error error) {
                // On failure only a toast is shown and no permission is requested, so the user
                // stays on this sheet and can tap Allow again.
                Toast.makeText(activity,error.getErrorDescription(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                Empty empty = (Empty) o;
                // The consent is stored as "true" or "false" only after the post is accepted, and
                // only then is permission requested.
                SecurePrefs.putSecure(activity, "user_consent", String.valueOf(consentChecked));
                requestPermission();
            }
        });
    }

    private void requestPermission() {
        // PermissionFirstTimeCallback ignores the result; the flow resumes in
        // onRequestPermissionsResult.
        RazorpayUpi.getInstance().askPermission(new PermissionFirstTimeCallback(), activity);
    }

    private Drawable resizeDrawable(Drawable originalDrawable, int width, int height) {

        // The drawable must be a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) originalDrawable).getBitmap();

        // With filtering off, scaling uses nearest-neighbour sampling.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        return new BitmapDrawable(getResources(), resizedBitmap);
    }

    private void setCheckBoxColor(AppCompatCheckBox checkBox, int uncheckedColor,int checkedColor){
        // Each row of states pairs with the colour at the same index; a negated attribute means
        // "not checked".
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // Unchecked state
                new int[]{android.R.attr.state_checked} // Checked state
        };

        int[] colors = new int[]{
                uncheckedColor,
                checkedColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        checkBox.setButtonTintList(colorStateList);
    }

    private void setUpLayout() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.rzp_turbo_dialog_permission_request, null);

        AppCompatTextView heading = view.findViewById(R.id.tvHeading);
        consentCheckBox = view.findViewById(R.id.consentCheckBox);
        // An unchecked box uses the brand blue resource and a checked box uses the dynamic config
        // colour; Color.parseColor throws IllegalArgumentException if that string cannot be
        // parsed.
        setCheckBoxColor(consentCheckBox,ContextCompat.getColor(getContext(), R.color.rzp_turbo_brand_blue),Color.parseColor(DynamicColorManager.holder.getConfig().colorValue));

        View consentLayout = view.findViewById(R.id.consentLayout);

        RZPLoadingButton btnAllowPermissions = view.findViewById(R.id.btnAllowPermissions);

        // With prefetch, the consent area is shown, the session's title is used with a
        // string-resource fallback, and a custom button label replaces the default only when one
        // is set.
        if(dialogBackNavigation.isPrefetchSupported()){
            consentLayout.setVisibility(View.VISIBLE);

            if(dialogBackNavigation.getPrefetchPermissionTitle() != null){
                heading.setText(dialogBackNavigation.getPrefetchPermissionTitle());
            }else {
                heading.setText(getResources().getString(R.string.rzp_turbo_prefetch_phone_permissions));
            }

            if(dialogBackNavigation.getPrefetchAllowButtonTitle() != null){
                btnAllowPermissions.setText(dialogBackNavigation.getPrefetchAllowButtonTitle());
            }

            setUpConsentLayout(view,consentCheckBox);
        }else {
            // The checkbox still exists while hidden, so its state is still read and logged as
            // checkbox_ticked when Allow is tapped.
            consentLayout.setVisibility(View.GONE);
            heading.setText(getResources().getString(R.string.rzp_turbo_allow_phone_permissions));
        }

        btnAllowPermissions.setOnClickListener(v -> postConsentAndRequestPermission());

        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setUpConsentLayout(View view,AppCompatCheckBox consentCheckBox){
        AppCompatTextView consentMessageTextView = view.findViewById(R.id.consentMessageTextView);

        // Tapping anywhere on the message toggles the checkbox.
        consentMessageTextView.setOnClickListener(v -> consentCheckBox.setChecked(!consentCheckBox.isChecked()));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(dialogBackNavigation.getPrefetchConsentMessage());

        Drawable originalDrawable = getResources().getDrawable(R.drawable.rzp_turbo_info);

        // The bitmap is scaled to 40×30, but the bounds set below control the drawn box: 45 wide
        // and 50 high, starting 10 px above the baseline.
        Drawable modifiedDrawable = resizeDrawable(originalDrawable, 40, 30);

        modifiedDrawable.setBounds(5, -10, 50, 40);

        android.text.style.ImageSpan imageSpan = new android.text.style.ImageSpan(modifiedDrawable);

        // The span covers the last character, which the icon replaces; for a 20-character message
        // the range is 19 to 20. An empty message gives a start of -1, which setSpan rejects with
        // an exception.
        stringBuilder.setSpan(imageSpan, stringBuilder.length() - 1, stringBuilder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set click listener on the image span
        android.text.style.ClickableSpan clickSpan = new android.text.style.ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Tapping the icon opens the top-banks view through the same launch path as the
                // other views.
                startNextDialog("PrefetchTopBanksDialogView");
            }
        };

        // The clickable span covers the same character as the icon; it receives taps only because
        // LinkMovementMethod is set below.
        stringBuilder.setSpan(clickSpan, stringBuilder.length() - 1, stringBuilder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        consentMessageTextView.setText(stringBuilder, TextView.BufferType.SPANNABLE);

        consentMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void startNextDialog(String className) {

        Intent intent = new Intent(activity, BottomSheetTransparentActivity.class);
        intent.putExtra("custom_view_class_name", className);

        if(dialogBackNavigation.isPrefetchSupported()){
            intent.putExtra("prefetch_support_flag",dialogBackNavigation.isPrefetchSupported());
            intent.putExtra("prefetch_consent_message",dialogBackNavigation.getPrefetchConsentMessage());
            // Unlike the sibling views, this passes the local checkbox snapshot rather than the
            // session's consent flag.
            intent.putExtra("user_consent",consentChecked);
        }

        // For the top-banks view, fixed title and button texts are added only when the session has
        // custom ones; the session's own values are not forwarded.
        if(Objects.equals(className, "PrefetchTopBanksDialogView")) {
            if(dialogBackNavigation.getPrefetchPermissionTitle() != null){
                intent.putExtra("prefetch_permission_title", "Allow to fetch and link all your accounts");
            }
            if(dialogBackNavigation.getPrefetchAllowButtonTitle() != null){
                intent.putExtra("prefetch_allow_button_title", "Yes, link my accounts");
            }
        }
        // This activity finishes after starting the next one, so this sheet is not left beneath
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Every constructor runs the same setup in the same order: view model first, then layout.
     */
    public PermissionFirstTimeDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs) {
        super(activity,dialogBackNavigation, attrs);
        findOrCreateViewModel();
        setUpLayout();
    }

    public PermissionFirstTimeDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr);
        findOrCreateViewModel();
        setUpLayout();
    }

    public PermissionFirstTimeDialogView(@NonNull Activity activity,
                                      TurboSessionState dialogBackNavigation, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(activity,dialogBackNavigation, attrs, defStyleAttr, defStyleRes);
        findOrCreateViewModel();
        setUpLayout();
    }
}
