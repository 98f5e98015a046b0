/*
 * Shows rental packages in a bottom sheet as a horizontal list, and lets the user switch the ride
 * flow to rentals. onCreate gets the view models, reads the configuration and builds a second
 * BottomSheetDialog for package details. onViewCreated binds the views, starts a fetch and
 * observes the rentals LiveData. A valid response goes through onPackageMetadataChanged into
 * showPackages, which swaps the shimmer for the list and preselects the first package. The views
 * must be bound before setLoading or showPackages run, because both dereference shimmerLoader,
 * recyclerView and adapter.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import java.util.ArrayList;

import yoda.rearch.category.rental.ui.PackageDetailsView;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.rental.analytics.RentalAnalytics;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.ClickListener;

public class RentalBottomDialogFragment extends BottomSheetDialogFragment implements PackageAdapter.PackageListener, View.OnClickListener {
    private PackageAdapter adapter;
    private ConfigurationResponse configuration;
    /**
     * Separate from the fragment's own dialog; it hosts the package details view and is created in
     * onCreate.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Scoped to the activity, so it is shared with other fragments of that activity; it supplies
     * the pickup location and the selected-service LiveData.
     */
    private RideServiceViewModel mainViewModel;
    private ShimmerFrameLayout shimmerLoader;
    private RecyclerView recyclerView;
    private RentalsViewModel viewModel;

    private void initViewModels() {
        mainViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        // The activity-scoped model must be fetched first, because the factory takes it and its
        // fare repository. The resulting RentalsViewModel is scoped to this fragment.
        this.viewModel = ViewModelProviders.of(this, new RentalsDiscoveryFragment.RentalsViewModelFactory(this.mainViewModel, this.mainViewModel.getFareRepo())).get(RentalsViewModel.class);
    }

    /**
     * A non-empty list hides the loader, preselects the first package and shows the list. A null
     * or empty list keeps the shimmer running and clears the adapter. For example, with packages
     * [p1, p2], "p1" is set as selected in both the view model and the adapter before the list is
     * bound.
     */
    private void showPackages(ArrayList<PackageMetaData> packages) {
        if (ObjectsUtils.isNotEmptyList(packages)) {
            setLoading(false);
            // The selection is stored before setPackages and notifyDataSetChanged, so the redraw
            // already shows the first package as chosen. A first package with an empty id leaves
            // the selection unchanged.
            if (ObjectsUtils.isNotEmpty(packages.get(0).getPackageId())) {
                selectPackage(packages.get(0).getPackageId());
            }
            this.adapter.setPackages(packages);
            this.adapter.notifyDataSetChanged();
            return;
        }
        setLoading(true);
        this.adapter.setPackages(new ArrayList<>());
        this.adapter.notifyDataSetChanged();
    }

    private void onPackageMetadataChanged(RentalsResponse response) {
        // Null or invalid responses are ignored, so the loader started by loadPackages keeps
        // showing.
        if (response != null && response.isValid()) {
            showPackages(response.getPackageMetadata());
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            this.shimmerLoader.startShimmer();
        } else {
            this.shimmerLoader.stopShimmer();
        }
        // The loader and the list are never shown together.
        this.shimmerLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Closes only the details dialog, not this fragment.
     */
    private void dismissBottomSheet() {
        if (this.bottomSheetDialog.isShowing()) {
            this.bottomSheetDialog.dismiss();
        }
    }

    private void onRentalClicked(View view) {
        RentalAnalytics.trackDailyPanelToRentalsSwitchClick();
        // The fragment is dismissed first. Then "rental" is published as the selected service, and
        // navigation runs with a matching service_id bundle.
        dismiss();
        mainViewModel.getSelectedServiceLive().setValue("rental");
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "rental");
        ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class).getNavigationPresenter().navigate(NavDestination.CATEGORY_FROM_RENTAL_DIALOG, bundle);
    }

    private void loadPackages() {
        setLoading(true);
        // The pickup location and booking id are read once from the current LiveData values. Later
        // changes to them do not trigger a new fetch.
        this.viewModel.fetchPackages((LocationData) this.mainViewModel.getPickupMediatorLive().getValue(), (String) BookingRepository.getInstance().getBookingIdLive().getValue());
    }

    private void selectPackage(String packageId) {
        this.viewModel.setSelectedPackageId(packageId);
        this.adapter.setSelectedId(packageId);
    }

    /**
     * A null view shows nothing. When nonCancellable is true, the dialog cannot be cancelled by the back key or
     * by an outside touch.
     */
    private void showDialog(View view, boolean nonCancellable, DialogInterface.OnDismissListener onDismissListener) {
        if (view != null) {
            // A View can have only one parent, and Android throws when you add a view that already
            // has one. Detaching it first lets the same view become the dialog content again.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.bottomSheetDialog.setOnDismissListener(onDismissListener);
            this.bottomSheetDialog.setContentView(view);
            this.bottomSheetDialog.setCanceledOnTouchOutside(!nonCancellable);
            this.bottomSheetDialog.setCancelable(!nonCancellable);
            this.bottomSheetDialog.show();
        }
    }

    private void showDetails() {
        // Builds a new details view on every call and binds it to the view model's current rentals
        // request. It then shows the view in the separate dialog as cancellable, with no dismiss
        // listener. btn_done clicks that reach onClick close this dialog.
        PackageDetailsView detailsView = new PackageDetailsView(getContext(), this);
        detailsView.bind(this.viewModel.getRentalsRequest());
        showBottomSheet(detailsView.getView(), false, null);
        RentalAnalytics.trackViewDetailsClicked();
    }

    @Override
    public void onPackageClicked(String packageId, int position) {
        // Empty ids are ignored. Otherwise the view model and adapter selections are updated
        // together, so both stay in step.
        if (ObjectsUtils.isNotEmpty(packageId)) {
            this.viewModel.setSelectedPackageId(packageId);
            this.adapter.setSelectedId(packageId);
        }
    }

    /**
     * The flag goes straight to showDialog as nonCancellable, so passing true makes the sheet non-cancellable.
     * The content view is expanded after the dialog is shown.
     */
    public void showBottomSheet(View contentView, boolean nonCancellable, DialogInterface.OnDismissListener dismissListener) {
        showDialog(contentView, nonCancellable, dismissListener);
        PaymentUtils.expandBottomSheet(contentView);
    }

    @Override
    public void onSpecialPackageClicked(String id, String title, int position) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // btn_done closes the details dialog, txt_viewdetails opens it, and any other id does
        // nothing.
        if (id != com.lorvinor.customer.R.id.btn_done) {
            if (id == com.lorvinor.customer.R.id.txt_viewdetails) {
                showDetails();
            }
        } else {
            dismissBottomSheet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the bottom-sheet theme.
        setStyle(0, com.lorvinor.customer.R.style.bottomSheetDialogStyle);
        initViewModels();
        // This is a snapshot taken at creation, and onViewCreated uses it to set the title and
        // button texts.
        this.configuration = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        this.bottomSheetDialog = new BottomSheetDialog(getActivity(), com.lorvinor.customer.R.style.bottomSheetDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.lorvinor.customer.R.layout.rental_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView dialogTitle = (AppCompatTextView) view.findViewById(com.razorpay.R.id.title);
        ((AppCompatTextView) view.findViewById(com.lorvinor.customer.R.id.txt_viewdetails)).setOnClickListener(this);
        this.recyclerView = (RecyclerView) view.findViewById(com.lorvinor.customer.R.id.recycler_select_package);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so packages scroll
        // sideways.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), 0, false));
        this.shimmerLoader = (ShimmerFrameLayout) view.findViewById(com.lorvinor.customer.R.id.shimmer_loader);
        this.adapter = new PackageAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        TextView tvDone = (AppCompatTextView) view.findViewById(com.lorvinor.customer.R.id.button_cta);
        // The texts are replaced only when the configuration and its rental texts block both
        // exist; otherwise the layout's own texts remain.
        if (!(this.configuration == null || this.configuration.getRentalTextsBlock() == null)) {
            dialogTitle.setText(this.configuration.getRentalTextsBlock().titletext);
            tvDone.setText(this.configuration.getRentalTextsBlock().ctaText);
        }
        tvDone.setOnClickListener((ClickListener) clickedView -> onRentalClicked(clickedView));
        // The fetch starts, and the shimmer shows, before observing. If the LiveData already holds
        // a value, observe delivers it at once, and showPackages then replaces the loader.
        loadPackages();
        this.viewModel.getRentals().observe(this, response -> onPackageMetadataChanged(response));
    }
}
