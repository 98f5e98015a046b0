/*
 * Builds the Epoxy models for the driver section of ride tracking from the DriverContainerData
 * passed to bindData, and handles taps on those models. getModels picks one card: soft allocation,
 * permit driver, the T2 layout or the plain driver card. It fills that card's UI model from the
 * bound data, then asks an ActionButtonGenerator to fill action items from the actionsMap entry
 * that matches the card. Taps go through handleAction, callDriver, messageDriver and
 * sendSmartReply to the navigator carried in the bound data, or open one of two bottom sheets that
 * are kept in fields so lifecycle callbacks can dismiss them. bindData must run before getModels
 * for a card to carry content; until then the builders produce empty UI models.
 */
package yoda.rearch.core.rideservice.trackride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.customer.R;
import com.lorvinor.customer.databinding.DriverDetailsBinding;
import com.lorvinor.garvoro.contracts.Container;
import com.lorvinor.garvoro.models.ContainerData;

import daltetia.search.track.actionbuttons.ActionButtonGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import yoda.rearch.core.rideservice.trackride.cardmodels.DriverContainerData;
import yoda.rearch.core.rideservice.trackride.cards.ActionsCard;
import yoda.rearch.core.rideservice.trackride.cards.ActionsCard_;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.DriverCard;
import yoda.rearch.core.rideservice.trackride.cards.DriverCardT2;
import yoda.rearch.core.rideservice.trackride.cards.DriverCardT2_;
import yoda.rearch.core.rideservice.trackride.cards.DriverCard_;
import yoda.rearch.core.rideservice.trackride.cards.PermitDriverCard;
import yoda.rearch.core.rideservice.trackride.cards.PermitDriverCard_;
import yoda.rearch.core.rideservice.trackride.cards.SoftAllocationCard;
import yoda.rearch.core.rideservice.trackride.cards.SoftAllocationCard_;
import yoda.rearch.models.track.InTripTimerConfig;
import yoda.rearch.models.track.SoftAllocationInfo;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;

public class DriverContainer extends Container {

    /**
     * Reused list that getModels clears and refills on each call, so a caller holding the returned
     * reference sees its contents replaced on the next call.
     */
    private List<EpoxyModel<?>> models;
    /**
     * Set only by bindData when it receives a DriverContainerData. While it is null, every builder
     * returns an empty or null model and every action handler does nothing.
     */
    private DriverContainerData driverData;
    private TrackRideAnalytics analytics;
    private com.google.android.material.bottomsheet.BottomSheetDialog detailsSheet;
    private com.google.android.material.bottomsheet.BottomSheetDialog driverDialogSheet;
    /**
     * Maps a card kind ("soft_allocation" or "default") to the ordered action keys handed to
     * populateActions; initActions refills it.
     */
    private HashMap<String, String[]> actionsMap = new HashMap<>(2);

    /**
     * Starts empty, so the constructor's initActions stores only the "default" entry; getModels
     * reassigns it before running initActions again for a soft allocation.
     */
    private String[] softAllocationActions = new String[]{};

    /**
     * Action keys for the permit, T2 and plain driver cards; each key has a matching case in
     * handleAction.
     */
    private String[] defaultActions = new String[]{
            "contact",
            "cancel_ride",
            "support",
            "share_details"
    };

    /**
     * Fixed at construction. When true, getModels shows DriverCardT2 instead of the plain card and
     * never adds the actions card.
     */
    private boolean useT2Layout = false;

    public DriverContainer(LifecycleOwner owner, TrackRideAnalytics analyticsProvider, boolean useT2Layout) {
        super(owner);
        models = new ArrayList<>();
        analytics = analyticsProvider;
        this.useT2Layout = useT2Layout;
        // Seeds actionsMap so the "default" entry exists before the first getModels call.
        initActions();
    }

    /**
     * Passed to every DriverDialogView; its callback dismisses whichever dialog driverDialogSheet
     * holds at that moment.
     */
    private DriverDialogView.DriverDialogListener driverDialogListener = () -> this.dismissDriverDialog();

