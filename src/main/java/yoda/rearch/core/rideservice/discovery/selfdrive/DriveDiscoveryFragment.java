/*
 * Builds the self-drive discovery tab and turns a chosen time range into a web booking launch.
 * onCreate takes a snapshot of the customer session. onCreateView then reads the configuration,
 * gets the activity-scoped ServicesViewModel, binds the intro and first-use texts, and decides
 * whether the first-use panel shows. A plan-drive click recomputes the allowed date-time window
 * and shows the picker's calendar inside a reused bottom sheet. When the picker reports a range
 * back through onTimeRangeSelected, the sheet closes and a URL opens. The range, the window
 * bounds, the location and the wrapped window values are passed along with it.
 */
package yoda.rearch.core.rideservice.discovery.selfdrive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SelfDriveIntroCard;
import com.lorvinor.customer.ui.utils.EventTracker;

import java.util.HashMap;

import org.parceler.Parcels;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.DiscoveryTab;
import yoda.selfdrive.DateTimePickerValues;
import yoda.selfdrive.SelfDriveTracker;
import yoda.selfdrive.SelfDriveUtils;
import yoda.selfdrive.config.IntervalConfig;
import yoda.selfdrive.config.SelfDriveConfig;
import yoda.selfdrive.picker.DateTimePickerDialog.BookingSheetBuilder;
import yoda.selfdrive.picker.TimeRangeListener;
import yoda.utils.ValueUtils;

public class DriveDiscoveryFragment extends BaseFragment implements TimeRangeListener, DiscoveryTab {

    /**
     * Recomputed on every plan-drive click before the picker is built, so it is already set when
     * the picker calls onTimeRangeSelected and createArgsBundle.
     */
    private DateTimePickerValues dateTimeValues;
    /**
     * Starts as null. It keeps its previous value whenever the configuration carries no self-drive
     * interval, and is passed to getDateTime as it stands.
     */
    private IntervalConfig selfDriveParams = null;
    /**
     * Created on the first plan-drive click and reused on later clicks; only its content view is
     * replaced each time.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View ftuxView;
    private AppCompatTextView ftuxTitleView;
    private AppCompatTextView ftuxText1View;
    private AppCompatTextView ftuxText2View;
    private AppCompatTextView ftuxText3View;
    private ConfigurationResponse homeConfig;
    private ServicesViewModel servicesViewModel;
    private ConstraintLayout planDriveButton;
    /**
     * A snapshot taken in onCreate; if it is null, the first-use panel stays hidden.
     */
    private CustomerSession selfDriveUserState;

