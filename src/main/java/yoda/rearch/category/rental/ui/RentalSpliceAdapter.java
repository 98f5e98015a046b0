/*
 * Drives the rental category panel: a horizontal, snapping list of packages, the selected
 * package's name, and a link that opens a details overlay. createView stores the listener, view
 * model and lifecycle owner, subscribes to the view model's selected package id and package list,
 * and inflates the panel. A package tap writes its id to the selected id live data, and that
 * observer redraws the list through showPackages and asks the view model to update the category
 * for the package. Clicks on the details link and on the overlay's done button both land in
 * onClick, which routes them by view id.
 */
package yoda.rearch.category.rental.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import daltetia.helper.GravitySnapHelper;
import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;

import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.rental.PackageAdapter;
import yoda.rearch.core.rideservice.discovery.rental.analytics.RentalAnalytics;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.PackageViewDetails;
import yoda.utils.ObjectsUtils;

public class RentalSpliceAdapter extends BaseCategorySpliceAdapter implements PackageAdapter.PackageListener, View.OnClickListener {
    private View rootView;

    private RecyclerView packageRecycler;
    private PackageAdapter packageAdapter;
    private LinearLayoutManager layoutManager;
    private AppCompatTextView packageNameText;
    private AppCompatTextView packageSubText;
    private AppCompatTextView viewDetailsText;


    private SpliceListener spliceListener;
    private RentalCategoryViewModel viewModel;
    private LifecycleOwner lifecycleOwner;

    /**
     * True until the first scrollToPackage call, which jumps instead of animating.
     */
    private boolean firstLoad = true;

    private void setViewModel(CategoryBaseViewModel baseViewModel) {
        // Throws ClassCastException unless the category supplies a RentalCategoryViewModel.
        viewModel = (RentalCategoryViewModel) baseViewModel;
    }

    private void updateSelectedPackage(String packageId) {
        // Redraws from the current package list so the new selection is highlighted and named
        // before the view model reacts to the change.
        showPackages(viewModel.getPackagesLiveData().getValue());
        viewModel.updateCategoryForPackage(packageId);
    }

    private void showPackages(ArrayList<PackageMetaData> packages) {
        // An empty or null list hides the whole panel.
        if (ObjectsUtils.isNotEmptyList(packages)) {
            String resolvedPackage = viewModel.resolvePackageId();
            if (ObjectsUtils.isNotEmpty(resolvedPackage)) {
                packageAdapter.setSelectedId(resolvedPackage);

                PackageMetaData metaData = viewModel.findPackageById(resolvedPackage, packages);
                if (metaData != null) {
                    StringBuilder sb = new StringBuilder();
                    // The package type is a one-shot prefix: it is read and then cleared to null,
                    // so only the next redraw shows it. With type T and package text X the label
                    // reads "T X package", and after that "X package".
                    if (viewModel.getPackageTypeLiveData().getValue() != null) {
                        sb.append(viewModel.getPackageTypeLiveData().getValue()).append(" ");
                        viewModel.getPackageTypeLiveData().setValue(null);
                    }
                    sb.append(metaData.getPackageText()).append(" package");
                    packageNameText.setText(sb.toString());

                    PackageViewDetails vd = metaData.getPackageViewDetails();
                    // The details link is shown only when the package has valid view details to
                    // display.
                    if (vd != null && vd.isValid()) {
                        viewDetailsText.setVisibility(View.VISIBLE);
                    } else {
                        viewDetailsText.setVisibility(View.GONE);
                    }
                }
            }
            packageAdapter.setPackages(packages);

            // Posted so that the scroll runs after the recycler has laid out the new list.
            packageRecycler.post(() -> scrollToPackage(resolvedPackage));

            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }

    }