    /**
     * Tap handler for the plain driver card's additional-details row; it opens the same details
     * sheet that the permit card opens.
     */
    private void onDetailsClickFromCard(TrackResponseModel.DriverInfo driver, TrackResponseModel.VehicleDetails vehicle, TrackResponseModel.BookingDetail bookingDetail, View v) {
        showAdditionalDetails(v, driver, vehicle, bookingDetail);
    }

    /**
     * Opens the enlarged driver sheet; buildPermitDriverCard wires it only when the driver image
     * is marked enlargeable.
     */
    private void openDriverSheet(TrackResponseModel.DriverInfo driverInfo, View v) {
        showDriverDialog(v, driverInfo);
    }

    private void onPermitDetailsClick(TrackResponseModel.DriverInfo driver, TrackResponseModel.VehicleDetails vehicle, TrackResponseModel.BookingDetail bookingDetail, View v) {
        showAdditionalDetails(v, driver, vehicle, bookingDetail);
    }

    /**
     * Close handler for the details sheet; it ignores the tapped view and dismisses the sheet held
     * in detailsSheet.
     */
    private quanolor.clicklistener.ViewClickListener dismissDetailsListener = view -> dismissDetailsSheet(view);

    /**
     * Returns Kotlin's Unit so that the method reference fits the generator's click-listener type;
     * the real work is in handleAction.
     */
    private kotlin.Unit onActionClick(String action) {
        handleAction(action);
        return kotlin.Unit.INSTANCE;
    }

    private void dismissDetailsSheet(View view) {
        if (ObjectsUtils.isNotNull(detailsSheet)) {
            detailsSheet.dismiss();
        }
    }

    private void dismissDriverDialog() {
        if (ObjectsUtils.isNotNull(driverDialogSheet)) {
            driverDialogSheet.dismiss();
        }
    }

