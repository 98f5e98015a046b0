package yoda.rearch.core.rideservice.discovery;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.lorvinor.customer.R;
import com.lorvinor.customer.model.LocationData;

import java.util.List;

import quanolor.functional.Action;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.TabData;

/**
 * The home screen (NavDestination.DISCOVERY): one page per discovery tab (daily, outstation,
 * rental or a generic tab), with the bento tab strip above them. Discovery data is fetched for
 * the current pickup location; the tabs follow what the view model publishes.
 */
public class DiscoveryFragment extends BaseFragment {

    private RideServiceViewModel rideServiceViewModel;
    private MainActivityViewModel mainViewModel;
    private DiscoveryViewModel discoveryViewModel;
    private DiscoveryTabAdapter tabAdapter;
    private ViewPager2 tabPager;
    private TextView pickupAddress;
    private BentoTabsController bentoTabs;
    /** The pickup position discovery was last fetched for: the same pickup set again fetches nothing. */
    private com.google.android.m4b.maps.model.LatLng fetchedFor;

    public DiscoveryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ride and main view models are shared with the activity; discovery is this screen's own.
        rideServiceViewModel = new ViewModelProvider(requireActivity()).get(RideServiceViewModel.class);
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        discoveryViewModel = new ViewModelProvider(this, new DiscoveryViewModelFactory(
                requireActivity().getApplication(), rideServiceViewModel, mainViewModel))
                .get(DiscoveryViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabAdapter = new DiscoveryTabAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle());
        tabPager = view.findViewById(R.id.discovery_pager);
        tabPager.setAdapter(tabAdapter);
        // The pages scroll vertically inside; swiping between tabs is left to the tab strip.
        tabPager.setUserInputEnabled(false);
        // The tab shown is the service the ride screens book (as the bento sheets set it): the categories screen
        // reads it to load that service's categories.
        tabPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position < tabAdapter.categories.size()) {
                    rideServiceViewModel.getSelectedServiceLive().setValue(tabAdapter.categories.get(position).getId());
                }
            }
        });
        // The tab strip shows each tab's title and switches the pages.
        TabLayout tabStrip = view.findViewById(R.id.tabs_view);
        new TabLayoutMediator(tabStrip, tabPager,
                (tab, position) -> tab.setText(tabAdapter.getPageTitle(position))).attach();
        pickupAddress = view.findViewById(R.id.pickup_address);

        bentoTabs = new BentoTabsController(getActivity(), getChildFragmentManager(), discoveryViewModel,
                getNavigator(), rideServiceViewModel);
        bentoTabs.onViewCreated(view, getViewLifecycleOwner());

        discoveryViewModel.getTabsLive().observe(getViewLifecycleOwner(), this::showTabs);
        rideServiceViewModel.getPickupMediatorLive().observe(getViewLifecycleOwner(), this::onPickupChanged);
        // The daily tab shows its drop bar while discovery is ready (city, location and feed).
        discoveryViewModel.getReadyLive().observe(getViewLifecycleOwner(), rideServiceViewModel.getSearchBarVisibility()::setValue);
        discoveryViewModel.observeCards();
    }

    /**
     * Tabs equal to the shown ones change nothing: rebinding the pages in place would make the
     * pager rebind attached pages.
     */
    private void showTabs(List<TabData> tabs) {
        if (tabs == null || tabs.equals(tabAdapter.categories)) {
            return;
        }
        tabAdapter.clearTabs();
        for (TabData tab : tabs) {
            tabAdapter.addTab(tab.getTitle(), ServiceType.of(tab.getId()));
        }
        tabAdapter.setTabs(tabs);
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * A pickup with no position (none, or the 0,0 placeholder used before the first fix) fetches
     * nothing; the last discovery answer stays on screen. The pickup's address is shown above the
     * tabs.
     */
    private void onPickupChanged(LocationData pickup) {
        if (pickup == null || pickup.getLatLng() == null
                || (pickup.getLatLng().latitude == 0 && pickup.getLatLng().longitude == 0)) {
            return;
        }
        pickupAddress.setText(pickup.getDisplayAddress());
        if (pickup.getLatLng().equals(fetchedFor)) {
            return;
        }
        fetchedFor = pickup.getLatLng();
        discoveryViewModel.fetchDiscoveryForLocation(BookingRepository.getInstance().getActiveBooking(),
                pickup.getLatLng(), false);
    }

    /**
     * Runs an action that a tab page hands up; it is dropped once this screen has left its
     * activity.
     */
    public void runAction(Action action) {
        if (isAdded() && action != null) {
            action.execute();
        }
    }

    @Override
    public void onDestroyView() {
        if (tabPager != null) {
            tabPager.setAdapter(null);
        }
        super.onDestroyView();
    }

    static class DiscoveryViewModelFactory implements ViewModelProvider.Factory {
        private final Application application;
        private final RideServiceViewModel rideServiceViewModel;
        private final MainActivityViewModel mainViewModel;

        DiscoveryViewModelFactory(Application application, RideServiceViewModel rideServiceViewModel,
                                  MainActivityViewModel mainViewModel) {
            this.application = application;
            this.rideServiceViewModel = rideServiceViewModel;
            this.mainViewModel = mainViewModel;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            BookingRepository bookingRepository = BookingRepository.getInstance();
            return (T) new DiscoveryViewModel(rideServiceViewModel, application,
                    rideServiceViewModel.getConfigProvider(), rideServiceViewModel.getSearchRepo(),
                    mainViewModel.mapPadding, mainViewModel,
                    bookingRepository.getStateLive().getValue(), bookingRepository.getDetailsLive().getValue());
        }
    }
}