    private void initViews(View v) {
        packageNameText = v.findViewById(R.id.txt_package_name);
        packageSubText = v.findViewById(R.id.txt_package_sub_text);

        viewDetailsText = v.findViewById(R.id.txt_viewdetails);
        viewDetailsText.setOnClickListener(this);

        packageRecycler = v.findViewById(R.id.recycler_select_package);
        layoutManager = new LinearLayoutManager(packageRecycler.getContext(), RecyclerView.HORIZONTAL, false);
        packageRecycler.setLayoutManager(layoutManager);
        packageAdapter = new PackageAdapter(this);
        packageRecycler.setAdapter(packageAdapter);

        // Snaps cards to the start edge; the snap callback does nothing.
        new GravitySnapHelper(Gravity.START, true, RentalSpliceAdapter::ignoreIndex).attachToRecyclerView(packageRecycler);

        AccessibilityKt.setAppCompatTextViewHeading(packageNameText);
    }

    private static void ignoreIndex(int i) {
        // No action on snap.
    }

    private void scrollToPackage(String resolvedPackage) {

        // On the first call the list jumps without animation and places the package dk_margin_70
        // pixels in from the start edge; later selections scroll smoothly.
        if (firstLoad && packageRecycler.getContext() != null) {
            layoutManager.scrollToPositionWithOffset(viewModel.indexOfPackage(resolvedPackage), packageRecycler.getContext().getResources().getDimensionPixelOffset(R.dimen.dk_margin_70));
            firstLoad = false;
        } else {
            packageRecycler.smoothScrollToPosition(viewModel.indexOfPackage(resolvedPackage));
        }
    }

    private void observeViewModel() {
        // Both observers are bound to lifecycleOwner, so they stop receiving updates once it is
        // destroyed.
        viewModel.getSelectedPackageIdLiveData().observe(lifecycleOwner, this::updateSelectedPackage);
        viewModel.getPackagesLiveData().observe(lifecycleOwner, this::showPackages);
    }

    private void showPackageDetails() {
        if (spliceListener != null) {
            // A new overlay is built on each click, with this adapter as its listener, so its done
            // button comes back to onClick.
            PackageDetailsView detailsView = new PackageDetailsView(viewDetailsText.getContext(), RentalSpliceAdapter.this);
            // getRentalsRequestData supplies the PackageViewDetails that the overlay binds.
            detailsView.bind(viewModel.getRentalsRequestData());
            spliceListener.showOverlay(detailsView.getView(), false, null);
            RentalAnalytics.trackViewDetailsClicked();
        }
    }

    private String getCurrentCityName() {
        // Null when the booking repository has no details yet; used only as the city for
        // analytics.
        return BookingRepository.getInstance().getDetailsLive().getValue() != null ? BookingRepository.getInstance().getDetailsLive().getValue().getCurrentCity() : null;
    }

    @Override
    public void onPackageClicked(String packageId, int position) {
        // Setting the id triggers updateSelectedPackage through the observer registered in
        // observeViewModel.
        viewModel.getSelectedPackageIdLiveData().setValue(packageId);
        RentalAnalytics.trackRentalPackageSelected(packageId, false, false, position, getCurrentCityName());
    }

    @Override
    public View createView(Context ctx, SpliceListener spliceListener, CategoryBaseViewModel viewModel,
                           RideServiceViewModel rideServiceViewModel, LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.spliceListener = spliceListener;

        setViewModel(viewModel);
        observeViewModel();


        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.category_rental_view, null, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void clearContent() {
        // Only the selected id observers are removed; the package list observer stays bound to the
        // lifecycle owner.
        viewModel.getSelectedPackageIdLiveData().removeObservers(lifecycleOwner);
    }

    @Override
    public void setSpliceHeight(int height) {
        // The cast needs the name text to sit directly in a ConstraintLayout. The passed height
        // becomes its right margin, reserving that much space beside it.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) packageNameText.getLayoutParams();
        lp.rightMargin = height;
        packageNameText.setLayoutParams(lp);
    }

    @Override
    public void onSpecialPackageClicked(String titleText, String type, int position) {
        // Only tracked: a special package does not change the selected package id.
        RentalAnalytics.trackRentalPackageSelected(titleText, true, false, position, getCurrentCityName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                if (spliceListener != null) {
                    // The done button in the details overlay asks the host to close it.
                    spliceListener.onCloseRequested();
                }
                break;
            case R.id.txt_viewdetails:
                showPackageDetails();
                break;
        }
    }
}
