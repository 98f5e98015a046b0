/*
 * Shows the user's rides as a paged list fed by a MyRidesViewModel, and opens a details screen
 * when a ride card is tapped. onCreateView builds the views, subscribes to the ViewModel's rides,
 * error and loading values, sets page 1 and starts a fetch. Each rides event goes to showRides,
 * which fills or refreshes the adapter and advances the page number when the response says another
 * page exists. A scroll listener asks for the next page at the list's end, and onResume restarts
 * from page 1 when the ViewModel's canCancel value is true. The navigation icon and the book-ride
 * button behave differently under NewMainActivity and MainActivity.
 */
package yoda.rearch.myrides.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.BillingDetailsActivity;
import com.lorvinor.customer.ui.MainActivity;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.BookingDetailsModel;
import yoda.rearch.models.myrides.CarDetailsModel;
import yoda.rearch.models.myrides.MyRidesListModel;
import yoda.rearch.models.myrides.RideDetailsModel;
import yoda.rearch.myrides.MyRidesAnalyticsHelper;
import yoda.rearch.myrides.RideCardListener;
import yoda.rearch.myrides.viewmodel.MyRidesViewModel;
import yoda.rearch.myrides.viewmodel.MyRidesViewModelFactory;
import yoda.rearch.ridehistory.RideBillingUtils;
import yoda.utils.StringUtils;
import yoda.analytics.AnalyticsTracker;

/**
 * Acts as its own click listener for the book-ride button and as the RideCardListener handed to
 * every adapter it creates, so card taps arrive in onItemClick.
 */
public class MyRidesFragment extends Fragment implements View.OnClickListener, RideCardListener {

    private RecyclerView recyclerView;

    private RelativeLayout emptyStateLayout;

    private ProgressBar progressBar;

    private Toolbar toolbar;
    private MyRidesViewModel viewModel;
    /**
     * Index of the last tapped card. It is set before validation in onItemClick, so it holds the
     * tapped index even when the tap is rejected.
     */
    private int rideIndex;
    /**
     * Replaced by initAdapter on every first-page response; updateAdapter reuses whichever
     * instance is current.
     */
    private MyRidesAdapter adapter;
    /**
     * Holds the most recent dialog from showDialog so that its OK button can dismiss it.
     */
    private AlertDialog dialog;

