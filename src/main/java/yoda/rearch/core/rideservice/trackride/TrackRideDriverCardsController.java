/*
 * Turns the ride data bound through bindContainer into a list of Epoxy models for the track ride
 * screen: one driver card plus, in most layouts, a card of action buttons. getModels picks the
 * card by priority (soft allocation, then permit details, then the T2 layout, then the plain
 * driver card) and fills it from the shared driverData field. Button and chat taps flow back
 * through onActionSelected, handleAction and callDriver to the navigator held in driverData. Two
 * bottom sheets show driver details on demand and are dismissed on pause and destroy.
 */
package yoda.rearch.core.rideservice.trackride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.databinding.DriverAdditionalDetailsBinding;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.garvoro.models.ContainerData;

import daltetia.search.track.actionbuttons.ActionButtonGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;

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
import yoda.rearch.models.track.InTripConfigurationDetails;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Builds the driver card models and action buttons for the track ride screen.
 */
public class TrackRideDriverCardsController extends LifecycleEpoxyController {

    /**
     * Action name lists keyed by card state. "default" is always present once the constructor
     * runs; "soft_allocation" appears only after getModels has given softAllocationActions a
     * non-empty value and called initActions.
     */
    @NonNull
    private HashMap<String, String[]> actionsByState = new HashMap<>(2);
    /**
     * Starts empty, so the constructor's initActions call skips the "soft_allocation" key.
     * getModels reassigns it in the soft-allocation branch before registering it.
     */
    private String[] softAllocationActions = new String[]{};
    /**
     * The order here is the order passed to ActionButtonGenerator.buildButtons for every
     * non-soft-allocation card.
     */
    private String[] defaultActions = new String[]{"contact", "cancel_ride", "support", "share_details"};

    /**
     * Set once from the constructor flag. When true, and no soft allocation or permit card
     * applies, the T2 card is used; the actions card is also left out entirely.
     */
    private boolean useT2Layout = false;

    private TrackRideAnalytics analytics;
    /**
     * Set only by bindContainer and null until then, which is why every builder and handler checks
     * it first.
     */
    private DriverContainerData driverData;

    /**
     * Points at the most recent sheet; each show creates a new one, so the dismiss calls act only
     * on the latest.
     */
    private BottomSheetDialog driverDialogSheet;

    private BottomSheetDialog additionalDetailsSheet;

    public TrackRideDriverCardsController(androidx.lifecycle.LifecycleOwner lifecycleOwner,
                                          TrackRideAnalytics analytics,
                                          boolean isEvSupplyEnabled) {
        // The lifecycle owner goes to the base controller, which calls the lifecycle hooks further
        // down this class.
        super(lifecycleOwner);
        this.analytics = analytics;
        this.useT2Layout = isEvSupplyEnabled;
        // Must run here so the "default" key exists before the first getModels call looks it up.
        initActions();
    }

