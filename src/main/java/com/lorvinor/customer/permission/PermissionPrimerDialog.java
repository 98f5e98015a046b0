/*
 * Shows a full-screen dialog that explains why the app needs certain runtime permissions, asks for
 * them, and reports the outcome to a listener. A Builder packs the resources, the permission
 * statuses and the display flags into the fragment arguments, and onCreate unpacks them. Tapping
 * Allow launches the system request; onPermissionResult sorts the answers and either re-shows the
 * primer for denied mandatory permissions or dismisses the dialog. onResume checks again after the
 * user comes back, for example from the settings screen. firstLaunch decides both the opening
 * content and which permissions count as pending.
 */
package com.lorvinor.customer.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.PrimerAnalyticsHelper;
import com.lorvinor.customer.permission.model.PermissionDeniedResponse;
import com.lorvinor.customer.permission.model.PermissionGrantedResponse;
import com.lorvinor.customer.permission.model.PermissionResponseSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Listens for clicks on the close button and the go-to-settings button; the Allow button has its
 * own debounced listener.
 */
public class PermissionPrimerDialog extends DialogFragment implements View.OnClickListener {

    private Button allowButton, goToSettingsButton;
    private TextView titleView, subTitleView, settingsInfoView;
    private LinearLayout bulletLayout;
    private PermissionInfoLayout permissionInfoLayout;
    private ImageView imageView;
    /**
     * Both flags come from the arguments: showCloseButton reveals the close icon, and
     * selfDismissable gates every dismissal made through dismissSafely.
     */
    private boolean showCloseButton, selfDismissable;
    private PermissionRequestCallback resultCallback;
    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, which registerForActivityResult requires; the results are passed to
     * onPermissionResult as a permission-to-granted map.
     */
    ActivityResultLauncher<String[]> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    // flags
    private boolean firstLaunch, showingFirstLaunch;
    /**
     * Set by the Builder straight on the instance rather than through the arguments Bundle, so it
     * is null unless the Builder supplied it; every notify site checks for null.
     */
    private PermissionResultListener statusListener;
    private PrimerResources resources;
    /**
     * The configured permissions; their mandatory flag and stored state drive the pending list and
     * the settings prompt, while the live grant state is looked up each time.
     */
    private List<PermissionController.PermissionStatus> permissionStatuses;

    /**
     * Defaults are no close button, self-dismissable, and not a first launch; build() produces a
     * dialog that cannot be cancelled with back or an outside tap.
     */
    public static class Builder {
        private List<PermissionController.PermissionStatus> permissionStatuses;
        private PrimerResources resources;
        private PermissionRequestCallback resultCallback;
        private PermissionResultListener statusListener;
        private boolean showCloseButton = false, selfDismissable = true;
        private boolean firstLaunch = false;

        public Builder callback(PermissionRequestCallback cbk) {
            this.resultCallback = cbk;
            return this;
        }

        public Builder statusListener(PermissionResultListener cbk) {
            this.statusListener = cbk;
            return this;
        }

        public Builder firstLaunch(boolean val) {
            this.firstLaunch = val;
            return this;
        }

        /**
         * Package-private, so only code in this package can supply the statuses that
         * getPendingPermissions later filters.
         */
        Builder permissionStatuses(List<PermissionController.PermissionStatus> statuses) {
            this.permissionStatuses = statuses;
            return this;
        }

        public Builder resources(PrimerResources resources) {
            this.resources = resources;
            return this;
        }

        public Builder showCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public Builder selfDismissable(boolean selfDismissable) {
            this.selfDismissable = selfDismissable;
            return this;
        }