    /**
     * Dispatches an action key coming from the action buttons. "contact" and "contact_support"
     * both reach callDriver, which dials the support number during soft allocation. Unknown keys,
     * and any key before bindData, do nothing.
     */
    private void handleAction(String action) {
        if (driverData == null) return;

        switch (action) {
            case "contact":
            case "contact_support":
                callDriver();
                break;
            case "share_details":
                ActionButtonClickHandler.onShareDetails(driverData.shareInfo, driverData.navigator);
                break;
            case "support":
                ActionButtonClickHandler.onSupport(driverData.bookingDetail, driverData.navigator);
                break;
            case "cancel_ride":
                ActionButtonClickHandler.onCancelRide(driverData.navigator);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the number from getDriverNumber to the navigator under "driver_number". It does
     * nothing without bound data or a navigator, but the number itself may still be null.
     */
    private void callDriver() {
        if(ObjectsUtils.isNotNull(driverData) && ObjectsUtils.isNotNull(driverData.navigator)) {
            Bundle bundle = new Bundle();
            bundle.putString("driver_number", getDriverNumber());
            driverData.navigator.navigate(TrackRideNavigator.ActionType.CALL_DRIVER, bundle);
        }
    }

    /**
     * Creates and shows a new details sheet on each call and stores it in detailsSheet for
     * dismissDetailsSheet and onPause. driver must be non-null; vehicle and bookingDetail may be
     * null, which leaves their fields unset.
     */
    private void showAdditionalDetails(View view, TrackResponseModel.DriverInfo driver, TrackResponseModel.VehicleDetails vehicle, TrackResponseModel.BookingDetail bookingDetail) {
        detailsSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(view.getContext());
        DriverDetailsBinding driverDetailsBinding = DriverDetailsBinding.inflate(LayoutInflater.from(view.getContext()), null, false);
        DriverAdditionalDetailsDialogView dialogView = new DriverAdditionalDetailsDialogView(driverDetailsBinding);
        DriverAdditionalDetailsDialogView.UiModel uiModel = new DriverAdditionalDetailsDialogView.UiModel();
        uiModel.setDriverImageUrl(driver.getImgUrl());
        uiModel.setRating(driver.getRating());
        uiModel.setDriverName(driver.getName());
        uiModel.setCloseListener(dismissDetailsListener);
        // Example: color "White", model "Sedan" and plate "AB 12" give "White Sedan <dot> AB 12";
        // with an empty color the line starts at the model.
        if (ObjectsUtils.isNotNull(vehicle)) {
            if (ObjectsUtils.isNonEmptyString(vehicle.getColor())) {
                uiModel.setVehicleInfo(String.format("%s %s %s %s", vehicle.getColor(), vehicle.getCarModel(), view.getContext().getString(R.string.dot_symbol), vehicle.getLicenseNumberText()));
            } else {
                uiModel.setVehicleInfo(String.format("%s %s %s", vehicle.getCarModel(), view.getContext().getString(R.string.dot_symbol), vehicle.getLicenseNumberText()));
            }
            uiModel.setLicenseNumber(vehicle.getLicenseNumberText());
            uiModel.setVehicleImageUrl(vehicle.getImgUrl());
        }
        if (ObjectsUtils.isNotNull(bookingDetail))
            uiModel.setCategoryId(bookingDetail.getCategoryId());
        // Shows only the first two entries of the additional-detail list. A one-entry list leaves
        // the second title and description unset, and entries past the second are not shown.
        if (ObjectsUtils.isNonEmptyList(driver.getAdditionalDetailList())) {
            ArrayList<TrackResponseModel.AdditionalDetail> details = driver.getAdditionalDetailList();
            if (details.size() > 0) {
                uiModel.setFirstDetailTitle(details.get(0).getTitle());
                uiModel.setFirstDetailDesc(details.get(0).getDesc());
            }
            if (driver.getAdditionalDetailList().size() > 1) {
                uiModel.setSecondDetailTitle(details.get(1).getTitle());
                uiModel.setSecondDetailDesc(details.get(1).getDesc());

            }
        }
        dialogView.bind(uiModel);
        // The analytics event is recorded before the sheet is shown, including when vehicle or
        // booking details were absent.
        analytics.trackDriverDetailsShown();
        detailsSheet.setContentView(driverDetailsBinding.getRoot());
        detailsSheet.show();
    }

    /**
     * Inflates a fresh driver dialog on each call and keeps it in driverDialogSheet, so that the
     * shared listener and onDestroy can dismiss it. Only the name, rating and image are shown.
     */
    private void showDriverDialog(View v, TrackResponseModel.DriverInfo driverInfo) {
        driverDialogSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(v.getContext());
        View view = LayoutInflater.from(v.getContext()).inflate(DriverDialogView.getLayoutId(), null, false);
        DriverDialogView driverDialogView = new DriverDialogView(view, driverDialogListener);
        DriverDialogView.UiModel uiModel = new DriverDialogView.UiModel();
        uiModel.name = driverInfo.getName();
        uiModel.rating = driverInfo.getRating();
        uiModel.imageUrl = driverInfo.getImgUrl();
        driverDialogView.bind(uiModel);
        driverDialogSheet.setContentView(view);
        driverDialogSheet.show();
    }

    /**
     * True only when booking details exist and their state is not "IN_PROGRESS", compared without
     * regard to case. Missing data or missing booking details give false, the same answer as in
     * progress. The result is passed to every populateActions call.
     */
    private boolean isNotInProgress() {
        TrackResponseModel.BookingDetail bookingDetail = null;
        if (ObjectsUtils.isNotNull(driverData)) {
            bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNotNull(bookingDetail)) {
                return !"IN_PROGRESS".equalsIgnoreCase(bookingDetail.getBookingState());
            }
        }
        return false;
    }

    // Maps the booking-state start time onto the local clock using the offset from the given reference time.
    private long getAdjustedTime(long originalTime, long bookingStateStartTime) {
        long currentTime = System.currentTimeMillis();

        // Example: server time 10000, state start 4000 and a local clock at 50000 give 50000 −
        // 6000 = 44000, the local moment the state began. A start later than the reference time
        // returns the current local time unchanged.
        return (originalTime >= bookingStateStartTime) ? currentTime - (originalTime - bookingStateStartTime) : currentTime;
    }

    /**
     * Pairs one in-trip timer config with the local time at which it becomes eligible; the delay
     * itself is the TreeMap key.
     */
    private class TimerEntry {
        long timeMillis;
        InTripTimerConfig config;

        public TimerEntry(int delay, long timeMillis, InTripTimerConfig config) {
            this.timeMillis = timeMillis;
            this.config = config;
        }
    }

    /**
     * Both ends are inclusive. A moment equal to a boundary therefore matches both the range
     * ending there and the one starting there, and in buildDriverCardT2 the later entry's text
     * wins.
     */
    private boolean isWithinRange(long currentTime, long startTime, long endTime) {
        return currentTime >= startTime && currentTime <= endTime;
    }

    /**
     * Stores the soft-allocation keys only when there are any, and always stores the defaults
     * again. An existing "soft_allocation" entry is overwritten and never removed.
     */
    private void initActions() {
        if (ObjectsUtils.isNonEmptyArray(softAllocationActions))
            actionsMap.put("soft_allocation", softAllocationActions);
        actionsMap.put("default", defaultActions);
    }

    /**
     * Returns null without bound data. Otherwise it copies the chat flag, details and config, and
     * wires the message, smart-reply and call taps to this container. The given driver, which may
     * be null, is captured for messageDriver.
     */
    private ChatStripUiRenderer.DataModel buildChatStrip(TrackResponseModel.DriverInfo driver) {
        if (ObjectsUtils.isNotNull(driverData)) {
            ChatStripUiRenderer.DataModel dataModel = new ChatStripUiRenderer.DataModel();
            dataModel.setChatEnabled(driverData.chatEnabled);
            dataModel.setChatDetails(driverData.chatDetails);
            dataModel.setChatConfig(driverData.chatConfig);
            dataModel.setOnMessageClick(() -> this.messageDriver(driver));
            dataModel.setOnSmartReplyClick(() -> sendSmartReply());
            dataModel.setOnCallClick(() -> this.callDriver());
            return dataModel;
        }
        return null;
    }

    /**
     * Requests the smart-reply screen with no arguments bundle; it does nothing without bound data
     * or a navigator.
     */
    private void sendSmartReply() {
        if (ObjectsUtils.isNotNull(driverData) && ObjectsUtils.isNotNull(driverData.navigator)) {
            driverData.navigator.navigate(TrackRideNavigator.ActionType.SMART_REPLY, null);
        }
    }

    /**
     * Returns the support number when the booking state is exactly "SOFT_ALLOCATION" (the case
     * must match) and the driver's mobile number otherwise. Either result is null when its source
     * object is missing.
     */
    private String getDriverNumber() {
        String driverNumber = null;
        String support = null;
        String bookingState = null;
        if (ObjectsUtils.isNotNull(driverData)) {
            if (ObjectsUtils.isNotNull(driverData.driverInfo)) {
                driverNumber = driverData.driverInfo.getMobileNumber();
            }

            if (ObjectsUtils.isNotNull(driverData.softAllocationInfo)) {
                support = driverData.softAllocationInfo.getSupportNo();
            }

            if (ObjectsUtils.isNotNull(driverData.bookingDetail)) {
                bookingState = driverData.bookingDetail.getBookingState();
            }
        }
        return "SOFT_ALLOCATION".equals(bookingState) ? support : driverNumber;
    }

    /**
     * Returns null without bound data or driverActions. Otherwise it builds five buttons in a
     * fixed order: contact, cancel, support, share, contact support. Each button takes its
     * action's text, and its flag is true only when the server sent that action.
     */
    private ActionButtonGenerator.ActionButtons buildActionButtons() {
        TrackResponseModel.DriverActions driverActions = driverData != null ? driverData.driverActions : null;
        ActionButtonGenerator.ActionButtons buttons =
                (driverActions != null) ? new ActionButtonGenerator.ActionButtons(
                        new ActionButtonGenerator.ActionButton((driverActions.getContact() != null ? driverActions.getContact().getText() : null), (driverActions.getContact() != null)),
                        new ActionButtonGenerator.ActionButton((driverActions.getCancel() != null ? driverActions.getCancel().getText() : null), (driverActions.getCancel() != null)),
                        new ActionButtonGenerator.ActionButton((driverActions.getSupport() != null ? driverActions.getSupport().getText() : null), (driverActions.getSupport() != null)),
                        new ActionButtonGenerator.ActionButton((driverActions.getShare() != null ? driverActions.getShare().getText() : null), (driverActions.getShare() != null)),
                        new ActionButtonGenerator.ActionButton((driverActions.getContactSupport() != null ? driverActions.getContactSupport().getText() : null), (driverActions.getContactSupport() != null))
                ) : null;
        return buttons;
    }

    /**
     * Fills the plain driver card. Each missing sub-object leaves its fields unset, and the
     * details tap is wired only when the driver has a non-empty additional-detail list. Example
     * vehicle text: "White Sedan", or just "Sedan" when the color is empty.
     */
    private DriverCard.UiModel buildDriverCard() {
        DriverCard.UiModel uiModel = new DriverCard.UiModel();
        if (ObjectsUtils.isNotNull(driverData)) {
            TrackResponseModel.DriverInfo driver = driverData.driverInfo;
            if (ObjectsUtils.isNotNull(driver)) {
                uiModel.setDriverName(driver.getName());
                uiModel.setRating(driver.getRating());
                uiModel.setDriverImageUrl(driver.getImgUrl());
                uiModel.setDriverTag(driver.getDriverTag());
                uiModel.setVaccinationBadge(driver.getVaccinationBadge());
                uiModel.setDriverTemperature(driver.getDriverTemperature());
                uiModel.setDriverTempLevel(driver.getDriverTempLevel());
            }
            TrackResponseModel.VehicleDetails vehicle = driverData.vehicleDetails;
            if (ObjectsUtils.isNotNull(vehicle)) {
                if (ObjectsUtils.isNonEmptyString(vehicle.getColor())) {
                    uiModel.setVehicleInfo(String.format("%s %s", vehicle.getColor(), vehicle.getCarModel()));
                } else {
                    uiModel.setVehicleInfo(vehicle.getCarModel());
                }
                uiModel.setLicenseNumber(vehicle.getLicenseNumberText());
                uiModel.setVehicleImageUrl(vehicle.getImgUrl());
            }
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNotNull(bookingDetail))
                uiModel.setCategoryId(bookingDetail.getCategoryId());
            if (ObjectsUtils.isNotNull(driver) && ObjectsUtils.isNonEmptyList(driver.getAdditionalDetailList())) {
                uiModel.setAdditionalDetails(driver.getAdditionalDetailList());
                uiModel.setOnAdditionalDetailsClick(view -> onDetailsClickFromCard(driver, vehicle, bookingDetail, view));
            }
            uiModel.setChatStripData(buildChatStrip(driver));

            TrackResponseModel.DriverActions driverActions = driverData != null ? driverData.driverActions : null;
            // Contact shows as enabled only when the server actions include a contact entry, the
            // same check buildActionButtons uses for its first button.
            uiModel.setContactEnabled((driverActions != null && driverActions.getContact() != null));
        }
        return uiModel;
    }

