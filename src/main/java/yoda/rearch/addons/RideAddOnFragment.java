/*
 * Shows the insurance or donation add-on packages for a ride and sends the user's switch changes
 * to the server. onCreate picks the type and its data from the "add_on_type" argument and starts
 * observing the view model. onCreateView then builds the views and the list from that data, so the
 * argument must be read first. A toggle shows a loader, remembers the row and submits consent.
 * Success hides the loader and writes the data back to the profile; failure flips the row back and
 * shows an error sheet. While the loader is visible, back presses do nothing.
 */
package yoda.rearch.addons;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.ui.BackPressListener;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.models.Insets;
import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class RideAddOnFragment extends Fragment implements BackPressListener, AddOnsAdapter.AddOnSelectionListener, DebounceClickListener {

    /**
     * Its packages list is the one the adapter edits in place, so it already carries the new
     * switch states when onConsentUpdated writes it back to the profile.
     */
    private InsuranceAddOnData addOnData;
    /**
     * Stays empty unless the argument is insurance or donation, in which case it is stored in
     * lower case whatever case the argument used.
     */
    private String addOnType = "";
    private AddOnsAdapter adapter;
    private View backButton, imageView, loaderView;
    private AppCompatTextView headerText, noteText, subHeaderText;
    /**
     * Row of the most recent toggle, the one showError reverts.
     */
    private int selectedPosition;
    /**
     * Set while this instance waits for a consent answer, so an error kept from an earlier
     * instance is not applied to a row here.
     */
    private boolean consentPending;
    private RecyclerView addOnsList;
    private Insets insets = new Insets(0, 0, 0, 0);
    private AddOnsViewModel viewModel;
    private BottomSheetMessageDialog dialog;

    /**
     * The response itself is not read; success only means the local flags can be saved to the
     * profile as they are.
     */
    private void onConsentUpdated(UpdateConsentResponse result) {
        loaderView.setVisibility(View.GONE);
        if (addOnData != null) {
            if ("insurance".equalsIgnoreCase(addOnType)) {
                viewModel.setInsuranceAddOnData(addOnData);
            } else if ("donation".equalsIgnoreCase(addOnType)) {
                viewModel.setDonationAddOnData(addOnData);
            }
        }
    }

    private String resolveTitle() {
        // Prefers the data's own title, then a type-specific string, and gives an empty title for
        // an unknown type.
        return addOnData != null && ObjectsUtils.isNotEmpty(addOnData.title) ? addOnData.title : "insurance".equalsIgnoreCase(addOnType) ? getString(R.string.insurance_profile_title) : "donation".equalsIgnoreCase(addOnType) ? getString(R.string.donation_profile_title) : "";
    }

    private void initViews(View view) {
        dialog = new BottomSheetMessageDialog(getContext());
        headerText = view.findViewById(R.id.addons_header);
        imageView = view.findViewById(R.id.addons_image);
        backButton = view.findViewById(R.id.addons_back);
        // The fragment is its own DebounceClickListener, so back button clicks arrive in
        // deBounceOnClick.
        backButton.setOnClickListener(this);
        subHeaderText = view.findViewById(R.id.addons_sub_header);
        noteText = view.findViewById(R.id.addons_note);
        loaderView = view.findViewById(R.id.concent_update_loader);
        addOnsList = (RecyclerView) view.findViewById(R.id.addons_list);
        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        progressBar.setIndeterminateDrawable(new BouncingDotsDrawable(getResources().getDimensionPixelSize(R.dimen.margin_3),
                getResources().getColor(R.color.dk_black_43)));
        // Relies on addOnData and addOnType, which onCreate sets before the view is created.
        bindContent();
    }

    private void onFailureDismissed() {
        popFragment();
    }

    private void observeViewModel() {
        viewModel.getInsuranceResult().observe(this, updateConsentResponse -> onConsentUpdated(updateConsentResponse));

        viewModel.getErrorResult().observe(this, httpsErrorCodes -> {
            // Cleared before handling, so one failure gives one revert and one dialog even if the
            // value is delivered again.
            if (consentPending) {
                consentPending = false;
                RideAddOnFragment.this.showError(httpsErrorCodes);
            }
        });
    }

    private void showError(HttpsErrorCodes errorCodes) {
        // revert the switch the user just toggled
        if (adapter != null) {
            adapter.togglePackage(selectedPosition);
        }
        loaderView.setVisibility(View.GONE);
        // Falls back to the generic text and failure title when the server gave none, as with the
        // empty HttpsErrorCodes the view model substitutes.
        String msg = ObjectsUtils.isNotEmpty(errorCodes.getText()) ? errorCodes.getText() : getString(R.string.generic_failure_desc);
        showDialog(ObjectsUtils.isNotEmpty(errorCodes.getHeader()) ? errorCodes.getHeader() : getString(com.razorpay.R.string.failure), msg, R.drawable.icr_failure_dialog_image_shadow, null);
    }

    /**
     * Returns true when the back press is consumed, including the loader case where nothing is
     * popped; returns false only when there is no fragment manager.
     */
    private boolean popFragment() {
        // block back navigation while a consent update is in progress
        if (loaderView.getVisibility() == View.VISIBLE) return true;
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    private void bindContent() {
        if (addOnData != null) {
            headerText.setText(resolveTitle());
            noteText.setText(addOnData.note);
            // With a null or empty package list, the list is hidden and no adapter is made, which
            // is why showError checks adapter for null.
            if (addOnData.packages != null && addOnData.packages.size() > 0) {

                addOnsList.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                adapter = new AddOnsAdapter(getContext(), addOnData.packages, this, addOnType);
                addOnsList.setLayoutManager(manager);
                addOnsList.setAdapter(adapter);
            } else {
                addOnsList.setVisibility(View.GONE);
            }
        }
    }

    private void showDialog(String title, String subTitle, int drawableId, BottomSheetMessageDialog.OnCloseListener listener) {
        // may be called from onCreate, before the views are set up
        if (dialog == null) {
            dialog = new BottomSheetMessageDialog(getContext());
        }
        // Dismisses any sheet already showing, so only one message is up at a time.
        dialog.dismissDialog();
        dialog.setCloseListener(listener);
        dialog.showOkMessageWithImage(title, subTitle, drawableId);
    }

    @Override
    public void onPackageToggled(long packageId, boolean toggled, int position) {
        // The row and flag are set before submitting, so the reply's handlers find them ready.
        selectedPosition = position;
        consentPending = true;
        loaderView.setVisibility(View.VISIBLE);
        viewModel.submitAddOnConsent(packageId, toggled);
    }

    @Override
    public void deBounceOnClick(View view) {
        int id = view.getId();
        if (id == R.id.addons_back) {
            popFragment();
        }
    }

    @Override
    public boolean onBackPressed() {
        return popFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom factory builds the view model through its no-argument constructor. The provider
        // keeps it for this fragment, so it and its LiveData values can outlive a recreated
        // fragment instance.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new AddOnsViewModel();
            }
        }).get(AddOnsViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String type = bundle.getString("add_on_type");
            // A missing or empty type shows a failure sheet whose close pops the fragment;
            // addOnData then stays null, so bindContent fills in nothing.
            if (TextUtils.isEmpty(type)) {
                showDialog(getString(com.razorpay.R.string.failure), getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow,
                        () -> RideAddOnFragment.this.onFailureDismissed());
            } else {
                if ("insurance".equalsIgnoreCase(type)) {
                    addOnType = "insurance";
                    addOnData = viewModel.getInsuranceAddOnData();
                } else if ("donation".equalsIgnoreCase(type)) {
                    addOnType = "donation";
                    addOnData = viewModel.getDonationAddOnData();
                }
            }
        }
        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_add_ons, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) headerText.getLayoutParams()).topMargin += insets.top;
        ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).topMargin += insets.top;
    }
}