    /**
     * True whenever soft allocation metadata is present. The booking state is not checked, so this
     * alone sends getModels into the soft-allocation branch.
     */
    private boolean hasSoftAllocation() {
        return ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.driverInfo);
    }

    /**
     * Inclusive at both ends: isBetween(10, 10, 20) and isBetween(20, 10, 20) are both true.
     */
    private boolean isBetween(long time, long lowerBound, long higherBound) {
        return time >= lowerBound && time <= higherBound;
    }

    /**
     * Does nothing unless both the navigator and the driver detail exist. The vehicle number and
     * booking state keys are added only when their sources are non-null, so the receiver may get a
     * bundle with just the driver name.
     */
    private void sendMessageDriver(TrackResponseModel.DriverDetail driverDetail) {
        if (ObjectsUtils.isNonNull(driverData)) {
            if (ObjectsUtils.isNonNull(driverData.navigator)
                    && ObjectsUtils.isNonNull(driverDetail)) {
                Bundle props = new Bundle();
                props.putString("driver_name", driverDetail.getName());
                if (ObjectsUtils.isNonNull(driverData.vehicleDetails)) {
                    props.putString("vehicle_number", driverData.vehicleDetails.getLicenseNumberText());
                }
                if (ObjectsUtils.isNonNull(driverData.bookingDetail)) {
                    props.putString("booking_state", driverData.bookingDetail.getBookingState());
                }
                driverData.navigator.onAction(TrackRideNavigator.TrackRideAction.MESSAGE_DRIVER, props);
            }
        }
    }

    private void sendSmartReply() {
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.navigator)) {
            // Smart reply carries no extra data, so a null bundle is passed.
            driverData.navigator.onAction(TrackRideNavigator.TrackRideAction.SMART_REPLY, null);
        }
    }

    /**
     * Opened from the driver card's info icon, which is wired only when the driver has additional
     * details. That keeps driverDetail non-null for the sheet builder.
     */
    private void onDriverCardDetailsClick(TrackResponseModel.DriverDetail driverDetail, TrackResponseModel.VehicleDetails vehicleDetails, TrackResponseModel.BookingDetail bookingDetail, View view) {
        showAdditionalDetailsSheet(view, driverDetail, vehicleDetails, bookingDetail);
    }

    /**
     * Wired only when the permit driver's image is marked enlargeable.
     */
    private void onPermitImageClick(TrackResponseModel.DriverDetail driverDetail, View view) {
        showDriverDialog(view, driverDetail);
    }

    private void onPermitDetailsClick(TrackResponseModel.DriverDetail driverDetail, TrackResponseModel.VehicleDetails vehicleDetails, TrackResponseModel.BookingDetail bookingDetail, View view) {
        showAdditionalDetailsSheet(view, driverDetail, vehicleDetails, bookingDetail);
    }

    /**
     * Returns Unit.INSTANCE so the method reference fits the Kotlin function type that
     * setActionCallback expects.
     */
    private Unit onActionSelected(String actionName) {
        handleAction(actionName);
        return Unit.INSTANCE;
    }

    /**
     * Held as one field so every details sheet shares the same debounced dismiss handler.
     */
    private final DebounceClickListener additionalSheetDismissListener = this::dismissAdditionalDetailsSheet;

    private void dismissAdditionalDetailsSheet(View view) {
        if (ObjectsUtils.isNonNull(additionalDetailsSheet)) {
            additionalDetailsSheet.dismiss();
        }
    }

    /**
     * Passed to each new DriverDialogView so its done action closes whichever dialog is current.
     */
    private final DriverDialogView.DoneListener driverDialogDismissListener = this::dismissDriverDialog;

    private void dismissDriverDialog() {
        if (ObjectsUtils.isNonNull(driverDialogSheet)) {
            driverDialogSheet.dismiss();
        }
    }

    /**
     * Ignores taps before any data is bound. Both contact actions go through callDriver, which
     * picks the driver or support number from the booking state. Names not listed here fall
     * through the switch and do nothing.
     */
    private void handleAction(String actionName) {
        if (driverData == null) { return; }
        switch (actionName) {
            case "contact":
            case "contact_support":
                callDriver();
                break;
            case "support":
                ActionButtonClickHandler.support(driverData.bookingDetail, driverData.navigator);
                break;
            case "cancel_ride":
                ActionButtonClickHandler.cancelRide(driverData.navigator);
                break;
            case "share_details":
                ActionButtonClickHandler.share(driverData.shareInfo, driverData.navigator);
                break;
        }
    }

    private void callDriver() {
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.navigator)) {
            // The number may be null when the needed detail is missing; it is still sent under
            // "driver_number".
            Bundle props = new Bundle();
            props.putString("driver_number", getDriverPhoneNumber());
            driverData.navigator.onAction(TrackRideNavigator.TrackRideAction.CALL_DRIVER, props);
        }
    }

    /**
     * Needs a non-null driverDetail because it reads it without a check; vehicle and booking
     * details are optional. Each call builds a fresh sheet and replaces the field. The analytics
     * event fires on every open.
     */
    private void showAdditionalDetailsSheet(View anchor, TrackResponseModel.DriverDetail driverDetail, TrackResponseModel.VehicleDetails vehicleDetail, TrackResponseModel.BookingDetail bookingDetail) {
        additionalDetailsSheet = new BottomSheetDialog(anchor.getContext());

        DriverAdditionalDetailsBinding view = DriverAdditionalDetailsBinding.inflate(LayoutInflater.from(anchor.getContext()), null, false);
        DriverAdditionalDetailsDialogView dialogView = new DriverAdditionalDetailsDialogView(view);
        DriverAdditionalDetailsDialogView.UiModel uiModel = new DriverAdditionalDetailsDialogView.UiModel();

        uiModel.setImageUrl(driverDetail.getImgUrl());
        uiModel.setRating(driverDetail.getRating());
        uiModel.setDriverName(driverDetail.getName());
        uiModel.setDismissListener(additionalSheetDismissListener);

        if (ObjectsUtils.isNonNull(vehicleDetail)) {
            if (ObjectsUtils.isNotEmpty(vehicleDetail.getColor())) {
                // With colour "White", model "Sedan" and plate "AB12" this yields "White Sedan
                // <dot symbol> AB12"; without a colour it yields "Sedan <dot symbol> AB12".
                uiModel.setCarDetails(String.format("%s %s %s %s", vehicleDetail.getColor(), vehicleDetail.getCarModel(), anchor.getContext().getString(R.string.dot_symbol), vehicleDetail.getLicenseNumberText()));
            } else {
                uiModel.setCarDetails(String.format("%s %s %s", vehicleDetail.getCarModel(), anchor.getContext().getString(R.string.dot_symbol), vehicleDetail.getLicenseNumberText()));
            }
            uiModel.setLicenseNumber(vehicleDetail.getLicenseNumberText());
            uiModel.setCarImageUrl(vehicleDetail.getImgUrl());
        }
        if (ObjectsUtils.isNonNull(bookingDetail)) {
            uiModel.setCategoryId(bookingDetail.getCategoryId());
        }

        // Only the first two additional details fill the title and description slots; any later
        // entries are not shown in this sheet.
        if (ObjectsUtils.isNotEmptyList(driverDetail.getAdditionalDetailList())) {
            ArrayList<TrackResponseModel.AdditionalDetail> additionalDetailList = driverDetail.getAdditionalDetailList();
            if (additionalDetailList.size() > 0) {
                uiModel.setTitle1(additionalDetailList.get(0).getText());
                uiModel.setDesc1(additionalDetailList.get(0).getSubText());
            }
            if (driverDetail.getAdditionalDetailList().size() > 1) {
                uiModel.setTitle2(additionalDetailList.get(1).getText());
                uiModel.setDesc2(additionalDetailList.get(1).getSubText());
            }
        }

        dialogView.render(uiModel);
        analytics.trackDriverPermitDetailsClicked();

        additionalDetailsSheet.setContentView(view.getRoot());
        additionalDetailsSheet.show();
    }

    /**
     * Shows the driver's name, rating and photo. Closing it goes through
     * driverDialogDismissListener, and onDestroy closes it too.
     */
    private void showDriverDialog(View anchor, TrackResponseModel.DriverDetail detail) {
        driverDialogSheet = new BottomSheetDialog(anchor.getContext());
        View view = LayoutInflater.from(anchor.getContext()).inflate(DriverDialogView.getLayoutId(), null, false);
        DriverDialogView dialogView = new DriverDialogView(view, driverDialogDismissListener);
        DriverDialogView.UiModel uiModel = new DriverDialogView.UiModel();
        uiModel.driverName = detail.getName();
        uiModel.rating = detail.getRating();
        uiModel.imageUrl = detail.getImgUrl();

        dialogView.render(uiModel);
        driverDialogSheet.setContentView(view);

        driverDialogSheet.show();
    }

    /**
     * False when driverData or its booking detail is missing, so absent data is not treated as
     * "not in progress". The state compare ignores case: "in_progress" also counts as in progress.
     */
    private boolean isBookingNotInProgress() {
        return ObjectsUtils.isNonNull(driverData)
                && ObjectsUtils.isNonNull(driverData.bookingDetail)
                && !"IN_PROGRESS".equalsIgnoreCase(driverData.bookingDetail.getBookingState());
    }

    /**
     * Returns a device-clock instant to stand in for the state's start. The elapsed time in the
     * state is taken as of the server's last update. Example: state start 1,000 and last update
     * 61,000 give diff 60,000; at now = 500,000 the result is 440,000. Time passing since the last
     * update is not added. If the last update predates the state start, the result is simply now,
     * meaning zero elapsed time.
     */
    private long computeAdjustedTime(long lastUpdatedAtMillis, long stateStartTimestampMillis) {
        long currentMillis = System.currentTimeMillis();
        if (lastUpdatedAtMillis >= stateStartTimestampMillis) {
            long diff = lastUpdatedAtMillis - stateStartTimestampMillis;
            return currentMillis - diff;
        }
        return currentMillis;
    }

    /**
     * put replaces existing values, so calling this again after softAllocationActions changes
     * swaps in the new list for the same key.
     */
    private void initActions() {
        if (ObjectsUtils.isNotEmptyArray(softAllocationActions)) {
            actionsByState.put("soft_allocation", softAllocationActions);
        }
        actionsByState.put("default", defaultActions);
    }

    /**
     * Returns null when no data is bound. The click listeners capture this driverDetail, so a null
     * detail makes the chat tap a no-op in sendMessageDriver.
     */
    private ChatStripUiRenderer.DataModel buildChatStrip(TrackResponseModel.DriverDetail detail) {
        if (ObjectsUtils.isNonNull(driverData)) {
            ChatStripUiRenderer.DataModel chatStripData = new ChatStripUiRenderer.DataModel();
            chatStripData.setVisible(driverData.isChatEnabled);
            chatStripData.setSmartReplyState(driverData.chatStripState);
            chatStripData.setSmartReply(driverData.chatModel);
            chatStripData.setChatClickListener(() -> sendMessageDriver(detail));
            chatStripData.setSmartReplyClickListener(this::sendSmartReply);
            chatStripData.setContactClickListener(this::callDriver);
            return chatStripData;
        }
        return null;
    }

    /**
     * Uses the support number only when the booking state equals "SOFT_ALLOCATION" exactly, case
     * included. Any other state, or a missing booking detail, uses the driver's mobile number.
     * Either value may be null if its source object is absent.
     */
    private String getDriverPhoneNumber() {
        String driverMobile = null;
        String freshdeskNumber = null;
        String bookingState = null;

        if (ObjectsUtils.isNonNull(driverData)) {
            if (ObjectsUtils.isNonNull(driverData.rideInfo)) {
                driverMobile = driverData.rideInfo.getMobileNumber();
            }
            if (ObjectsUtils.isNonNull(driverData.driverInfo)) {
                freshdeskNumber = driverData.driverInfo.getSupportNo();
            }
            if (ObjectsUtils.isNonNull(driverData.bookingDetail)) {
                bookingState = driverData.bookingDetail.getBookingState();
            }

            if ("SOFT_ALLOCATION".equals(bookingState)) {
                return freshdeskNumber;
            } else {
                return driverMobile;
            }
        }
        return null;
    }

    /**
     * Returns null when no CTA config is bound. Otherwise it builds five ConfigInfo entries,
     * passed in positional order: contact, cancel, support, share, contact support. Each carries
     * the config's text and a flag that is true only when that config exists.
     */
    private ActionButtonGenerator.CtaConfigs buildActionButtons() {
        TrackResponseModel.CtaConfigs ctaConfigs = driverData != null ? driverData.rideStatus : null;
        if (ctaConfigs == null) { return null; }

        return new ActionButtonGenerator.CtaConfigs(
                new ActionButtonGenerator.ConfigInfo(
                        ctaConfigs.getContact() != null ? ctaConfigs.getContact().getText() : null,
                        ctaConfigs.getContact() != null),
                new ActionButtonGenerator.ConfigInfo(
                        ctaConfigs.getCancel() != null ? ctaConfigs.getCancel().getText() : null,
                        ctaConfigs.getCancel() != null),
                new ActionButtonGenerator.ConfigInfo(
                        ctaConfigs.getSupport() != null ? ctaConfigs.getSupport().getText() : null,
                        ctaConfigs.getSupport() != null),
                new ActionButtonGenerator.ConfigInfo(
                        ctaConfigs.getShare() != null ? ctaConfigs.getShare().getText() : null,
                        ctaConfigs.getShare() != null),
                new ActionButtonGenerator.ConfigInfo(
                        ctaConfigs.getContactSupport() != null ? ctaConfigs.getContactSupport().getText() : null,
                        ctaConfigs.getContactSupport() != null));
    }

    /**
     * Always returns a model, even an empty one when no data is bound, so getModels can add the
     * card without a null check.
     */
    private DriverCard.UiModel buildDriverCardModel() {
        DriverCard.UiModel uiModel = new DriverCard.UiModel();

        if (ObjectsUtils.isNonNull(driverData)) {
            TrackResponseModel.DriverDetail driverDetail = driverData.rideInfo;
            if (ObjectsUtils.isNonNull(driverDetail)) {
                uiModel.setDriverName(driverDetail.getName());
                uiModel.setRating(driverDetail.getRating());
                uiModel.setDriverImageUrl(driverDetail.getImgUrl());
                uiModel.setProText(driverDetail.getDriverTag());
                uiModel.setVaccineText(driverDetail.getVaccinationBadge());
                uiModel.setTemperatureText(driverDetail.getDriverTemperature());
                uiModel.setTemperatureValue(driverDetail.getDriverTempLevel());
            }
            TrackResponseModel.VehicleDetails vehicleDetails = driverData.vehicleDetails;
            if (ObjectsUtils.isNonNull(vehicleDetails)) {
                if (ObjectsUtils.isNotEmpty(vehicleDetails.getColor())) {
                    // Colour "White" and model "Sedan" give the tagline "White Sedan"; with no
                    // colour it is just "Sedan".
                    uiModel.setTagline(String.format("%s %s", vehicleDetails.getColor(), vehicleDetails.getCarModel()));
                } else {
                    uiModel.setTagline(vehicleDetails.getCarModel());
                }
                uiModel.setVehicleInfo(vehicleDetails.getLicenseNumberText());
                uiModel.setCarImageUrl(vehicleDetails.getImgUrl());
            }
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                uiModel.setCarType(bookingDetail.getCategoryId());
            }

            // The info listener is wired only when there are details to show, so the details sheet
            // never opens empty.
            if (ObjectsUtils.isNonNull(driverDetail) && ObjectsUtils.isNotEmptyList(driverDetail.getAdditionalDetailList())) {
                uiModel.setTrackSteps(driverDetail.getAdditionalDetailList());
                uiModel.setInfoClickListener(v -> onDriverCardDetailsClick(driverDetail, vehicleDetails, bookingDetail, v));
            }
            uiModel.setChatData(buildChatStrip(driverDetail));
            // Depends on the contact CTA being configured. This is separate from the chat strip's
            // own visibility, which comes from isChatEnabled.
            uiModel.setChatEnabled(driverData != null && driverData.rideStatus != null && driverData.rideStatus.getContact() != null);
        }
        return uiModel;
    }

    /**
     * Fills the T2 card's name, image and status, and picks a timed title and footer from the
     * in-trip timer map.
     */
    private DriverCardT2.UiModel buildDriverCardT2Model() {
        DriverCardT2.UiModel uiModel = new DriverCardT2.UiModel();

        if (ObjectsUtils.isNonNull(driverData)) {
            TrackResponseModel.DriverDetail driverDetail = driverData.rideInfo;
            if (ObjectsUtils.isNonNull(driverDetail)) {
                uiModel.setName(driverDetail.getName());
                uiModel.setImageUrl(driverDetail.getImgUrl());
                uiModel.setSubtitle(driverDetail.getEstimatedDelivery());
            }
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                uiModel.setStatus(bookingDetail.getBookingState());
            }

            if (ObjectsUtils.isNonNull(driverData.statusInfo)) {
                // Reference point for the timer offsets below; see computeAdjustedTime for how
                // last-update lag is handled.
                long refValueMillis = computeAdjustedTime(driverData.lastUpdateTime, driverData.statusInfo.getBookingStateStartTime());
                HashMap<String, InTripConfigurationDetails> inTripTimerConfigurationMap = driverData.statusInfo.getInTripTimerConfigurationMap();
                if (inTripTimerConfigurationMap != null && inTripTimerConfigurationMap.size() > 0) {
                    // Entries are collected into a HashMap and then copied into a TreeMap. The
                    // TreeMap gives key order and higherEntry, which supplies the end of each
                    // entry's window.
                    HashMap<Integer, TripTimerEntry> hashMap = new HashMap<>();

                    for (Map.Entry<String, InTripConfigurationDetails> entry : inTripTimerConfigurationMap.entrySet()) { // maps each offset to its absolute timestamp
                        int seconds = Integer.parseInt(entry.getKey()); // the key is a number of seconds
                        InTripConfigurationDetails value = entry.getValue();
                        // With refValueMillis 440,000 and key "30", the entry's timestamp is
                        // 470,000.
                        hashMap.put(seconds, new TripTimerEntry(seconds, refValueMillis + seconds * 1000, value));
                    }

                    TreeMap<Integer, TripTimerEntry> sortedMap = new TreeMap<>(hashMap); // sorting the map by number of seconds

                    // An entry's config is applied when it is visible and now falls within its
                    // range, or reaches the last entry's timestamp. If no entry matches, the title
                    // and footer stay unset.
                    long now = System.currentTimeMillis();
                    // The loop never breaks, so when several entries match, the one applied last
                    // wins. Example: offsets 0 and 60 with now exactly at ref + 60 s. The first
                    // window [0, 60] matches, then the last entry matches too and overwrites it. A
                    // matching entry that is not visible leaves values set earlier untouched.
                    for (Map.Entry<Integer, TripTimerEntry> entry : sortedMap.entrySet()) {
                        Map.Entry<Integer, TripTimerEntry> higherEntry = sortedMap.higherEntry(entry.getKey());
                        InTripConfigurationDetails inTripConfigurationDetails;
                        // The range check is inclusive at both ends. The last entry has no higher
                        // neighbour, so it applies from its own timestamp onward.
                        if (higherEntry != null && isBetween(now, entry.getValue().timestampMillis, higherEntry.getValue().timestampMillis)) {
                            inTripConfigurationDetails = entry.getValue().timerConfig;
                            if (inTripConfigurationDetails != null && inTripConfigurationDetails.getVisible()) {
                                uiModel.setTitle(inTripConfigurationDetails.getText());
                                uiModel.setFooter(inTripConfigurationDetails.getSubText());
                            }
                        } else if (higherEntry == null && now >= entry.getValue().timestampMillis) {
                            inTripConfigurationDetails = entry.getValue().timerConfig;
                            if (inTripConfigurationDetails != null && inTripConfigurationDetails.getVisible()) {
                                uiModel.setTitle(inTripConfigurationDetails.getText());
                                uiModel.setFooter(inTripConfigurationDetails.getSubText());
                            }
                        }
                    }
                }
            }
            // The chat strip is attached even when no timer applies.
            uiModel.setChatData(buildChatStrip(driverDetail));
        }
        return uiModel;
    }

    /**
     * Shows the driver's rating through setDriverTitle. The image can be tapped only when it is
     * enlargeable. Permits are joined into one line, and the info icon opens the same details
     * sheet as the plain driver card.
     */
    private PermitDriverCard.UiModel buildPermitCardModel() {
        PermitDriverCard.UiModel uiModel = new PermitDriverCard.UiModel();

        if (ObjectsUtils.isNonNull(driverData)) {
            TrackResponseModel.DriverDetail driverDetail = driverData.rideInfo;
            if (ObjectsUtils.isNonNull(driverDetail)) {
                uiModel.setDriverName(driverDetail.getName());
                uiModel.setDriverTitle(driverDetail.getRating());
                uiModel.setDriverImageUrl(driverDetail.getImgUrl());

                if (driverDetail.isImageEnlargeable()) {
                    uiModel.setDriverImageListener(v -> onPermitImageClick(driverDetail, v));
                }

                if (ObjectsUtils.isNotEmptyList(driverDetail.getPermitDetailList())) {
                    List<TrackResponseModel.PermitDetail> permitDetailList = driverDetail.getPermitDetailList();

                    // Each permit appends "number : authority, ". Two permits give "P1 : A1, P2 :
                    // A2, ", and the trailing ", " is then cut to leave "P1 : A1, P2 : A2".
                    String etaText = "";
                    for (TrackResponseModel.PermitDetail permitDetail : permitDetailList) {
                        etaText = etaText.concat(String.format("%s : %s, ", permitDetail.getPermitNumberText(), permitDetail.getPermitIssuingAuthorityText()));
                    }
                    if (ObjectsUtils.isNotEmpty(etaText)) {
                        // The list is known to be non-empty here, so the text always ends with ",
                        // " and cutting two characters is in range.
                        int indexOfComma = etaText.length() - 2;
                        etaText = etaText.substring(0, indexOfComma);
                    }
                    uiModel.setEtaText(etaText);
                }
            }
            TrackResponseModel.VehicleDetails vehicleDetails = driverData.vehicleDetails;

            if (ObjectsUtils.isNonNull(vehicleDetails)) {
                if (ObjectsUtils.isNotEmpty(vehicleDetails.getColor())) {
                    uiModel.setCarModel(String.format("%s %s", vehicleDetails.getColor(), vehicleDetails.getCarModel()));
                } else {
                    uiModel.setCarModel(vehicleDetails.getCarModel());
                }
                uiModel.setCarColor(vehicleDetails.getLicenseNumberText());
                uiModel.setCarImageUrl(vehicleDetails.getImgUrl());
            }

            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                uiModel.setCarType(bookingDetail.getCategoryId());
            }

            if (ObjectsUtils.isNonNull(driverDetail) && ObjectsUtils.isNotEmptyList(driverDetail.getAdditionalDetailList())) {
                uiModel.setInfoItems(driverDetail.getAdditionalDetailList());
                uiModel.setInfoIconListener(v -> onPermitDetailsClick(driverDetail, vehicleDetails, bookingDetail, v));
            }
            uiModel.setChatData(buildChatStrip(driverDetail));
        }
        return uiModel;
    }

    /**
     * Both the metadata and the booking detail must be present. Otherwise the model is returned
     * with otpText and titleText left unset.
     */
    private SoftAllocationCard.UiModel buildSoftAllocationModel() {
        SoftAllocationCard.UiModel uiModel = new SoftAllocationCard.UiModel();
        if (ObjectsUtils.isNonNull(driverData)) {
            SoftAllocationMetadata softAllocationData = driverData.driverInfo;
            TrackResponseModel.BookingDetail bookingDetail = driverData.bookingDetail;

            if (ObjectsUtils.isNonNull(softAllocationData) && ObjectsUtils.isNonNull(bookingDetail)) {
                uiModel.otpText = softAllocationData.getMessage();
                uiModel.titleText = bookingDetail.getOtp();
            }
        }
        return uiModel;
    }

    /**
     * Chooses the permit card in getModels when the driver has at least one permit entry and no
     * soft allocation applies.
     */
    private boolean hasPermitDetails() {
        return ObjectsUtils.isNonNull(driverData)
                && ObjectsUtils.isNonNull(driverData.rideInfo)
                && ObjectsUtils.isNotEmptyList(driverData.rideInfo.getPermitDetailList());
    }

    /**
     * Reused across builds: getModels clears and refills this same list and returns it each time.
     */
    private List<EpoxyModel<?>> models = new ArrayList<>();

    @Override
    public List<EpoxyModel<?>> getModels() {
        // Drops the previous build's models so cards do not pile up across rebuilds.
        models.clear();
        ArrayList<ActionButtonGenerator.ActionItem> actionsList = new ArrayList<>();
        ActionButtonGenerator actionsBuilder = new ActionButtonGenerator();
        actionsBuilder.setActionCallback(this::onActionSelected);
        // Based on driver detail being present, not on the booking state string. It can therefore
        // be true at the same time as isBookingNotInProgress().
        boolean isBookingInProgress = driverData != null && driverData.rideInfo != null;
        // Computed once and shared by whichever branch builds buttons; it may be null when no CTA
        // config is bound.
        ActionButtonGenerator.CtaConfigs ctaConfigs = buildActionButtons();
        // Branches run in priority order: soft allocation, then permits, then the T2 layout, then
        // the plain driver card. Exactly one card is added.
        if (hasSoftAllocation()) { // Soft Allocation Card
            SoftAllocationCard_ softAllocationCard_ = new SoftAllocationCard_()
                    .stableId("soft_allocation")
                    .setUiModel(buildSoftAllocationModel());
            models.add(softAllocationCard_);

            // With a support number the actions are contact_support and cancel_ride; without one,
            // only cancel_ride.
            if (ObjectsUtils.isNonNull(driverData) &&
                    ObjectsUtils.isNonNull(driverData.driverInfo) &&
                    ObjectsUtils.isNotEmpty(driverData.driverInfo.getSupportNo())) {
                softAllocationActions = new String[]{"contact_support", "cancel_ride"};
            } else {
                softAllocationActions = new String[]{"cancel_ride"};
            }
            // Must run before the lookup on the next line. Otherwise "soft_allocation" would be
            // missing on the first build or hold the previous build's list.
            initActions();
            actionsBuilder.buildButtons(actionsByState.get("soft_allocation"), actionsList, isBookingNotInProgress(), isBookingInProgress, ctaConfigs);
        } else if (hasPermitDetails()) {
            PermitDriverCard_ permitDriverCard = new PermitDriverCard_()
                    .id("driver")
                    .uiModel(buildPermitCardModel());
            models.add(permitDriverCard);
            // Permit cards always get the default buttons, whether or not a cab is assigned.
            actionsBuilder.buildButtons(actionsByState.get("default"), actionsList, isBookingNotInProgress(), isBookingInProgress, ctaConfigs);
        } else if (useT2Layout) {
            DriverCardT2_ driverCardT2 = new DriverCardT2_()
                    .setText("drivert2")
                    .uiModelData(buildDriverCardT2Model());
            models.add(driverCardT2);
            actionsBuilder.buildButtons(actionsByState.get("default"), actionsList, isBookingNotInProgress(), isBookingInProgress, ctaConfigs);
        } else {
            DriverCard_ driverCard = new DriverCard_()
                    .setText("driver")
                    .uiModelData(buildDriverCardModel());
            models.add(driverCard);
            // The plain card gets buttons only once a cab is assigned; before that, actionsList
            // stays empty.
            if (driverData != null && driverData.isCabAssigned) {
                actionsBuilder.buildButtons(actionsByState.get("default"), actionsList, isBookingNotInProgress(), isBookingInProgress, ctaConfigs);
            }
        }
        if (!useT2Layout) {
            if (driverData != null && driverData.isChatEnabled) { // actions container is not shown while the chat strip is visible
                // do nothing
            } else {
                // Added even when actionsList is empty, for example before a cab is assigned on
                // the plain card.
                ActionsCard_ actionsCard = new ActionsCard_()
                        .setText("action")
                        .uiModelData(new ActionsCard.UiModel(actionsList));
                models.add(actionsCard);
            }
        }
        return models;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
        // Only the details sheet closes on pause; the driver dialog stays open until onDestroy.
        if (ObjectsUtils.isNonNull(additionalDetailsSheet)) {
            additionalDetailsSheet.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the driver dialog when the lifecycle owner is destroyed.
        dismissDriverDialog();
    }

    @Override
    public void bindContainer(ContainerData containerData) {
        // Any other container type is ignored and the previously bound data is kept. No rebuild is
        // requested here, so new data shows up on the next getModels call.
        if (ObjectsUtils.isNonNull(containerData) && containerData instanceof DriverContainerData) {
            final DriverContainerData cd = (DriverContainerData) containerData;
            driverData = cd;
        }
    }

    /**
     * One timer map entry: its offset in seconds, the absolute device-clock time it starts, and
     * the config to show from then on.
     */
    private class TripTimerEntry {
        int seconds;
        long timestampMillis;
        InTripConfigurationDetails timerConfig;

        public TripTimerEntry(int seconds, long timestampMillis, InTripConfigurationDetails timerConfig) {
            this.seconds = seconds;
            this.timestampMillis = timestampMillis;
            this.timerConfig = timerConfig;
        }
    }
}