    /**
     * Fills the T2 card with name, image, estimated delivery and booking state. It then picks the
     * timer text from the in-trip timer map and attaches the chat strip.
     */
    private DriverCardT2.UiModel buildDriverCardT2() {
        DriverCardT2.UiModel uiModel = new DriverCardT2.UiModel();
        if (ObjectsUtils.isNotNull(driverData)) {
            TrackResponseModel.DriverInfo driver = driverData.driverInfo;
            if (ObjectsUtils.isNotNull(driver)) {
                uiModel.setDriverName(driver.getName());
                uiModel.setDriverImageUrl(driver.getImgUrl());
                uiModel.setEstimatedDelivery(driver.getEstimatedDelivery());
            }
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNotNull(bookingDetail))
                uiModel.setBookingState(bookingDetail.getBookingState());

            if (ObjectsUtils.isNotNull(driverData.inTripTimerData)) {
                // The anchor is the local time at which the current booking state began, so each
                // delay counts from the start of the state and not from the time of this build.
                long currentTime = getAdjustedTime(driverData.serverTime, driverData.inTripTimerData.getBookingStateStartTime());

                HashMap<String, InTripTimerConfig> timerMap = driverData.inTripTimerData.getInTripTimerConfigurationMap();
                if (timerMap != null && timerMap.size() > 0) {
                    HashMap<Integer, TimerEntry> sdkTimerMap = new HashMap<>();

                    for (Map.Entry<String, InTripTimerConfig> entry : timerMap.entrySet()) {
                        // Keys are delays in seconds written as decimal strings; a non-numeric key
                        // makes parseInt throw NumberFormatException. Keys that parse to the same
                        // number collapse into one entry.
                        int delay = Integer.parseInt(entry.getKey());
                        InTripTimerConfig config = entry.getValue();
                        long time = currentTime + delay * 1000;
                        sdkTimerMap.put(delay, new TimerEntry(delay, time, config));
                    }

                    // The TreeMap orders by numeric delay, so "120" follows "60", unlike string
                    // order. Example: keys "0", "60" and "120" with the state begun 90 s ago; only
                    // the range [60 s, 120 s] holds, so the "60" config supplies the text when it
                    // is visible.
                    TreeMap<Integer, TimerEntry> sortedDelayMap = new TreeMap<>(sdkTimerMap);

                    // Entries are visited in ascending delay. Each visible config whose range holds
                    // now writes the timer text, so a later visible entry replaces text set by an
                    // earlier one. The last entry has no next entry.
                    long now = System.currentTimeMillis();
                    for (Map.Entry<Integer, TimerEntry> entry : sortedDelayMap.entrySet()) {
                        Map.Entry<Integer, TimerEntry> nextEntry = sortedDelayMap.higherEntry(entry.getKey());

                        if (nextEntry != null && isWithinRange(now, entry.getValue().timeMillis, nextEntry.getValue().timeMillis)) {
                            InTripTimerConfig config = entry.getValue().config;
                            if (config != null && config.getVisible()) {
                                uiModel.setTimerText(config.getText());
                                uiModel.setTimerSubText(config.getSubText());
                            }
                        } else if (nextEntry == null && now >= entry.getValue().timeMillis) {
                            InTripTimerConfig config = entry.getValue().config;
                            if (config != null && config.getVisible()) {
                                uiModel.setTimerText(config.getText());
                                uiModel.setTimerSubText(config.getSubText());
                            }
                        }
                    }
                }
            }
            uiModel.setChatStripData(buildChatStrip(driver));
        }
        return uiModel;
    }

    /**
     * Fills the permit card. The driver image opens the enlarged sheet only when it is
     * enlargeable, and permits are joined into one line. Example: ("A1", "Auth1") and ("B2",
     * "Auth2") give "A1 : Auth1, B2 : Auth2".
     */
    private PermitDriverCard.UiModel buildPermitDriverCard() {
        PermitDriverCard.UiModel uiModel = new PermitDriverCard.UiModel();

        if (ObjectsUtils.isNotNull(driverData)) {
            TrackResponseModel.DriverInfo driver = driverData.driverInfo;
            if (ObjectsUtils.isNotNull(driver)) {
                uiModel.setDriverName(driver.getName());
                uiModel.setRating(driver.getRating());
                uiModel.setDriverImageUrl(driver.getImgUrl());
                if (driver.isImageEnlargeable()) {
                    uiModel.setOnDriverImageClick(v -> openDriverSheet(driver, v));
                }
                if (ObjectsUtils.isNonEmptyList(driver.getPermitDetailList())) {
                    String permitText = "";
                    for (TrackResponseModel.PermitDetail detail : driver.getPermitDetailList()) {
                        permitText = permitText.concat(String.format("%s : %s, ", detail.getPermitNumberText(), detail.getPermitIssuingAuthorityText()));
                    }
                    // Removes the trailing ", " that the loop leaves. The list is non-empty here,
                    // so the text always ends with that separator.
                    if (ObjectsUtils.isNonEmptyString(permitText))
                        permitText = permitText.substring(0, permitText.length() - 2);
                    uiModel.setPermitDetails(permitText);
                }
            }
            TrackResponseModel.VehicleDetails vehicle = driverData.vehicleDetails;
            if (ObjectsUtils.isNotNull(vehicle)) {
                if (ObjectsUtils.isNonEmptyString(vehicle.getColor())) {
                    uiModel.setVehicleInfo(String.format("%s %s", vehicle.getColor(), vehicle.getCarModel()));
                } else {
                    uiModel.setVehicleInfo(vehicle.getCarModel());
                }
                uiModel.setLicenseNumber(vehicle.getLicenseNumberText());
                uiModel.setVehicleImageUrl(vehicle.getImgUrl());
            }
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNotNull(bookingDetail))
                uiModel.setCategoryId(bookingDetail.getCategoryId());
            if (ObjectsUtils.isNotNull(driver) && ObjectsUtils.isNonEmptyList(driver.getAdditionalDetailList())) {
                uiModel.setAdditionalDetails(driver.getAdditionalDetailList());
                uiModel.setOnAdditionalDetailsClick(view -> onPermitDetailsClick(driver, vehicle, bookingDetail, view));
            }
            uiModel.setChatStripData(buildChatStrip(driver));
        }

        return uiModel;
    }

    /**
     * Sets the message and OTP only when both the soft-allocation info and the booking details
     * exist; otherwise the card model stays empty.
     */
    private SoftAllocationCard.UiModel buildSoftAllocationCard() {
        SoftAllocationCard.UiModel uiModel = new SoftAllocationCard.UiModel();
        if (ObjectsUtils.isNotNull(driverData)) {
            SoftAllocationInfo softAllocationInfo = driverData.softAllocationInfo;
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNotNull(softAllocationInfo) && ObjectsUtils.isNotNull(bookingDetail)) {
                uiModel.message = softAllocationInfo.getMessage();
                uiModel.otp = bookingDetail.getOtp();
            }
        }
        return uiModel;
    }

    /**
     * True when the bound driver has at least one permit; getModels then uses the permit card
     * unless soft allocation applies first.
     */
    private boolean hasPermits() {
        return ObjectsUtils.isNotNull(driverData)
                && ObjectsUtils.isNotNull(driverData.driverInfo)
                && ObjectsUtils.isNonEmptyList(driverData.driverInfo.getPermitDetailList());
    }

    /**
     * The presence of soft-allocation info alone selects the soft-allocation card. getDriverNumber
     * instead looks at the booking state.
     */
    private boolean isSoftAllocation() {
        return ObjectsUtils.isNotNull(driverData)
                && ObjectsUtils.isNotNull(driverData.softAllocationInfo);
    }

    /**
     * Sends MESSAGE_DRIVER with "driver_name", plus "vehicle_number" and "booking_state" when
     * their sources exist. It does nothing without bound data, a navigator or a driver.
     */
    private void messageDriver(TrackResponseModel.DriverInfo driver) {
        if (ObjectsUtils.isNotNull(driverData)
                && ObjectsUtils.isNotNull(driverData.navigator)
                && ObjectsUtils.isNotNull(driver)) {
            Bundle bundle = new Bundle();
            bundle.putString("driver_name", driver.getName());
            if (ObjectsUtils.isNotNull(driverData.vehicleDetails)) {
                bundle.putString("vehicle_number", driverData.vehicleDetails.getLicenseNumberText());
            }
            if (ObjectsUtils.isNotNull(driverData.bookingDetail)) {
                bundle.putString("booking_state", driverData.bookingDetail.getBookingState());
            }
            driverData.navigator.navigate(TrackRideNavigator.ActionType.MESSAGE_DRIVER, bundle);
        }
    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // Clearing keeps one list instance across rebuilds; see the models field.
        models.clear();
        ArrayList<ActionButtonGenerator.ActionItem> actionItems = new ArrayList<>();
        ActionButtonGenerator actionButtonGenerator = new ActionButtonGenerator();
        actionButtonGenerator.setOnActionClickListener(this::onActionClick);
        // The shadow flag passed to populateActions is true only when driver info is bound.
        boolean negativeShadow = driverData != null && driverData.driverInfo != null;

        ActionButtonGenerator.ActionButtons actionButtons = buildActionButtons();
        // Priority: soft allocation first, then permits, then the layout flag chooses T2 or the
        // plain card.
        if (isSoftAllocation()) {
            SoftAllocationCard_ softAllocationCard = new SoftAllocationCard_().id("soft_allocation").uiModel(buildSoftAllocationCard());
            models.add(softAllocationCard);
            // With a non-empty support number the actions are "contact_support" and then
            // "cancel_ride"; without one only "cancel_ride" remains.
            if (ObjectsUtils.isNotNull(driverData) && ObjectsUtils.isNotNull(driverData.softAllocationInfo) && ObjectsUtils.isNonEmptyString(driverData.softAllocationInfo.getSupportNo()))
                softAllocationActions = new String[]{
                        "contact_support",
                        "cancel_ride"
                };
            else
                softAllocationActions = new String[]{
                        "cancel_ride"
                };
            // Must run after the reassignment above, because actionsMap keeps the array it was
            // given and would otherwise still hold the previous one, which is empty on the first
            // build.
            initActions();
            actionButtonGenerator.populateActions(actionsMap.get("soft_allocation"), actionItems, isNotInProgress(), negativeShadow, actionButtons);
        } else if (hasPermits()) {
            PermitDriverCard_ driverCard = new PermitDriverCard_().id("driver").uiModel(buildPermitDriverCard());
            models.add(driverCard);
            actionButtonGenerator.populateActions(actionsMap.get("default"), actionItems, isNotInProgress(), negativeShadow, actionButtons);
        } else {
            if (useT2Layout) {
                DriverCardT2_ driverCardT2_ = new DriverCardT2_().id("drivert2").uiModel(buildDriverCardT2());
                models.add(driverCardT2_);
                actionButtonGenerator.populateActions(actionsMap.get("default"), actionItems, isNotInProgress(), negativeShadow, actionButtons);
            } else {
                DriverCard_ driverCard = new DriverCard_().id("driver").uiModel(buildDriverCard());
                models.add(driverCard);

                actionButtonGenerator.populateActions(actionsMap.get("default"), actionItems, isNotInProgress(), negativeShadow, actionButtons);
            }
        }
        // The actions card is added only outside the T2 layout, and only when no data is bound or
        // chat is disabled.
        if (!useT2Layout && (driverData == null || !driverData.chatEnabled)) {
            ActionsCard_ actionsCard = new ActionsCard_().id("action").actionsList(new ActionsCard.ActionsList(actionItems));
            models.add(actionsCard);
        }
        return models;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    /**
     * Only the details sheet is dismissed on pause; the driver dialog stays open until onDestroy.
     */
    @Override
    public void onPause() {
        if (ObjectsUtils.isNotNull(detailsSheet)) detailsSheet.dismiss();
    }

    @Override
    public void onDestroy() {
        // Dismisses the driver dialog kept by showDriverDialog; the details sheet is left to
        // onPause.
        dismissDriverDialog();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Ignores null and other ContainerData types and keeps the previous data. It does not rebuild
     * anything, so getModels must be called again to show the new data.
     */
    @Override
    public void bindData(ContainerData data) {
        if (ObjectsUtils.isNotNull(data)) {
            if (data instanceof DriverContainerData) {
                this.driverData = (DriverContainerData) data;
            }
        }
    }
}
