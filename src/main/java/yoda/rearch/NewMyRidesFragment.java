/*
 * Shows the user's rides with page-by-page loading. onCreateView inflates the layout, wires the
 * toolbar and the scroll listener, and gets MyRidesViewModel. It then observes the rides, error
 * and loading LiveData, sets page 1 and fetches. Each result either fills a new adapter (page 1)
 * or hands its rides to the existing adapter (later pages), then raises the page number when more
 * rides exist; the scroll listener fetches again once the list reaches its bottom. Tapping a card
 * packs the ride's car, booking and ride fields into a Bundle and navigates to ride details, and
 * onResume restarts from page 1 when the view model's cancel flag is set.
 */
package yoda.rearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;

import yoda.analytics.Analytics;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.Insets;
import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.BookingDetailsModel;
import yoda.rearch.models.myrides.CarDetailsModel;
import yoda.rearch.models.myrides.MyRidesListModel;
import yoda.rearch.models.myrides.RideDetailsModel;
import yoda.rearch.myrides.MyRidesAnalyticsHelper;
import yoda.rearch.myrides.RideCardListener;
import yoda.rearch.myrides.view.MyRidesAdapter;
import yoda.rearch.myrides.viewmodel.MyRidesViewModel;
import yoda.rearch.myrides.viewmodel.MyRidesViewModelFactory;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.ObjectsUtils;