    /**
     * Wraps the current window values with Parceler so they travel as the extra bundle of the URL
     * launch.
     */
    private Bundle createArgsBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_date_time_values", Parcels.wrap(this.dateTimeValues));
        return bundle;
    }

    /**
     * Needs ftuxView and planDriveButton to be bound first. When the session asks for the intro,
     * the panel shows and the shown flag is set once, on its first display; later calls leave the
     * flag alone. Otherwise the panel is hidden and the plan button loses its background.
     */
    private void updateFtuxVisibility() {
        CustomerSession appConfig = this.selfDriveUserState;
        if (appConfig != null && appConfig.shouldShowDriveIntro()) {
            this.ftuxView.setVisibility(View.VISIBLE);
            CustomerSession currentConfig = this.selfDriveUserState;
            if (!currentConfig.isDriveIntroShown()) {
                currentConfig.setSDIntroShown();
                return;
            }
            return;
        }
        this.ftuxView.setVisibility(View.GONE);
        this.planDriveButton.setBackground(null);
    }

    /**
     * Reads the LiveData's current value once without observing it, so the result can be null and
     * later updates are not seen.
     */
    private void loadHomeConfig() {
        this.homeConfig = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
    }

    /**
     * Falls back to the last known selfDriveParams when the configuration or its self-drive part
     * is missing, then derives the window from them.
     */
    private void loadDateTimeValues() {
        SelfDriveConfig selfDriveConfig;
        ConfigurationResponse configurationResponse = this.homeConfig;
        if (configurationResponse != null) {
            selfDriveConfig = configurationResponse.selfDriveConfig;
        } else {
            selfDriveConfig = null;
        }
        if (selfDriveConfig != null) {
            this.selfDriveParams = selfDriveConfig.intervalConfig;
        }
        this.dateTimeValues = SelfDriveUtils.getDateTime(this.selfDriveParams);
    }

    /**
     * Scoped to the activity, so other fragments of the same activity that ask for
     * ServicesViewModel share this instance.
     */
    private void initViewModel() {
        this.servicesViewModel = (ServicesViewModel) ViewModelProviders.of(requireActivity()).get(ServicesViewModel.class);
    }

    public static DriveDiscoveryFragment newInstance() {
        return new DriveDiscoveryFragment();
    }

    private void showBookingSheet() {
        loadDateTimeValues();
        ServicesViewModel viewModel = this.servicesViewModel;
        Bundle bundle = new Bundle();
        LocationData locationData = (LocationData) viewModel.getCombinedLocation().getValue();
        // Coordinates are added only when a LatLng exists. The address is added whenever a
        // location exists, even one without coordinates.
        if (locationData != null && locationData.mLatLng != null) {
            bundle.putDouble("lat", locationData.mLatLng.latitude);
            bundle.putDouble("lng", locationData.mLatLng.longitude);
        }
        if (locationData != null) {
            bundle.putString("pickup_address", locationData.mAddress);
        }

        BookingSheetBuilder bookingSheetBuilder = new BookingSheetBuilder();
        bookingSheetBuilder.setContext(getContext());
        bookingSheetBuilder.setDateTimeValues(this.dateTimeValues);
        bookingSheetBuilder.setIntervalConfig(this.selfDriveParams);
        bookingSheetBuilder.setMode(1);
        bookingSheetBuilder.setSource("new booking");
        bookingSheetBuilder.setArguments(bundle);
        bookingSheetBuilder.setListener((TimeRangeListener) this);
        // The picker is rebuilt on each click; if it yields no view, nothing is shown.
        View view = bookingSheetBuilder.build().getView();
        if (ValueUtils.isNotNull(view)) {
            if (!ValueUtils.isNotNull(this.bottomSheetDialog)) {
                this.bottomSheetDialog = new BottomSheetDialog(getContext());
            }
            // Nothing to clean up when the sheet is dismissed.
            this.bottomSheetDialog.setOnDismissListener(dialog -> {
            });
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_calendar);
            // A view can have only one parent, and setContentView fails on a child that is still
            // attached elsewhere, so the calendar is detached first.
            if (linearLayout.getParent() != null) {
                ((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
            }
            this.bottomSheetDialog.setContentView(linearLayout);
            this.bottomSheetDialog.show();
            // Must follow setContentView and show, since only then is the parent the sheet
            // container. The sheet opens fully.
            BottomSheetBehavior.from((View) linearLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The title comes from a fresh read of the customer session rather than from
     * selfDriveUserState, and is left at its layout text when that read is null; the three lines
     * below always use fixed string resources.
     */
    private void bindFtuxViews(View view) {
        this.ftuxView = view.findViewById(R.id.ftux);
        this.ftuxTitleView = (AppCompatTextView) view.findViewById(R.id.ftuxTitle);
        this.ftuxText1View = (AppCompatTextView) view.findViewById(R.id.ftuxText1);
        this.ftuxText2View = (AppCompatTextView) view.findViewById(R.id.ftuxText2);
        this.ftuxText3View = (AppCompatTextView) view.findViewById(R.id.ftuxText3);
        CustomerSession appConfig = (CustomerSession) BookingRepository.getInstance().getCustomerSession().getValue();
        if (appConfig != null) {
            this.ftuxTitleView.setText(appConfig.getSdFTUXDescription());
        }
        this.ftuxText1View.setText(getString(R.string.self_drive_flexible_pricing_new));
        this.ftuxText2View.setText(getString(R.string.self_drive_top_quality_cars_new));
        this.ftuxText3View.setText(getString(R.string.self_drive_built_in_infotainment_new));
    }

    /**
     * bindIntroCard reads homeConfig, so loadHomeConfig must run before this method.
     */
    private void setupViews(View view) {
        bindFtuxViews(view);
        bindIntroCard(view);
        this.planDriveButton = (ConstraintLayout) view.findViewById(R.id.planDrive);
        this.planDriveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SelfDriveTracker.trackPlanDriveClick();
                DriveDiscoveryFragment.this.showBookingSheet();
            }
        });
    }

    /**
     * Each text replaces the layout's default only when it is non-empty, so a missing card or
     * empty strings keep the default title and subtitle.
     */
    private void bindIntroCard(View view) {
        SelfDriveIntroCard selfDriveIntroCard;
        ConfigurationResponse configurationResponse = this.homeConfig;
        if (!(configurationResponse == null || (selfDriveIntroCard = configurationResponse.selfDriveIntroCardModel) == null)) {
            String text = selfDriveIntroCard.getText();
            String subText = selfDriveIntroCard.getSubText();
            if (ValueUtils.isNotEmpty(text)) {
                ((AppCompatTextView) view.findViewById(R.id.title)).setText(text);
            }
            if (ValueUtils.isNotEmpty(subText)) {
                ((AppCompatTextView) view.findViewById(R.id.sub_title)).setText(subText);
            }
        }
    }

    @Override
    public void onTimeRangeSelected(long startTime, long endTime) {
        // A zero start or end means no usable range, so nothing is dismissed or opened.
        if (!(startTime == 0 || endTime == 0)) {
            BottomSheetDialog dialog = this.bottomSheetDialog;
            if (dialog != null && dialog.isShowing()) {
                this.bottomSheetDialog.dismiss();
            }
            HashMap<String, String> hashMap = new HashMap<>();
            // Only start and end go through toSeconds; the four bounds below are sent exactly as
            // they are stored in dateTimeValues.
            hashMap.put("start", String.valueOf(SelfDriveUtils.toSeconds(startTime)));
            hashMap.put("end", String.valueOf(SelfDriveUtils.toSeconds(endTime)));
            hashMap.put("start_earlier_time", String.valueOf(this.dateTimeValues.minStartTime));
            hashMap.put("start_later_time", String.valueOf(this.dateTimeValues.maxStartTime));
            hashMap.put("end_earlier_time", String.valueOf(this.dateTimeValues.minEndTime));
            hashMap.put("end_later_time", String.valueOf(this.dateTimeValues.maxEndTime));
            ServicesViewModel viewModel = this.servicesViewModel;
            LocationData locationData = (LocationData) viewModel.getCombinedLocation().getValue();
            if (locationData != null && locationData.mLatLng != null) {
                hashMap.put("lat", String.valueOf(locationData.mLatLng.latitude));
                hashMap.put("lng", String.valueOf(locationData.mLatLng.longitude));
                hashMap.put("pickup_address", locationData.getAddress());
            }
            // The map carries the query values, and createArgsBundle adds the window values as
            // extras.
            EventTracker.openUrl(getActivity(), "https://selfdrive.example/", hashMap, createArgsBundle());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.selfDriveUserState = (CustomerSession) BookingRepository.getInstance().getCustomerSession().getValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // loadHomeConfig and initViewModel must come before setupViews, and setupViews before
        // updateFtuxVisibility, because each later step reads fields the earlier one sets.
        View view = layoutInflater.inflate(R.layout.drive_discovery_fragment, viewGroup, false);
        loadHomeConfig();
        initViewModel();
        setupViews(view);
        updateFtuxVisibility();
        return view;
    }
}