    private void setupScrollListener() {
        // Fetches more only when three conditions hold at once: the list cannot scroll further
        // down, the ViewModel's emptyState value is TRUE (showRides stores the response's
        // next-page flag there), and loading is null or false. For example, reaching the bottom
        // while a fetch is running does nothing; once loading turns false, a later scroll event
        // triggers the fetch.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Load more on scroll down
                if (!recyclerView.canScrollVertically(1) && Boolean.TRUE.equals(viewModel.getEmptyState().getValue())
                        && (!StringUtils.isNotNull(viewModel.getLoading().getValue()) || !viewModel.getLoading().getValue()))

                    viewModel.fetchRides();
            }
        });
    }

    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
    }

    /**
     * Called for any error value. The empty layout replaces the list only while the page number is
     * below 2, so an error after a later page has been counted leaves the rides already shown in
     * place.
     */
    private void showEmptyState() {
        hideProgress();
        if (viewModel.getPageNumber() < 2) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.myrides_recyclerView);
        emptyStateLayout = (RelativeLayout) rootView.findViewById(R.id.my_rides_default_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.my_rides_progress);
        rootView.findViewById(R.id.button_book_ride).setOnClickListener(this);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Captured once here, so the navigation handler acts on the activity the fragment was
        // attached to when these views were built.
        final Activity activity = getActivity();
        toolbar.setNavigationOnClickListener(view -> {
            if (activity instanceof NewMainActivity) {
                activity.onBackPressed();
            } else if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMenu();
            }
        });

        if (activity instanceof NewMainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
        } else if (activity instanceof MainActivity) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupScrollListener();
        // This adapter is never attached to the list. initAdapter swaps in a fresh, attached one
        // on the first page; until then this one keeps adapter non-null.
        adapter = new MyRidesAdapter(getActivity(), this);
    }

    private void showDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        // Without cancel, the dialog closes only through its OK button.
        dialog.setCancelable(false);
        TextView headerText = dialogView.findViewById(R.id.item_header);
        headerText.setText(header);
        TextView messageText = dialogView.findViewById(R.id.item_message);
        messageText.setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    @Override
    public void onItemClick(int idx) {
        // The tap is dropped when the index is -1, or when the response, its rides, the list, the
        // ride at that index, or any of that ride's car, booking and ride parts is null. In those
        // cases no screen opens.
        rideIndex = idx;
        MyRidesListModel response = StringUtils.isNotNull(viewModel.getRides().getValue()) ? viewModel.getRides().getValue().peekContent() : null;
        if (idx == -1 || !(StringUtils.isNotNull(response) && StringUtils.isNotNull(response.getRides())
                && StringUtils.isNotNull(response.getRides().getAllRides()) && StringUtils.isNotNull(response.getRides().getAllRides().get(rideIndex))
                && StringUtils.isNotNull(response.getRides().getAllRides().get(rideIndex).getCarDetails()) && StringUtils.isNotNull(response.getRides().getAllRides().get(rideIndex).getBookingDetails())
                && StringUtils.isNotNull(response.getRides().getAllRides().get(rideIndex).getRideDetails()))) return;

        MyRidesAnalyticsHelper.trackRideCardClick(response.getRides().getAllRides(), rideIndex);
        final AllRidesModel rideItem = response.getRides().getAllRides().get(idx);
        CarDetailsModel carObj = rideItem.getCarDetails();
        BookingDetailsModel bookObj = rideItem.getBookingDetails();
        RideDetailsModel rideObj = rideItem.getRideDetails();
        // category is null when the car details are not valid; for a ride that is not billable,
        // that null leads to the failure dialog.
        String category = carObj != null && carObj.isValid() ? carObj.getCategoryId() : null;
        boolean isBillable = StringUtils.isNotNull(response) && StringUtils.isNotNull(response.getRides())
                && StringUtils.isNotNull(response.getRides().getAllRides()) && StringUtils.isNotNull(response.getRides().getAllRides().get(rideIndex)) ?
                RideBillingUtils.isBillable(response.getRides()
                        .getAllRides().get(rideIndex).getCarDetails()) : false;

        // There are three outcomes. A billable ride opens the billing screen with a bundle of
        // booking and ride fields. Otherwise, a ride with a non-empty category opens the same
        // activity with only the category, the flow flag and, when shouldPassKrn allows, the
        // booking reference as krn. Anything else shows the generic failure dialog.
        if (isBillable) {
            // Called with the tapped index before the billing screen opens; onResume reloads the
            // list whenever the ViewModel's canCancel value is true.
            viewModel.updateCancelEnabled(rideIndex);
            Bundle bundle = new Bundle();
            bundle.putString("car_category", category);
            if (bookObj != null) {
                bundle.putString("booking_id", bookObj.getId());
                bundle.putString("billing_type", bookObj.getType());
                bundle.putString("billing_ref_num", bookObj.getReferenceNumber());
            }
            if (rideObj != null) {
                bundle.putString("billing_pick_up_time", rideObj.getDatetime_text());
                // Boolean.TRUE.equals maps a null outstation flag to false.
                bundle.putBoolean("is_outstation", Boolean.TRUE.equals(rideObj.isOutStationRide()));
            }
            // True only when the host is NewMainActivity, so the details screen can tell which
            // main activity launched it.
            bundle.putBoolean("new_app_flow", this.getActivity() instanceof NewMainActivity);
            Intent billingScreenIntent = new Intent(getActivity(), BillingDetailsActivity.class);
            billingScreenIntent.putExtra("ride_details_bundle", bundle);
            // Started from the activity rather than the fragment, so the result for request code 0
            // goes to the activity's onActivityResult.
            if (getActivity() != null)
                getActivity().startActivityForResult(billingScreenIntent, 0);
        } else if (StringUtils.isNotEmpty(category)) {
            Intent rideDetailsIntent = new Intent(getActivity(), BillingDetailsActivity.class);
            rideDetailsIntent.putExtra("car_category", category);
            rideDetailsIntent.putExtra("new_app_flow", this.getActivity() instanceof NewMainActivity);
            if (viewModel.shouldPassKrn(rideIndex) && bookObj != null) {
                String krn;
                krn = bookObj.getReferenceNumber();
                rideDetailsIntent.putExtra("krn", krn);
            }
            getActivity().startActivityForResult(rideDetailsIntent, 0);
        } else {
            showDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }

    }

    @Override
    public void onClick(View view) {
        // Leaves the rides screen: MainActivity goes back through its own goBack, NewMainActivity
        // through onBackPressed. Any other host ignores the tap.
        if (view.getId() == R.id.button_book_ride) {
            if (getActivity() instanceof MainActivity) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).goBack();
                }
            } else if (getActivity() instanceof NewMainActivity) getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_rides_fragment, container, false);
        initViews(rootView);
        // Scoped to this fragment through the factory, so the same ViewModel and its paging state
        // come back when the view is recreated.
        viewModel = ViewModelProviders.of(this, new MyRidesViewModelFactory()).get(MyRidesViewModel.class);
        observeViewModel(viewModel);
        // Every view creation starts paging at page 1 before fetching.
        viewModel.getPageNumberLiveData().setValue(1);
        viewModel.fetchRides();
        AnalyticsTracker.trackEvent("rides");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload rides from the first page when a refresh is pending
        if (StringUtils.isNotNull(viewModel.getCanCancel().getValue()) && viewModel.getCanCancel().getValue()) {
            viewModel.getPageNumberLiveData().setValue(1);
            // Both paging values are reset together so the reload starts from the first page, not
            // from where the list had reached.
            viewModel.getPageKeyLiveData().setValue("");
            viewModel.getRides().setValue(null);
            recyclerView.smoothScrollToPosition(0);
            // The list is hidden and the spinner shown directly here. showRides makes the list
            // visible again when the reloaded rides arrive.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            viewModel.fetchRides();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null loading value is saved as false. The page saved is the next page to load, because
        // showRides advances it after each page that has a successor.
        outState.putBoolean("API_STATUS", StringUtils.isNotNull(viewModel.getLoading().getValue())
                ? viewModel.getLoading().getValue() : false);
        outState.putInt("PAGE_NUMBER", viewModel.getPageNumber());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView. The restored page number never rises above the
        // page number of 1 set there, because the fetch started there is for page 1.
        if (savedInstanceState != null) {
            // Restores the saved loading flag into the ViewModel, which drives the spinner through
            // the loading observer.
            viewModel.getLoading().setValue(savedInstanceState.getBoolean("API_STATUS"));
            viewModel.getPageNumberLiveData().setValue(Math.min(savedInstanceState.getInt("PAGE_NUMBER"), viewModel.getPageNumber()));
        }
    }

    public static MyRidesFragment newInstance(ScreenInsets screenInsets) {
        MyRidesFragment fragment = new MyRidesFragment();
        return fragment;
    }

    /**
     * Always hides the spinner and shows the list first. The empty layout then replaces the list
     * when the response is null, its status is not SUCCESS, or it has no rides, but only while the
     * page number is below 2.
     */
    private void showRides(MyRidesListModel response) {
        hideProgress();
        recyclerView.setVisibility(View.VISIBLE);
        if (StringUtils.isNotNull(response) && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
            if (getActivity() != null && StringUtils.isNotEmpty(response.getRidesMissingText()))
                Toast.makeText(getActivity().getApplicationContext(), response
                        .getRidesMissingText(), Toast.LENGTH_SHORT).show();
            if (StringUtils.isNotNull(response.getRides()) && StringUtils.isNotNull(response.getRides().getAllRides())) {
                // emptyState receives the next-page flag, which gates both the scroll listener's
                // fetch and the list footer.
                viewModel.getEmptyState().setValue(response.getNextPageAvailable());
                emptyStateLayout.setVisibility(View.GONE);
                // The page number separates the first page from later ones. Example: page 1 with
                // nextPageAvailable true goes to initAdapter and the page becomes 2. The next
                // response goes to updateAdapter; if it reports false, the page stays 2 and the
                // footer hides.
                if (viewModel.getPageNumber() > 1) updateAdapter(response);
                else initAdapter(response);
                if (Boolean.TRUE.equals(viewModel.getEmptyState().getValue())) {
                    int pageNumber = viewModel.getPageNumber();
                    viewModel.getPageNumberLiveData().setValue(pageNumber + 1);
                }
                // The footer is visible exactly when another page is available.
                if (adapter != null)
                    adapter.setFooterVisible(Boolean.TRUE.equals(viewModel.getEmptyState().getValue()));
            } else {
                if (viewModel.getPageNumber() < 2) {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            if (viewModel.getPageNumber() < 2) {
                emptyStateLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void updateAdapter(MyRidesListModel response) {
        if (StringUtils.isNotNull(response) && StringUtils.isNotNull(response) && StringUtils.isNotNull(response.getRides())
                && StringUtils.isNotNull(response.getRides().getAllRides())) {
            // Hands this response's ride list to the existing adapter and redraws every row.
            adapter.setRides(response.getRides().getAllRides());
            adapter.notifyDataSetChanged();
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    private void observeViewModel(MyRidesViewModel viewModel) {
        // The EventObserver lambda receives the MyRidesListModel carried by the event and passes
        // it straight to showRides.
        viewModel.getRides().observe(getViewLifecycleOwner(), new EventObserver<MyRidesListModel>(response -> {
            showRides(response);
        }));

        // Any error value, whatever its codes, leads to showEmptyState.
        viewModel.getError().observe(getViewLifecycleOwner(), errorCodes -> showEmptyState());
        // A null loading value hides the spinner the same way false does.
        viewModel.getLoading().observe(getViewLifecycleOwner(), aBoolean -> {
            if (StringUtils.isNotNull(aBoolean) && aBoolean) showProgress();
            else hideProgress();
        });
    }

    private void initAdapter(MyRidesListModel response) {
        if (StringUtils.isNotNull(response) && StringUtils.isNotNull(response) && StringUtils.isNotNull(response.getRides())
                && StringUtils.isNotNull(response.getRides().getAllRides())) {
            // A new adapter on each first-page response drops the rows of an earlier load, such as
            // the list shown before an onResume reload.
            adapter = new MyRidesAdapter(getActivity(), this);
            adapter.setRides(response.getRides().getAllRides());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
