/*
 * Shows an insurance add-on screen built from the user profile held in BookingRepository: a title,
 * a subtitle, an icon and a vertical list of packages drawn by PreferenceAdapter. Toggling a
 * package calls onToggle, which posts the package id and the new consent to the add-on service and
 * routes the reply through the shared consentCallback. A success stores the add-on data on the
 * profile and tracks the switch. A failure, while the fragment is attached, flips the row back and
 * shows a bottom-sheet error. Views are bound in onCreateView before loadUserData runs in
 * onViewCreated, and onResume binds the data again unless skipNextResume is set.
 */
package yoda.rearch.core.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.UserProfileAnalytics;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.insurance.http.AddOnApi;
import com.lorvinor.customer.insurance.utils.PreferenceAdapter;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.ui.BackPressListener;

import java.util.HashMap;
import java.util.Map;

import yoda.extensions.FragmentExtensionsKt;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.models.Insets;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class AddOnInsuranceFragment extends BaseFragment
        implements DebounceClickListener, BackPressListener, PreferenceAdapter.ToggleListener {

    public static final String TAG = "AddOnInsuranceFragment";

    private DataManager dataManager;
    private UserProfile userProfile;
    private UserProfileAnalytics analyticsTracker;
    private AddOnApi insuranceHttpClient;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private RecyclerView packagesRecyclerView;
    private PreferenceAdapter packagesAdapter;

    private InsuranceAddOnData addOnData;

    /**
     * packageId, consentGiven and selectedPackageIndex hold the values of the toggle whose reply
     * is being handled, because consentCallback reads these fields instead of taking parameters.
     */
    public long packageId;
    /**
     * When true, the next onResume clears the flag and skips rebinding; the flag starts out false.
     */
    private boolean skipNextResume;
    /**
     * Set to "insurance" by loadUserData and compared case-insensitively, both to pick the title
     * fallback and to decide whether a success is stored on the profile.
     */
    public String source;
    private boolean consentGiven;
    private int selectedPackageIndex;
    private BottomSheetMessageDialog feedbackDialog;

    /**
     * One callback serves every consent update. It reads packageId, consentGiven and
     * selectedPackageIndex when the reply arrives, and each request sets them back to its own
     * toggle's values first, so every reply uses the values of the toggle that sent it.
     */
    private ResponseListener<UpdateConsentResponse, HttpsErrorCodes> consentCallback = new ResponseListener<UpdateConsentResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorResponse) {

            // While the fragment is being removed this returns without touching the views, and the
            // rest runs only when the fragment is still attached, since it needs getContext() and
            // the view-bound adapter.
            if (isRemoving()) {
                return;
            }

            if (FragmentExtensionsKt.isFragmentAttached(AddOnInsuranceFragment.this)) {

                if ("insurance".equalsIgnoreCase(source) && analyticsTracker != null) {
                    // Tracks the negated consent, which is the state the switch returns to: a user
                    // who turns a package on (consentGiven true) and whose update fails is
                    // recorded as false.
                    analyticsTracker.trackToggleSwitched(!consentGiven, source, packageId);
                }

                // Switch the toggled package back since the update failed
                if (packagesAdapter != null) {
                    packagesAdapter.toggleItem(selectedPackageIndex);
                }

                // A server error body supplies its own header and text; a failure without one
                // falls back to a fixed header and the generic failure string.
                if (errorResponse != null) {
                    showDialog(errorResponse.getHeader(), errorResponse.getText(), R.drawable.icr_failure_dialog_image_shadow);
                } else {
                    showDialog("Failure!", getContext().getResources().getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow);

                }
            }
        }

        @Override
        public void onSuccess(UpdateConsentResponse response) {
            // Unlike onFailure, this runs with no removal or attach check. It stores addOnData on
            // the profile only for the insurance source, but sends the analytics event for any
            // source.
            if ("insurance".equalsIgnoreCase(source)) {
                userProfile.setInsuranceAddOnData(addOnData);
            }
            if (analyticsTracker != null) {
                analyticsTracker.trackToggleSwitched(consentGiven, source, packageId);
            }
        }
    };

    public AddOnInsuranceFragment() {
        insets = new Insets(0, 0, 0, 0);
    }

    /**
     * Missing values here and in the two getters below fall back to an empty string, so setText
     * and Glide always get a non-null argument.
     */
    private String getImageUrl() {
        return ObjectsUtils.isNotEmpty(addOnData.image_url) ? addOnData.image_url : "";
        }

    private String getSubtitleText() {
        return ObjectsUtils.isNotEmpty(addOnData.sub_title) ? addOnData.sub_title : "";
    }

    private String getTitleText() {
        // Requires source to be non-null, which holds because loadUserData sets it before
        // bindAddOnData calls this. With no server title, the insurance source shows the
        // insurance_profile_title string and any other source shows nothing.
        return ObjectsUtils.isNotEmpty(addOnData.title) ? addOnData.title : source.equalsIgnoreCase("insurance")?getString(R.string.insurance_profile_title):"";
    }

    private void loadUserData() {
        // The repository's current state is cast to UserProfile. The tracker and addOnData are
        // filled only when that profile has a non-empty user id; otherwise addOnData stays null
        // and bindAddOnData draws nothing.
        userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();

        if (userProfile != null && ObjectsUtils.isNotEmpty(userProfile.getUserId())) {
            analyticsTracker = new UserProfileAnalytics(userProfile.getUserId());
            addOnData = userProfile.getInsuranceAddOnData();
        }
        source = "insurance";
        bindAddOnData();
    }

    /**
     * Must run before loadUserData, because bindAddOnData writes to these views; onCreateView
     * calls it right after inflating.
     */
    private void bindViews(View v) {
        dataManager = DataManager.getInstance(getContext());
        View toolbarView = v.findViewById(R.id.new_insurance_toolbar);
        View backBtn = toolbarView.findViewById(R.id.insurance_back);
        feedbackDialog = new BottomSheetMessageDialog(requireContext());
        iconView = toolbarView.findViewById(R.id.new_insurance_image);
        titleView = v.findViewById(R.id.new_insurance_text);
        subtitleView = toolbarView.findViewById(R.id.new_insurance_sub_text);
        packagesRecyclerView = v.findViewById(R.id.new_preferences_recycler_view);
        backBtn.setOnClickListener(this::deBounceOnClick);
    }



    public static AddOnInsuranceFragment newInstance(Insets insets) {
        Bundle arguments = new Bundle();
        AddOnInsuranceFragment fragment = new AddOnInsuranceFragment();
        // Insets are set on the field rather than in the argument bundle, which stays empty.
        fragment.insets = insets;
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return navigateBack();
    }

    /**
     * Pops the back stack when a fragment manager exists and returns true to mark the back press
     * as handled; otherwise it returns false so the caller can handle it.
     */
    private boolean navigateBack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Does nothing while addOnData is null. Each call builds a new adapter from
     * addOnData.packages, so a rebind redraws the list from that data, and a null or empty package
     * list hides the list instead.
     */
    private void bindAddOnData() {
        if (addOnData != null) {
            titleView.setText(getTitleText());
            subtitleView.setText(getSubtitleText());
            Glide.with(this)
                    .load(getImageUrl())
                    .into(iconView);
            if (addOnData.packages != null && addOnData.packages.size() > 0) {
                packagesRecyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                // Passing the fragment as the toggle listener means flipping a row calls onToggle
                // with that package's id, new state and position.
                packagesAdapter = new PreferenceAdapter(getContext(), addOnData.packages, this, analyticsTracker, source);
                packagesRecyclerView.setLayoutManager(manager);
                packagesRecyclerView.setAdapter(packagesAdapter);
            } else {
                packagesRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_ride_new_insurance_profile, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs just after onViewCreated has already bound the data, so with
        // the flag false the screen is bound twice.
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            bindAddOnData();
        }
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.insurance_back:
                navigateBack();
                break;
        }
    }

    private void showDialog(String header, String content, @DrawableRes int imageId) {
        // Dismissing first keeps repeated failures from stacking sheets, and the same dialog
        // instance is shown again.
        feedbackDialog.dismissDialog();
        feedbackDialog.showOkMessageWithImage(header, content, imageId);
    }


    @Override
    public void onToggle(long packageId, boolean toggleState, int index) {
        // The service is fetched lazily on the first toggle from the dataManager that bindViews
        // set.
        if (insuranceHttpClient == null) {
            insuranceHttpClient = dataManager.getService(AddOnApi.class);
        }
        // A second toggle can overwrite these fields before the first reply returns, so both reply
        // handlers reset them from the captured parameters. For example, toggles at index 0 then 2
        // leave 2 in the field, but the first reply restores 0, so its failure reverts row 0.
        this.packageId = packageId;
        selectedPackageIndex = index;
        consentGiven = toggleState;
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", toggleState);
        insuranceHttpClient.updateConsent(params).enqueue("v1/add_on/update_consent", new ResponseListener<UpdateConsentResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorResponse) {
                AddOnInsuranceFragment.this.packageId = packageId;
                consentGiven = toggleState;
                selectedPackageIndex = index;
                consentCallback.onFailure(throwable, errorResponse);
            }

            @Override
            public void onSuccess(UpdateConsentResponse response) {
                AddOnInsuranceFragment.this.packageId = packageId;
                consentGiven = toggleState;
                selectedPackageIndex = index;
                consentCallback.onSuccess(response);
            }
        });
    }
}