public class NewMyRidesFragment extends BaseFragment
    implements View.OnClickListener, RideCardListener {

  private RecyclerView ridesRecyclerView;
  private MyRidesAdapter ridesAdapter;
  private ProgressBar progressBar;
  private RelativeLayout defaultLayout;
  private MyRidesViewModel viewModel;
  private RideServiceViewModel rideServiceState;
  private int selectedPosition;
  private Toolbar toolbar;

  public NewMyRidesFragment() {
    // Insets start at zero; onViewCreated applies their top value as padding.
    this.insets = new Insets(0, 0, 0, 0);
  }

  private void setupScrollPagination() {
    ridesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The empty-state LiveData carries the next-page flag, which onRidesLoaded fills from
        // getNextPageAvailable.
        final boolean nextPageAvailable =
            (Boolean) LiveDataExtensionsKt.valueOrDefault(viewModel.getEmptyState(), false);
        final Boolean isLoading =
            LiveDataExtensionsKt.valueOrDefault(viewModel.getLoading(), false);

        // canScrollVertically(1) is false at the bottom edge, or when the list is too short to
        // scroll at all.
        if (!recyclerView.canScrollVertically(1)) {
          // A null or false loading value counts as not loading.
          if (nextPageAvailable && (!ObjectsUtils.isNonNull(isLoading) || isLoading == false))
            viewModel.fetchRides();
        }
      }
    });
  }

  private void hideProgressBar() {
    if (progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void initViews(@NonNull View view) {
    ridesRecyclerView = view.findViewById(R.id.myrides_recyclerView);
    defaultLayout = view.findViewById(R.id.my_rides_default_layout);
    progressBar = view.findViewById(R.id.my_rides_progress);
    (view.findViewById(R.id.button_book_ride)).setOnClickListener(this);
    toolbar = view.findViewById(com.razorpay.R.id.toolbar);
    Activity activity = getActivity();
    // The activity is captured once here; navigateBack skips the back press if it was null.
    toolbar.setNavigationOnClickListener(v -> navigateBack(activity, v));
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_fab));
    toolbar.setNavigationContentDescription(R.string.accessibility_back_button);
    AccessibilityUtils.postFocusEvent(toolbar);
    ridesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    setupScrollPagination();
    // An adapter exists from the start so that appendRides and setFooterVisible have one to use;
    // showRidesList swaps in a new one for page 1.
    ridesAdapter = new MyRidesAdapter(getActivity(), this);
  }

  private void showRidesList(MyRidesListModel listModel) {
    if (ObjectsUtils.isNonNull(listModel) && ObjectsUtils.isNonNull(listModel)
        && ObjectsUtils.isNonNull(listModel.getRides())) {
      // Only a non-empty ride list builds and attaches a fresh adapter, so any earlier rows are
      // dropped and the list starts over.
      if (ObjectsUtils.isNotEmptyList(listModel.getRides().getAllRides())) {
        ridesAdapter = new MyRidesAdapter(getActivity(), this);
        ridesAdapter.setRides(listModel.getRides().getAllRides());
        ridesRecyclerView.setAdapter(ridesAdapter);
        ridesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        AccessibilityUtils.postFocusEvent(ridesRecyclerView.getChildAt(0));
      }
    }
  }


  private static void navigateBack(Activity activity, View view) {
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  private void observeViewModel(MyRidesViewModel viewModel) {
    // EventObserver hands the MyRidesListModel inside each rides event to onRidesLoaded.
    viewModel.getRides().observe(getViewLifecycleOwner(), new EventObserver<>((EventHandler<MyRidesListModel>) rides -> {
      onRidesLoaded(rides);
    }));

    // Any error shows the empty state, which takes effect only on the first page.
    viewModel.getError().observe(getViewLifecycleOwner(), new Observer<HttpsErrorCodes>() {
      @Override
      public void onChanged(HttpsErrorCodes error) {
        showEmptyState();
      }
    });

    // A null or false value hides the spinner.
    viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean isLoading) {
        if (ObjectsUtils.isNonNull(isLoading) && isLoading) showProgressBar();
        else hideProgressBar();
      }
    });
  }

  private void showEmptyState() {
    hideProgressBar();
    int pageNumber = viewModel.getPageNumber();
    // The page number stays below 2 until a first page with more rides moves it on. So after page
    // 1 loads with a next page, an error on the following fetch keeps the rows already shown.
    if (pageNumber < 2) {
      defaultLayout.setVisibility(View.VISIBLE);
      ridesRecyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * A SUCCESS status with rides shows or appends them. SUCCESS without rides, or any other status,
   * shows the empty layout, but only while the page number is below 2.
   */
  private void onRidesLoaded(MyRidesListModel rides) {
    hideProgressBar();
    ridesRecyclerView.setVisibility(View.VISIBLE);
    if (ObjectsUtils.isNonNull(rides) && "SUCCESS".equalsIgnoreCase(rides.getStatus())) {
      if (getActivity() != null && ObjectsUtils.isNotEmpty(rides.getRidesMissingText())) {
        Toast.makeText(getActivity().getApplicationContext(), rides.getRidesMissingText(), Toast.LENGTH_SHORT).show();
      }

      if (ObjectsUtils.isNonNull(rides.getRides()) && ObjectsUtils.isNotEmptyList(rides.getRides().getAllRides())) {
        // The flag is stored before branching so that hasMoreRides below reads this response's
        // value.
        viewModel.getEmptyState().setValue(rides.getNextPageAvailable());
        defaultLayout.setVisibility(View.GONE);
        // The page number is the page just fetched: 1 builds the list, and higher pages go to
        // appendRides.
        if (viewModel.getPageNumber() > 1) {
          appendRides(rides);
        } else {
          showRidesList(rides);
        }
        final boolean hasMoreRides = LiveDataExtensionsKt.valueOrDefault(viewModel.getEmptyState(), false);
        if (hasMoreRides) {
          int pageNumber = viewModel.getPageNumber();
          // The page advances only when more rides exist; e.g. after page 1 with a next page it
          // becomes 2, which the page checks in this class then see.
          viewModel.getPageNumberLiveData().setValue(pageNumber + 1);
        }

        if (ridesAdapter != null) {
          // The footer stays visible while more pages exist.
          ridesAdapter.setFooterVisible(hasMoreRides);
        }
      } else if (viewModel.getPageNumber() < 2) {
        defaultLayout.setVisibility(View.VISIBLE);
        ridesRecyclerView.setVisibility(View.GONE);
      }
    } else if (viewModel.getPageNumber() < 2) {
      defaultLayout.setVisibility(View.VISIBLE);
      ridesRecyclerView.setVisibility(View.GONE);
    }
  }

  private void applyTopInset(Insets insets) {
    // Only the top inset is applied, as padding on the root view, so this needs getView to be
    // non-null.
    this.getView().setPadding(0, insets.top, 0, 0);
    this.getView().requestLayout();
  }

  private void showProgressBar() {
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void appendRides(MyRidesListModel listModel) {
    if (ObjectsUtils.isNonNull(listModel) && ObjectsUtils.isNonNull(listModel) &&
        ObjectsUtils.isNotEmptyList(listModel.getRides().getAllRides()) &&
        ObjectsUtils.isNotEmptyList(listModel.getRides().getAllRides())) {
      // The adapter receives only this response's rides, and notifyDataSetChanged then redraws the
      // whole list.
      ridesAdapter.setRides(listModel.getRides().getAllRides());
      ridesAdapter.notifyDataSetChanged();
      ridesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }
  }

  @Override
  public void onItemClick(int position) {
    selectedPosition = position;
    MyRidesListModel myRidesListModel = ObjectsUtils.isNonNull(viewModel.getRides().getValue()) ? viewModel.getRides().getValue().peekContent() : null;
    // The position indexes the most recent rides value. A position of -1, or any missing list,
    // ride, car, booking or ride-details part, ignores the tap.
    if (position != -1 &&
        ObjectsUtils.isNonNull(myRidesListModel) && ObjectsUtils.isNonNull(myRidesListModel.getRides()) &&
        ObjectsUtils.isNotEmptyList(myRidesListModel.getRides().getAllRides()) &&
        ObjectsUtils.isNonNull(myRidesListModel.getRides().getAllRides().get(selectedPosition)) &&
        ObjectsUtils.isNonNull(myRidesListModel.getRides().getAllRides().get(selectedPosition).getCarDetails()) &&
        ObjectsUtils.isNonNull(myRidesListModel.getRides().getAllRides().get(selectedPosition).getBookingDetails()) &&
        ObjectsUtils.isNonNull(myRidesListModel.getRides().getAllRides().get(selectedPosition).getRideDetails())) {

      MyRidesAnalyticsHelper.trackRideCardClick(myRidesListModel.getRides().getAllRides(), selectedPosition);
      AllRidesModel ridesModel = myRidesListModel.getRides().getAllRides().get(position);
      final CarDetailsModel carDetailsModel = ridesModel.getCarDetails();
      final BookingDetailsModel bookingDetailsModel = ridesModel.getBookingDetails();
      final RideDetailsModel information = ridesModel.getRideDetails();
      // A category is sent only for a valid car model; otherwise car_category holds null.
      String carCategory = (carDetailsModel != null && carDetailsModel.isValid()) ? carDetailsModel.getCategoryId() : null;
      viewModel.updateCancelEnabled(selectedPosition);
      Bundle bundle = new Bundle();
      bundle.putString("car_category", carCategory);
      if (bookingDetailsModel != null) {
        bundle.putString("booking_id", bookingDetailsModel.getId());
        bundle.putString("billing_type", bookingDetailsModel.getType());
        bundle.putString("billing_ref_num", bookingDetailsModel.getReferenceNumber());
      }
      if (information != null) {
        bundle.putString("billing_pick_up_time", information.getDatetime_text());
        bundle.putBoolean("is_outstation", information.isOutStationRide());
      }
      getNavigator().navigateWithBundle(NavDestination.RIDE_DETAILS, bundle);
    }
  }

  @Override
  public void onClick(View v) {
    // The book-ride button just goes back, and only when hosted by NewMainActivity.
    if (v.getId() == R.id.button_book_ride) {
      if (getActivity() instanceof NewMainActivity) {
        getActivity().onBackPressed();
      }
    }
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.my_rides_fragment, container, false);
    initViews(view);
    // The rides view model is scoped to this fragment, and the ride-service one to the activity.
    viewModel = ViewModelProviders.of(this, new MyRidesViewModelFactory()).get(MyRidesViewModel.class);
    rideServiceState = ViewModelProviders.of(getActivity()).get(RideServiceViewModel.class);
    observeViewModel(viewModel);
    // Page 1 is set before fetchRides, so every new view starts from the first page.
    viewModel.getPageNumberLiveData().setValue(1);
    viewModel.fetchRides();
    Analytics.trackEvent("rides");
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (LiveDataExtensionsKt.valueOrDefault(viewModel.getCanCancel(), false)) {
      // When the cancel flag is set, paging state is reset (page 1, empty page key, rides cleared)
      // and the list is hidden behind the spinner before refetching.
      viewModel.getPageNumberLiveData().setValue(1);
      viewModel.getPageKeyLiveData().setValue("");
      viewModel.getRides().setValue(null);
      ridesRecyclerView.smoothScrollToPosition(0);
      ridesRecyclerView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      viewModel.fetchRides();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // The loading flag saved here is written back in onViewCreated. The page number is not
    // written back: onCreateView always sets page 1 and starts a fetch, so that fetch stays on page 1.
    super.onSaveInstanceState(outState);
    // Nothing is saved if onCreateView has not yet set up the view model.
    if (viewModel != null) {
      Boolean isRidesLoading = LiveDataExtensionsKt.valueOrDefault(viewModel.getLoading(), false);
      outState.putBoolean("API_STATUS", isRidesLoading);
      outState.putInt("PAGE_NUMBER", viewModel.getPageNumber());
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      // The missing-key default (false) only applies if nothing was saved.
      viewModel.getLoading().setValue(savedInstanceState.getBoolean("API_STATUS"));
    }
    // Runs here because the view now exists, as applyTopInset requires.
    applyTopInset(this.insets);
  }
}