        @NonNull
        public PermissionPrimerDialog build() {
            // Resources and statuses go through Parcels.wrap so that they survive fragment
            // recreation; onCreate reads them back under the same keys.
            Bundle b = new Bundle();
            b.putParcelable("resources", Parcels.wrap(resources));
            b.putParcelable("permission_status", Parcels.wrap(permissionStatuses));
            b.putBoolean("is_first_launch", firstLaunch);
            b.putBoolean("show_close_btn", showCloseButton);
            b.putBoolean("self_dismissable", selfDismissable);
            PermissionPrimerDialog permissionPrimerDialog = new PermissionPrimerDialog();
            permissionPrimerDialog.setArguments(b);
            // The listener and callback are plain references, not arguments, because they cannot
            // be placed in a Bundle.
            permissionPrimerDialog.setStatusListener(this.statusListener);
            permissionPrimerDialog.setResultCallback(this.resultCallback);
            // With cancel disabled, the dialog closes only through dismissSafely or the close
            // button.
            permissionPrimerDialog.setCancelable(false);
            return permissionPrimerDialog;
        }
    }

    private void addBulletPoints(List<String> bulletMsgs) {
        if (ObjectsUtils.isNotEmptyList(bulletMsgs)) {
            for (String s : bulletMsgs) {
                View bulletItem = getActivity().getLayoutInflater().
                        inflate(R.layout.layout_permission_bullet, bulletLayout, false);
                TextView bulletMessage = bulletItem.findViewById(R.id.bullet_point);
                bulletMessage.setText(s);
                bulletLayout.addView(bulletItem);
            }
        }
    }

    /**
     * Skips dismissal when selfDismissable is false. dismiss() throws IllegalStateException once
     * the host has saved its state, so it falls back to dismissAllowingStateLoss in that case.
     */
    private void dismissSafely() {
        if (selfDismissable) {
            try {
                dismiss();
            } catch (IllegalStateException e) {
                dismissAllowingStateLoss();
            }
        }
    }

    private void hideBulletLayout() {
        bulletLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the activity's inflater rather than the one passed to onCreateView, and wires the views
     * before showInitialContent fills them.
     */
    private View createContentView(ViewGroup container) {
        View v = getActivity().getLayoutInflater().
                inflate(R.layout.dialog_permission_primer, container, false);
        allowButton = v.findViewById(R.id.allow_permission);
        // Allow is routed through a DebounceClickListener lambda so that rapid taps do not start
        // several permission requests.
        allowButton.setOnClickListener((DebounceClickListener) view -> onAllowButtonClick(view));
        allowButton.setVisibility(View.VISIBLE);
        allowButton.setText(resources.getAllowPermissionCta());
        goToSettingsButton = v.findViewById(R.id.go_to_set_cta);
        goToSettingsButton.setOnClickListener(this);

        titleView = v.findViewById(R.id.permission_title);
        subTitleView = v.findViewById(R.id.permission_sub_title);
        bulletLayout = v.findViewById(R.id.points_layout);
        settingsInfoView = v.findViewById(R.id.settings_info_text);
        imageView = v.findViewById(R.id.image);
        permissionInfoLayout = v.findViewById(R.id.permission_info_layout);

        ImageButton closeButton = v.findViewById(R.id.close_dialog);
        // The close icon keeps its layout default visibility unless showCloseButton is set.
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        }
        showInitialContent();
        return v;
    }

    /**
     * Queries the live state for each permission and returns true on the first one reporting -3.
     * An empty array returns false.
     */
    private boolean anyPermissionBlocked(@NonNull String[] pendingPermissions) {
        for (String permission : pendingPermissions) {
            if (PermissionController.getPermissionState(getContext(), permission) == -3)
                return true;
        }
        return false;
    }

    /**
     * True if any denied response reports isPermanentlyDenied; this decides whether the re-shown
     * primer adds the settings prompt.
     */
    private boolean anyPermanentlyDenied(List<PermissionDeniedResponse> deniedPermissionResponses) {
        for (PermissionDeniedResponse response : deniedPermissionResponses) {
            if (response.isPermanentlyDenied()) return true;
        }
        return false;
    }

