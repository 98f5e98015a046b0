/*
 * Drives the outstation trip-mode panel: it picks one-way or two-way travel, shows the leave and
 * return dates, and opens a calendar overlay to change them. createView inflates the layout, binds
 * the views and subscribes to the category view model and the ride-service view model. Incoming
 * outstation info is copied into fields and into the pre-booking data, then rendered. Date clicks
 * and view-model calendar requests go through onDateFieldClicked: leave dates open the calendar
 * directly, return dates call fetchFareEstimate, and the return calendar opens when a
 * calendar-timing result arrives. The calendar reports back through onCalendarTimingSelected,
 * which validates the dates, stores them in the pre-booking data and records consent. clearContent
 * removes the subscriptions made in createView.
 */
package yoda.rearch.category.outstation.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.outstation.model.CalendarType;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.ImageExtensionsKt;
import daltetia.TextExtensionsKt;
import daltetia.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.model.datetime.DateTimePickerInfo;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.outstation.OutstationInfo;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.outstation.category.TripTypes;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class OutstationSpliceAdapter extends BaseCategorySpliceAdapter implements DebounceClickListener,
        View.OnClickListener,
        TripTypesAdapter.OnTripTypeSelectedListener, CalendarTimingCallback {

    private AppCompatTextView pickupTimeView;
    private AppCompatTextView dropTimeView;
    private AppCompatTextView timeSeparatorView;
    private Context context;
    private RecyclerView tripTypeRecycler;
    private TripTypesAdapter tripTypeAdapter;
    private SpliceListener listener;
    private OutstationCategoryViewModel viewModel;
    private RideServiceViewModel preBookingViewModel;
    private LifecycleOwner lifecycleOwner;
    private View rootView;
    /**
     * returnTimings is filled from the assured pickup timings, not from return timings, and feeds
     * the pickup picker for assured categories.
     */
    private CalendarTimingModel leaveTimings;
    private CalendarTimingModel returnTimings;
    private long leaveTimeMillis;
    /**
     * The leave time shifted for assured categories by applyOutstationInfo; zero until outstation
     * info arrives.
     */
    private long assuredLeaveTimeMillis;
    /**
     * Zero means no return date is chosen; renderPreBooking then shows SELECT.
     */
    private long returnTimeMillis;
    private String selectedRideType;
    private int minTripTime;
    private List<TripTypes> tripTypes;
    private View disclaimerStrip;
    private AppCompatTextView disclaimerText;
    private AppCompatImageView disclaimerIcon;
    /**
     * Kept as fields because clearContent removes these two observers by instance, unlike the
     * view-model observers, which it removes by owner.
     */
    private Observer<Boolean> loadingObserver;
    private Observer<Boolean> cachedFlagObserver;

    private void bindViews(View view) {
        pickupTimeView = view.findViewById(R.id.pickup_time_tv);
        timeSeparatorView = view.findViewById(R.id.time_seperator_tv);
        tripTypeRecycler = view.findViewById(R.id.trip_type_rv);
        dropTimeView = view.findViewById(R.id.drop_time_tv);
        pickupTimeView.setOnClickListener(this);
        dropTimeView.setOnClickListener(this);
        disclaimerStrip = view.findViewById(R.id.disclaimer_strip);
        disclaimerText = view.findViewById(R.id.disclaimer_text);
        disclaimerIcon = view.findViewById(R.id.disclaimer_icon);
    }

    /**
     * Runs on each cached-flag change; on true, with pre-booking data present, it copies the leave
     * timings, the assured timings and the leave time, and leaves the return time alone.
     */
    private void syncFromPreBooking(Boolean isNonNull) {
        PreBookingData data = preBookingViewModel.getPreBookingDataLive().getValue();
        boolean valid = isNonNull && ObjectsUtils.isNonNull(data);
        if (valid) {
            leaveTimings = data.pickupTimings;
            returnTimings = data.assuredPickupTimings;
            leaveTimeMillis = data.leaveTimeMillis;
        }
    }

    @Override
    public void deBounceOnClick(View v) {
        // Maps each date field to its calendar type; any other id does nothing.
        switch (v.getId()) {
            case R.id.drop_time_tv: {
                onDateFieldClicked(CalendarType.RETURN);
                break;
            }
            case R.id.pickup_time_tv: {
                onDateFieldClicked(CalendarType.LEAVE);
                break;
            }
        }
    }

    /**
     * Only one_way and two_way change the layout; any other or empty type leaves visibility as it
     * was. Content descriptions are built from the current text, so the dates must be set before
     * this runs for them to be read correctly.
     */
    private void updateDateVisibility(String selectedRideType) {
        if (ObjectsUtils.isNotEmpty(selectedRideType)) {
            switch (selectedRideType) {
                case "one_way":
                    timeSeparatorView.setVisibility(View.GONE);
                    dropTimeView.setVisibility(View.GONE);
                    pickupTimeView.setVisibility(View.VISIBLE);
                    pickupTimeView.setContentDescription("Date" + pickupTimeView.getText());
                    break;
                case "two_way":
                    timeSeparatorView.setVisibility(View.VISIBLE);
                    dropTimeView.setVisibility(View.VISIBLE);
                    pickupTimeView.setContentDescription("Start Date \n" + pickupTimeView.getText());
                    dropTimeView.setContentDescription("End Date \n" + dropTimeView.getText());
                    pickupTimeView.setVisibility(View.VISIBLE);
                    break;

            }
        }

    }

    private void openCalendar(CalendarType calendarType, CalendarTimingModel calendarTimingModel) {
        // Without a timing model there is nothing to pick, so no overlay opens.
        if (!ObjectsUtils.isNonNull(calendarTimingModel)) {
            return;
        }

        // The ride mode is always empty on this path.
        OutstationInfo outstationInfo = buildOutstationInfo(calendarType, "");

        if (calendarType == CalendarType.RETURN) {
            outstationInfo.returnDate = returnTimeMillis;
            outstationInfo.dropTimings = calendarTimingModel;
            outstationInfo.dropInfo = buildDateTimePickerInfo(calendarTimingModel);
            if (ObjectsUtils.isNonNull(outstationInfo.dropInfo)) {
                // A stored return time wins; with none, returnStartTime is treated as seconds, so
                // 3600 becomes 3,600,000 ms.
                outstationInfo.dropInfo.currentTimeInMillis = returnTimeMillis == 0 ? TimeUnit.SECONDS.toMillis(calendarTimingModel.returnStartTime) : returnTimeMillis;
            }
        }

        CategoryInfo categoryInfo = viewModel.getSelectedCategoryInfo();
        // Assured categories use the shifted leave time and the assured timings for the pickup
        // picker; other categories use the raw leave time and the leave timings.
        boolean isAssured = categoryInfo != null && categoryInfo.isAssuredCategory;
        outstationInfo.leaveDate = isAssured? assuredLeaveTimeMillis : leaveTimeMillis;
        outstationInfo.selectedRideType = selectedRideType;
        outstationInfo.pickupInfo = buildDateTimePickerInfo(isAssured? returnTimings : leaveTimings);
        if (ObjectsUtils.isNonNull(outstationInfo.pickupInfo)) {
            outstationInfo.pickupInfo.currentTimeInMillis = isAssured? assuredLeaveTimeMillis : leaveTimeMillis;
        }

        // The disclaimer is copied only when its text is non-empty; the icon URL goes along with
        // it unchecked.
        if(isAssured && ObjectsUtils.isNotEmpty(categoryInfo.assuredDisclaimerText)){
            outstationInfo.assuredDisclaimerText = categoryInfo.assuredDisclaimerText;
            outstationInfo.assuredDisclaimerImageUrl = categoryInfo.assuredDisclaimerIconUrl;
        }

        outstationInfo.isToDisableReset = false;
        final Bundle bundle = new Bundle();
        // The whole info object is serialised to JSON under the key calender_info in the bundle
        // given to the calendar builder.
        bundle.putString("calender_info", new Gson().toJson(outstationInfo));
        final OutstationCalendar outstationCalendarView = new OutstationCalendar.Builder()
                .withContext(context)
                .withBundle(bundle)
                .withRideService(preBookingViewModel)
                .withOutstationApi(BookingRepository.getInstance().createService(OutstationApi.class))
                .withListener(this)
                .withSourceScreen("Category")
                .build();
        // The built calendar view is handed to the splice listener; the chosen dates come back
        // through onCalendarTimingSelected because this adapter is the builder's listener.
        listener.removeOverlay(outstationCalendarView.createView());

    }

    private OutstationInfo buildOutstationInfo(CalendarType type, String rideMode) {

        OutstationInfo outstationInfo = new OutstationInfo();
        outstationInfo.rideMode = rideMode;
        outstationInfo.calendarType = type;
        outstationInfo.selectedRideType = selectedRideType;
        outstationInfo.minTripTime = minTripTime;

        return outstationInfo;
    }


    private DateTimePickerInfo buildDateTimePickerInfo(CalendarTimingModel timingModel) {
        DateTimePickerInfo dateTimePickerInfo = null;
        // Returns null for a missing model or empty timings; callers check for null before setting
        // currentTimeInMillis.
        if (ObjectsUtils.isNonNull(timingModel) && ObjectsUtils.isNotEmptyMap(timingModel.timings)) {
            dateTimePickerInfo = new DateTimePickerInfo();
            // The picker's dates are the map keys, in the map's own iteration order.
            dateTimePickerInfo.dateDisplayValues = new ArrayList<>(timingModel.timings.keySet());
            dateTimePickerInfo.timeInterval = timingModel.interval;
            dateTimePickerInfo.timeInfoMap = timingModel.timings;
        }
        return dateTimePickerInfo;
    }

    private void onDateFieldClicked(CalendarType calendarType) {

        if (!ObjectsUtils.isNonNull(calendarType)) {
            return;
        }

        switch (calendarType) {
            case LEAVE:
                openCalendar(calendarType, leaveTimings);
                break;
            case RETURN:
                // RETURN does not open the calendar here; the return calendar opens from the
                // calendar-timing result observer in createView.
                viewModel.fetchFareEstimate();
                break;
            default:
                break;
        }
    }

    private void applyOutstationInfo(OutstationInfo info) {
        PreBookingData data = preBookingViewModel.getPreBookingDataLive().getValue();
        // Without existing pre-booking data, a fresh record is seeded from the info; existing data
        // keeps its times and only gets the new trip types.
        if (!ObjectsUtils.isNonNull(data)) {
            data = new PreBookingData();
            data.leaveTimeMillis = info.leaveDate;
            data.pickupTimings = info.pickupTimings;
            data.assuredPickupTimings = info.assuredPickupTimings;
            data.returnTimeMillis = info.returnDate;
            data.minTripTime = info.minTripTime;
        }
        data.tripTypes = info.tripTypes;
        tripTypes = data.tripTypes;
        leaveTimeMillis = info.leaveDate;
        // Math.abs counts past times as well: with a 30 minute interval, a leave time 10 minutes
        // ahead or 10 minutes ago gives diffMin 10, so the assured time becomes the leave time
        // plus 30 minutes; a leave time 45 minutes ahead stays as it is.
        long diffMs = Math.abs(System.currentTimeMillis() - leaveTimeMillis);
        long diffMin = TimeUnit.MILLISECONDS.toMinutes(diffMs);
        OLog.b("assured_outstation : onReviewButtonClicked , isAssuredCategory :  , pickupTimeMillis : " + leaveTimeMillis
                + " , diff min : " + diffMin);
        // an assured pickup that is too close to now is pushed out by the assurance interval
        if(diffMin < viewModel.getAssurancePickupInterval()){
            assuredLeaveTimeMillis = leaveTimeMillis + TimeUnit.MINUTES.toMillis(viewModel.getAssurancePickupInterval());
        }else{
            assuredLeaveTimeMillis = leaveTimeMillis;
        }
        returnTimeMillis = info.returnDate;
        minTripTime = info.minTripTime;
        leaveTimings = info.pickupTimings;
        returnTimings = info.assuredPickupTimings;
        // Published last so the fields above are already set; renderPreBooking, called next by the
        // outstation info observer, reads this value back.
        preBookingViewModel.getPreBookingDataLive().setValue(data);
    }

    private void renderPreBooking() {
        PreBookingData data = preBookingViewModel.getPreBookingDataLive().getValue();
        tripTypeAdapter = new TripTypesAdapter(data.tripTypes, this, ObjectsUtils.isNonNull(data) ? data.selectedRideType : null);
        tripTypeRecycler.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tripTypeRecycler.setAdapter(tripTypeAdapter);

        // With no saved ride type, a default is chosen from the trip types; otherwise the saved
        // type is restored. Both paths publish the type and update which date fields are shown.
        if (!ObjectsUtils.isNonNull(data) || !ObjectsUtils.isNotEmpty(data.selectedRideType)) {
            selectDefaultTripType(tripTypes);
        } else {
            restoreTripType(data);
        }

        // A zero return time shows SELECT; the leave time is always formatted, even when it is
        // zero.
        dropTimeView.setText(data.returnTimeMillis != 0? StringUtils.formatDateTime(data.returnTimeMillis) : "SELECT");
        pickupTimeView.setText(StringUtils.formatDateTime(data.leaveTimeMillis));
        leaveTimings = data.pickupTimings;
        returnTimings = data.assuredPickupTimings;

        OutstationCategoryModel categoryModel = viewModel.getCategoryModelLiveData().getValue();
        if(ObjectsUtils.isNonNull(categoryModel) && ObjectsUtils.isNonNull(categoryModel.disclaimerStripInfo) && ObjectsUtils.isNotEmpty(categoryModel.disclaimerStripInfo.getText())){
            disclaimerStrip.setVisibility(View.VISIBLE);
            disclaimerText.setText(categoryModel.disclaimerStripInfo.getText());
            // A color that fails the hex check is not applied, so the layout's default stays.
            if(TextExtensionsKt.isHexColor(categoryModel.disclaimerStripInfo.getTextColor())){
                disclaimerText.setTextColor(Color.parseColor(categoryModel.disclaimerStripInfo.getTextColor()));
            }
            if(TextExtensionsKt.isHexColor(categoryModel.disclaimerStripInfo.getBackgroundColor())) {
                disclaimerStrip.setBackgroundColor(Color.parseColor(categoryModel.disclaimerStripInfo.getBackgroundColor()));
            }
            GlideHelper.withContext(disclaimerIcon.getContext()).load(categoryModel.disclaimerStripInfo.getIconUrl()).apply(ImageExtensionsKt.createMockImageOptions()).into(disclaimerIcon);
        }else{
            disclaimerStrip.setVisibility(View.GONE);
        }
    }

    private void selectDefaultTripType(List<TripTypes> tripTypes) {
        if (!ObjectsUtils.isNotEmptyList(tripTypes)) {
            return;
        }
        boolean isOneWayAvailable = false;
        for (TripTypes item : tripTypes) {
            // Only the first one_way entry counts; if it is missing or unavailable, two_way is
            // chosen even when no two_way entry exists.
            if ("one_way".equalsIgnoreCase(item.type)) {
                isOneWayAvailable = item.isAvailable;
                break;
            }
        }

        if (isOneWayAvailable) {
            selectedRideType = "one_way";
        } else {
            selectedRideType = "two_way";
        }
        viewModel.getSelectedCategoryLiveData().setValue(selectedRideType);
        updateDateVisibility(selectedRideType);
    }

    private void restoreTripType(PreBookingData data) {
        selectedRideType = data.selectedRideType;
        viewModel.getSelectedCategoryLiveData().setValue(selectedRideType);
        updateDateVisibility(selectedRideType);
    }

    @Override
    public void setSpliceHeight(int height) {
    }

    @Override
    public void clearContent() {

        viewModel.getOutstationInfoLiveData().removeObservers(lifecycleOwner);
        // The value is cleared before the observers are removed so that a later observer does not
        // replay an old calendar request or result; the null checks in the observers ignore the
        // cleared value.
        viewModel.getCalendarTimingResultLiveData().setValue(null);
        viewModel.getCalendarTimingResultLiveData().removeObservers(lifecycleOwner);
        viewModel.getCalendarTypeLiveData().setValue(null);
        viewModel.getCalendarTypeLiveData().removeObservers(lifecycleOwner);
        viewModel.getSelectedCategoryLiveData().removeObservers(lifecycleOwner);
        // Removed by instance, which leaves other observers of the same LiveData in place.
        preBookingViewModel.getLoadingLive().removeObserver(loadingObserver);
        preBookingViewModel.getCachedFlag().removeObserver(cachedFlagObserver);

    }

    @Override
    public View createView(Context context, SpliceListener listener, CategoryBaseViewModel categoryViewModel, RideServiceViewModel rideServiceViewModel, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller attaches the returned root.
        rootView = inflater.inflate(R.layout.layout_trip_mode, null, false);
        this.listener = listener;
        // Views are bound before any observer is registered, because LiveData can deliver a stored
        // value as soon as the owner is active and the callbacks write to these views.
        bindViews(rootView);
        // The cast requires callers to pass an OutstationCategoryViewModel.
        viewModel = (OutstationCategoryViewModel) categoryViewModel;
        preBookingViewModel = rideServiceViewModel;


        viewModel.getOutstationInfoLiveData().observe(lifecycleOwner, new Observer<OutstationInfo>() {
            @Override
            public void onChanged(OutstationInfo outstationInfo) {
                // Info is applied before rendering because renderPreBooking reads the pre-booking
                // data that applyOutstationInfo publishes.
                if (ObjectsUtils.isNonNull(outstationInfo)) {
                    applyOutstationInfo(outstationInfo);
                    renderPreBooking();
                }
            }
        });

        loadingObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, the pickup field shows Now instead of a formatted date.
                if (ObjectsUtils.isNonNull(isLoading) && isLoading) {
                    pickupTimeView.setText("Now");
                }
            }
        };
        preBookingViewModel.getLoadingLive().observe(lifecycleOwner, loadingObserver);

        cachedFlagObserver = this::syncFromPreBooking;
        preBookingViewModel.getCachedFlag().observe(lifecycleOwner, cachedFlagObserver);

        viewModel.getCalendarTimingResultLiveData().observe(lifecycleOwner, new Observer<Resource<CalendarTimingModel, HttpsErrorCodes>>() {
            @Override
            public void onChanged(Resource<CalendarTimingModel, HttpsErrorCodes> calendarTimingModelHttpsErrorCodesResource) {
                if (ObjectsUtils.isNonNull(calendarTimingModelHttpsErrorCodesResource) && ObjectsUtils.isNonNull(calendarTimingModelHttpsErrorCodesResource.getData())) {
                    PreBookingData data = preBookingViewModel.getPreBookingDataLive().getValue();
                    // A return time saved in the pre-booking data takes priority over the result's
                    // returnStartTime.
                    if (ObjectsUtils.isNonNull(data) && data.returnTimeMillis != 0) {
                        returnTimeMillis = data.returnTimeMillis;
                    } else {
                        returnTimeMillis = calendarTimingModelHttpsErrorCodesResource.getData().returnStartTime;
                    }
                    openCalendar(CalendarType.RETURN, calendarTimingModelHttpsErrorCodesResource.getData());
                }
            }
        });

        viewModel.getCalendarTypeLiveData().observe(lifecycleOwner, new Observer<CalendarType>() {
            @Override
            public void onChanged(CalendarType calendarType) {
                if (ObjectsUtils.isNonNull(calendarType)) {
                    onDateFieldClicked(calendarType);
                }
            }
        });

        viewModel.getSelectedCategoryLiveData().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String selectedRideType) {
                if (ObjectsUtils.isNotEmpty(selectedRideType)) {
                    updateDateVisibility(selectedRideType);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCalendarTimingSelected(long leaveTimeMillis, long returnTimeMillis, CalendarTimingModel bookingModel) {
        // The overlay is closed first, so a rejected selection still dismisses the calendar.
        listener.onCloseRequested();
        PreBookingData data = preBookingViewModel.getPreBookingDataLive().getValue();
        if (!ObjectsUtils.isNonNull(data)) {
            data = new PreBookingData();
        }

        // A return earlier than the leave time is dropped with no change, so leave 5000 with
        // return 3000 stops here; a zero return means no return date and always passes.
        if (returnTimeMillis != 0 && leaveTimeMillis > returnTimeMillis) {
            return;
        }

        data.selectedRideType = selectedRideType;
        // While the ride service reports loading, the booking counts as now and the stored leave
        // time becomes the current clock time, not the picked value.
        data.isNow = Boolean.TRUE.equals(preBookingViewModel.getLoadingLive().getValue());
        if (returnTimeMillis != 0) {
            this.returnTimeMillis = returnTimeMillis;
            dropTimeView.setText(StringUtils.formatDateTime(returnTimeMillis));
            data.returnTimeMillis = this.returnTimeMillis;
        }

        if (leaveTimeMillis != 0) {
            this.leaveTimeMillis = leaveTimeMillis;
            pickupTimeView.setText(StringUtils.formatDateTime(leaveTimeMillis));
            data.leaveTimeMillis = data.isNow? System.currentTimeMillis() : this.leaveTimeMillis;
        }

        if (ObjectsUtils.isNonNull(bookingModel)) {
            viewModel.getCalendarTimingLiveData().setValue(bookingModel);
        }

        // Uses the fields, so a return picked earlier pairs with a newly picked leave time; the
        // duration goes to the promo code LiveData, and returnDuration is set only for two_way
        // trips.
        if (this.returnTimeMillis != 0 && this.leaveTimeMillis != 0) {
            preBookingViewModel.getPromoCodeLive().setValue(String.valueOf(StringUtils.getTripDuration(this.returnTimeMillis - this.leaveTimeMillis)));
            data.returnDuration = "two_way".equalsIgnoreCase(data.selectedRideType)
                    ? String.valueOf(StringUtils.getTripDuration(data.returnTimeMillis - data.leaveTimeMillis)) : null;
        }

        // A zero leave time clears the pre-booking data instead of storing a record without a
        // start.
        preBookingViewModel.getPreBookingDataLive().setValue(leaveTimeMillis == 0? null : data);
        viewModel.setCategoryConsent(BookingRepository.getInstance().getBookingIdLive().getValue(), true);
    }

    @Override
    public void onTripTypeSelected(int position) {
        // Every other visible child is deselected so that only one trip type looks selected.
        for (int i = 0; i < tripTypeRecycler.getChildCount(); i++) {
            if (i != position) {
                tripTypeAdapter.deselectView(tripTypeRecycler.getChildAt(i));
            }
        }
        // With no trip types the selection becomes null, and the visibility update ignores it.
        selectedRideType = ObjectsUtils.isNotEmptyList(tripTypes)? tripTypes.get(position).type : null;
        viewModel.getSelectedCategoryLiveData().setValue(selectedRideType);
        updateDateVisibility(selectedRideType);
        OutstationAnalytics.logTripTypeSelected(selectedRideType);
    }
}