    /**
     * Unlike anyPermissionBlocked, this reads the state stored in each status rather than the live
     * one, and only mandatory entries count. A null or empty list gives false.
     */
    private static boolean hasMandatoryDenied(List<PermissionController.PermissionStatus> permissionStatuses) {
        if (ObjectsUtils.isNotEmptyList(permissionStatuses)) {
            for (PermissionController.PermissionStatus s : permissionStatuses) {
                if (s.mandatory && s.state == -3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the flag written by savePendingSettingsAction; onResume uses it to decide whether to
     * recheck.
     */
    private boolean hasPendingSettingsAction() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean("key_perm_primer_action", false);
    }

    /**
     * Ignored once the fragment is detached, because context-dependent calls would fail. All
     * granted leads to dismissal and a report. Otherwise, if any denied permission is mandatory,
     * the primer is shown again for just those; if none is, the dialog still dismisses and
     * reports.
     */
    private void handlePermissionResult(PermissionResponseSet results) {
        if (isAdded() && getContext() != null) {
            PrimerAnalyticsHelper.trackPermissionResponsesFor(showingFirstLaunch, results, getPendingPermissions());
            HashMap<String, String> params = new HashMap<>();
            params.put("granted_permission_list",
                    new Gson().toJson(results.getGrantedPermissionResponses()));
            Analytics.trackEvent("permission_primer_user_action", params);
            // Dismissal comes before the listener call, so the listener sees the dialog already
            // closing.
            if (results.areAllPermissionsGranted()) {
                dismissSafely();
                PermissionStatusBatch statusBatch = buildPermissionState();
                if (statusListener != null) {
                    statusListener.onPermissionsResult(statusBatch.statuses, statusBatch.fromSettings);
                }
            } else {
                // Optional permissions the user refused fall through to the else branch and do not
                // block dismissal.
                String[] deniedPermissions = getDeniedMandatoryPermissions(results.getDeniedPermissionResponses());
                if (deniedPermissions != null && deniedPermissions.length > 0) {
                    // Example: CAMERA mandatory and denied with "don't ask again" makes
                    // anyPermanentlyDenied true, so the primer adds the settings text and button.
                    showPrimer(deniedPermissions, anyPermanentlyDenied(results.getDeniedPermissionResponses()));
                } else {
                    dismissSafely();
                    PermissionStatusBatch statusBatch = buildPermissionState();
                    if (statusListener != null) {
                        statusListener.onPermissionsResult(statusBatch.statuses, statusBatch.fromSettings);
                    }
                }
            }
        }
    }

    /**
     * Splits the launcher's map into granted and denied responses. The second argument for a
     * denied entry is the inverse of the rationale flag, so a permission whose rationale the
     * platform would not show is marked differently.
     */
    private PermissionResponseSet buildPermissionResult(Map<String, Boolean> results) {
        List<PermissionGrantedResponse> grantedList = new ArrayList<>();
        List<PermissionDeniedResponse> blockedList = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : results.entrySet()) {
            if (entry.getValue()) {
                grantedList.add(PermissionGrantedResponse.Companion.from(entry.getKey()));
            } else {
                // Must run while the activity is attached; Android returns false here once the
                // user has chosen not to be asked again.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), entry.getKey());
                blockedList.add(PermissionDeniedResponse.Companion.from(entry.getKey(), !showRationale));
            }
        }
        return new PermissionResponseSet(grantedList, blockedList);
    }

    /**
     * Pairs each configured permission with its live state. The batch flag is true only if
     * checkSelfPermission passes for all of them; an empty list leaves it true.
     */
    private PermissionStatusBatch buildPermissionState() {
        boolean allGranted = true;
        List<PermissionEntry> statuses = new ArrayList<>();
        for (PermissionController.PermissionStatus status : permissionStatuses) {
            statuses.add(new PermissionEntry(status.permissionName,
                    PermissionController.getPermissionState(getContext(), status.permissionName)));
            // Bitwise AND keeps evaluating every entry, so the state list stays complete even
            // after one denial.
            allGranted &= PermissionController.checkSelfPermission(getContext(), status.permissionName);
        }
        return new PermissionStatusBatch(statuses, allGranted);
    }

    private void onAllowButtonClick(View v) {
        requestPermissions();
        Analytics.trackEvent("permission_primer_allow_clicked");
    }

    /**
     * Computes the pending list before the launch and records the click for analytics under the
     * current first-launch display state.
     */
    private void requestPermissions() {
        // Persisting the flag only on a first launch lets onResume recheck after the user returns.
        if (firstLaunch) savePendingSettingsAction();
        String[] permissions = getPendingPermissions();
        PrimerAnalyticsHelper.trackAllowPermissionsClick(showingFirstLaunch, permissions);
        requestMissingPermissions(permissions);
    }

    /**
     * The callback receives every key the system answered for, granted or not, before the results
     * are interpreted.
     */
    private void onPermissionResult(@NonNull Map<String, Boolean> results) {
        if (resultCallback != null) {
            List<String> permissions = new ArrayList<>();
            permissions.addAll(results.keySet());
            resultCallback.onPermissionsRequested(permissions);
        }
        handlePermissionResult(buildPermissionResult(results));
    }

    /**
     * An empty or null array means nothing is left to ask for, so the dialog reports the current
     * state and closes without launching the request.
     */
    private void requestMissingPermissions(String[] deniedPermissions) {
        if (ObjectsUtils.isNotEmptyArray(deniedPermissions)) {
            String[] requestedPermissions = getPendingPermissions();
            PrimerAnalyticsHelper.trackPermissionShownFor(showingFirstLaunch, requestedPermissions);
            // The request uses the array passed in, while analytics logs a fresh
            // getPendingPermissions(); the two match when called from requestPermissions.
            resultLauncher.launch(deniedPermissions);
        } else {
            // The state is built before dismissal so that it is read while the fragment still has
            // a context.
            PermissionStatusBatch statusBatch = buildPermissionState();
            dismissSafely();
            if (statusListener != null) {
                statusListener.onPermissionsResult(statusBatch.statuses, statusBatch.fromSettings);
            }
        }
    }

    /**
     * apply() writes asynchronously; the in-memory preference value is visible to
     * hasPendingSettingsAction right away.
     */
    private void savePendingSettingsAction() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
        shared.edit().putBoolean("key_perm_primer_action", true).apply();
    }

    /**
     * Runs from onResume when the settings flag is set. It re-shows the primer if pending
     * permissions remain, otherwise it dismisses and reports.
     */
    private void recheckPermissions() {
        String[] missingPermissions = getPendingPermissions();
        if (missingPermissions != null && missingPermissions.length > 0) {
            // The analytics event depends on where the primer was opened from, as
            // PrimerAnalyticsHelper tracks it.
            if (!PrimerAnalyticsHelper.isShowingFromSettings()) {
                PrimerAnalyticsHelper.trackPermissionsScreenShownFor(missingPermissions);
            } else {
                PrimerAnalyticsHelper.trackOfflineSmsOrPhoneShownFor(missingPermissions);
            }
            // Here the settings prompt depends on the live -3 state, not on the stored statuses.
            showPrimer(missingPermissions, anyPermissionBlocked(missingPermissions));
        } else {
            PermissionStatusBatch statusBatch = buildPermissionState();
            dismissSafely();
            if (statusListener != null) {
                statusListener.onPermissionsResult(statusBatch.statuses, statusBatch.fromSettings);
            }
        }
    }

    private void showGoToSettingsCta() {
        allowButton.setVisibility(View.GONE);
        goToSettingsButton.setVisibility(View.VISIBLE);
        goToSettingsButton.setText(resources.getGoToSettingsCta());
    }

    /**
     * Swaps Allow for the settings button when any mandatory status was stored with state -3.
     */
    private void maybeShowGoToSettings() {
        if (hasMandatoryDenied(permissionStatuses)) showGoToSettingsCta();
    }

    /**
     * Uses the fixed "first_launch" resource entry and a built-in drawable, hides the card area,
     * and lists the bullet points.
     */
    private void showFirstLaunchContent() {
        // showPrimer clears this flag later, so analytics can tell which screen the user acted on.
        showingFirstLaunch = true;
        permissionInfoLayout.setVisibility(View.GONE);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_location_consent));
        PrimerItem primerItem = resources.getPrimerItem("first_launch");
        if (primerItem != null) {
            bindTitles(primerItem);
            showBulletPoints(primerItem.bulletMsgs);
        }
        maybeShowGoToSettings();
        PrimerAnalyticsHelper.trackWelcomeToOlaFromStatuses(permissionStatuses);
    }

    private void bindTitles(@NonNull PrimerItem item) {
        titleView.setText(item.title);
        subTitleView.setText(item.subTitle);
    }

    /**
     * Clearing the drawable first stops a stale image from showing; the remote image, if any, then
     * replaces the local resource when Glide finishes loading.
     */
    private void bindImage(@NonNull PrimerItem item) {
        imageView.setImageDrawable(null);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), item.image));
        if (ObjectsUtils.isNotEmpty(item.imageUrl))
            Glide.with(getActivity()).load(item.imageUrl).into(imageView);
    }

    private void setResultCallback(PermissionRequestCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void setStatusListener(PermissionResultListener statusListener) {
        this.statusListener = statusListener;
    }

    private void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    /**
     * Both flags start equal; only showingFirstLaunch changes later.
     */
    private void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
        this.showingFirstLaunch = firstLaunch;
    }

    private void setSelfDismissable(boolean selfDismissable) {
        this.selfDismissable = selfDismissable;
    }

    /**
     * Outside a first launch, the dialog with no pending permissions keeps its layout defaults and
     * waits for onResume to report and close.
     */
    private void showInitialContent() {
        if (firstLaunch) showFirstLaunchContent();
        else {
            String[] pending = getPendingPermissions();
            if (pending != null && pending.length > 0)
                showPrimer(pending, hasMandatoryDenied(permissionStatuses));
        }
    }

    /**
     * Replaces the first-launch bullets with the card layout for the resource chosen by
     * pickPrimerKey. The settings text and CTA appear only if asked for and the item has non-empty
     * text.
     */
    private void showPrimer(String[] permissions, boolean showGotoSettings) {
        hideBulletLayout();
        // Set before analytics calls made from here, so they are logged as non-first-launch.
        showingFirstLaunch = false;
        // A null item leaves the previous texts and images in place.
        PrimerItem primerItem = resources.getPrimerItem(pickPrimerKey(permissions));
        if (primerItem != null) {
            bindImage(primerItem);
            bindTitles(primerItem);
            showCardImages(primerItem.cardImages);
            if (showGotoSettings && ObjectsUtils.isNotEmpty(primerItem.goToSettingsText)) {
                Analytics.trackEvent("permission_primer_open_settings_screen_shown");
                showSettingsText(primerItem.goToSettingsText);
            }
        }
    }

    /**
     * Folds the three SMS permissions into SEND_SMS, drops permissions without an entry in
     * resourceMap, and removes duplicates. Exactly one survivor picks its own resource; zero or
     * several pick "group".
     */
    private String pickPrimerKey(String[] permissions) {
        List<String> pending = new ArrayList<>();
        for (String permission : permissions) {
            String key;
            // Example: RECEIVE_SMS and READ_SMS both become SEND_SMS and count once; adding CAMERA
            // with its own entry makes two keys, so the result is "group".
            switch (permission) {
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                    key = Manifest.permission.SEND_SMS;
                    break;
                default:
                    key = permission;
                    break;
            }
            if (resources.resourceMap.containsKey(key) && !pending.contains(key))
                pending.add(key);
        }
        return pending.size() == 1 ? pending.get(0) : "group";
    }

    /**
     * Returns null when no statuses were set; otherwise returns ungranted permissions that are
     * mandatory or, on a first launch, any ungranted one. Example: LOCATION mandatory and CAMERA
     * optional, both ungranted, give only LOCATION, or both on a first launch.
     */
    public String[] getPendingPermissions() {
        if (permissionStatuses != null) {
            List<String> permissions = new ArrayList<>();
            for (PermissionController.PermissionStatus permission : permissionStatuses) {
                boolean identified = PermissionController.checkPermission(permission.permissionName);
                boolean applicable = permission.mandatory || firstLaunch;
                if (!identified && applicable) permissions.add(permission.permissionName);
            }
            // Arrays.copyOf with String[].class turns the Object[] from toArray into a String[].
            return Arrays.copyOf(permissions.toArray(), permissions.size(), String[].class);
        }
        return null;
    }

    /**
     * Keeps denied names whose configured status is mandatory. Denials for permissions not in the
     * list are dropped, and an empty input gives an empty array.
     */
    public String[] getDeniedMandatoryPermissions(List<PermissionDeniedResponse> permissionResponses) {
        List<String> missingPermissions = new ArrayList<>();
        for (PermissionDeniedResponse response : permissionResponses) {
            for (PermissionController.PermissionStatus permission : permissionStatuses) {
                if (permission.permissionName.equals(response.getPermissionName()) && permission.mandatory)
                    missingPermissions.add(response.getPermissionName());
            }
        }
        return Arrays.copyOf(missingPermissions.toArray(), missingPermissions.size(), String[].class);
    }

    public void setPermissionStatuses(List<PermissionController.PermissionStatus> permissionStatuses) {
        this.permissionStatuses = permissionStatuses;
    }

    public void setResources(PrimerResources resources) {
        this.resources = resources;
    }

    /**
     * Besides showing the text, this always switches the buttons to the settings CTA.
     */
    public void showSettingsText(String content) {
        PrimerAnalyticsHelper.sendGotoSettingsScreenShownFor(showingFirstLaunch, getPendingPermissions());
        settingsInfoView.setVisibility(View.VISIBLE);
        settingsInfoView.setText(content);
        showGoToSettingsCta();
    }

    /**
     * Clearing first stops bullets from piling up when the content is shown more than once.
     */
    public void showBulletPoints(List<String> bulletMsgs) {
        bulletLayout.removeAllViews();
        bulletLayout.setVisibility(View.VISIBLE);
        addBulletPoints(bulletMsgs);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Close ignores selfDismissable and always dismisses; the settings button leaves the
        // dialog open so that onResume can re-evaluate on return.
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.go_to_set_cta:
                String[] requestedPermissions = getPendingPermissions();
                PrimerAnalyticsHelper.trackGoToSettingsClicked(showingFirstLaunch, requestedPermissions);
                // Casts the context to Activity, which holds while the fragment is attached to an
                // activity.
                PermissionController.goToSettings(((Activity) getContext()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the full-screen style in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        Bundle b = getArguments();
        if (b != null) {
            setFirstLaunch(b.getBoolean("is_first_launch"));
            setShowCloseButton(b.getBoolean("show_close_btn"));
            setSelfDismissable(b.getBoolean("self_dismissable"));
            // The unchecked cast relies on Builder.build having wrapped a list of PermissionStatus
            // under this key.
            setPermissionStatuses((List<PermissionController.PermissionStatus>)
                    Parcels.unwrap(b.getParcelable("permission_status")));
            setResources((PrimerResources) Parcels.unwrap(b.getParcelable("resources")));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass result is discarded; the view always comes from createContentView.
        super.onCreateView(inflater, container, savedInstanceState);
        return createContentView(container);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Also runs when the user returns from the system dialog or settings. If everything is
     * granted, it closes and reports; otherwise it rechecks only if a first-launch request stored
     * the settings flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        PermissionStatusBatch statusBatch = buildPermissionState();
        // The field named fromSettings holds whether all permissions are granted, as built in
        // buildPermissionState.
        if (statusBatch.fromSettings) {
            dismissSafely();
            if (statusListener != null) {
                statusListener.onPermissionsResult(statusBatch.statuses, statusBatch.fromSettings);
            }
        } else if (hasPendingSettingsAction()) {
            // When the flag is not set, the dialog stays as it is.
            recheckPermissions();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Makes the card area visible before handing it the drawable resource ids.
     */
    public void showCardImages(List<Integer> resIds) {
        permissionInfoLayout.setVisibility(View.VISIBLE);
        permissionInfoLayout.showCards(resIds);
    }
}
