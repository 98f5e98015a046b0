/*
 * Shows a bottom sheet where the rider chooses who a booking is for: their own personal or
 * corporate profile, a contact from earlier bookings kept in the user session, or a contact picked
 * from the device. The fragment needs onAttach to run before onCreate, because onCreate reads the
 * user session that onAttach loads. onViewCreated then calls bindViews, which restores the last
 * selection from the shared CustomerSession, builds the list adapter and lets refreshContent
 * choose the layout. The adapter reports back through onProfileAction and onCorpReasonsSelected,
 * and a picked contact arrives in onActivityResult and is placed at the top of the list.
 * confirmSelection writes the choice back into CustomerSession and tells the ProfileListener,
 * while the skip buttons tell the SkipListener instead.
 */
package yoda.bfse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.corporate.ui.CorporateRideReasonActivity;
import com.lorvinor.customer.payments.utils.ProfileFactory;
import com.lorvinor.customer.model.BookingBeneficiary;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.ui.ProfileRefreshListener;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.utils.DialogHelper2;
import yoda.analytics.AnalyticsTracker;
import androidx.core.util.Supplier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.utils.StringUtils;
import yoda.widget.ProgressLottieAnimationView;

/**
 * The adapter calls back through ProfileActionListener, and CustomerSession refreshes arrive
 * through ProfileRefreshListener; the one View click handler covers only the animation view.
 */
public class BookingProfileSelectionFragment extends BottomSheetDialogFragment implements ProfileRefreshListener,
        BfseProfileAdapter.ProfileActionListener, View.OnClickListener {
    private LinearLayoutManager layoutManager;
    private Button doneButton;
    private CorpReasons corpReasons;
    /**
     * The choice currently shown. bindViews restores it from the session, and confirmSelection
     * replaces it with the list item or a newly built profile.
     */
    private ProfileItem selectedProfile;
    /**
     * A contact picked from the device during this showing. confirmSelection copies it into the
     * session's mLocalProfile, and refreshContent reads it from there the next time the sheet
     * opens.
     */
    private ProfileItem localProfile;
    private View transparentTopView;
    private List<ProfileItem> profileList;
    private TextView headerView;
    private TextView subHeaderView;
    private Context context;
    private ConstraintLayout repeatUserLayout;
    private ConstraintLayout ftueUserLayout;
    private BfseProfileAdapter contactAdapter;
    private CustomerSession profileStore;
    private ContactsDetails pickedContact;
    private String category;
    private boolean bfseValidCategory;
    private boolean rideNow;
    private UserProfile userSession;
    private boolean fromConfirm;
    /**
     * Set by the back-key handler so that onCancel does not log the overlay-tap event.
     */
    private boolean dismissedByBack;
    /**
     * Values 1, 2 and 3 map to a sourceLabel in onCreate; any other value leaves sourceLabel null,
     * and the analytics maps then report "NA".
     */
    private int bfseSource;
    private ProgressLottieAnimationView animationView;
    private String sourceLabel;
    private Button confirmButton;
    private Button skipButton;
    private BookingProfileSelectionFragment.ProfileListener profileListener;
    private BookingProfileSelectionFragment.SkipListener skipListener;
    /**
     * The number of past contacts before any local contact is put in front of them.
     * showSelectedContact compares it with the current list size to tell whether index 0 already
     * holds a local contact.
     */
    private int previousListSize;
    private Button cta1Button;
    private double pickupLat;
    private double pickupLng;
    private Button cta2Button;
    private RecyclerView contactListView;
    private boolean repeatUser;
    /**
     * An index into profileList, where any negative value means nothing is selected. It starts at
     * 0 unless bindViews restores a stored position.
     */
    private int selectedIndex;
    private boolean corporateSelected;
    private yoda.bfse.model.BFSEPanelTexts panelTexts;
    /**
     * A one-shot listener that removes itself the first time it fires. It is added again each time
     * a contact is picked, so the sheet expands again.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    private BottomSheetBehavior<RecyclerView> bottomSheetBehavior;
    /**
     * Has an effect only when the sheet is not opened from the confirm screen. There, the confirm
     * and skip buttons follow how far the sheet is open.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // For example, a slideOffset of 0.3 hides the confirm and skip buttons and 0.7 shows
            // them again.
            float halfExpanded = 0.5f;
            if (!fromConfirm) {
                if (slideOffset < halfExpanded) {
                    if (fromConfirm) {
                        doneButton.setVisibility(View.GONE);
                        transparentTopView.setVisibility(View.GONE);
                    } else {
                        confirmButton.setVisibility(View.GONE);
                        skipButton.setVisibility(View.GONE);
                    }
                } else {
                    if (fromConfirm) {
                        doneButton.setVisibility(View.VISIBLE);
                        transparentTopView.setVisibility(View.VISIBLE);
                    } else {
                        confirmButton.setVisibility(View.VISIBLE);
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
                // When the sheet is not opened from the confirm screen, dragging it to collapsed
                // or hidden dismisses the dialog rather than leaving a peeking sheet.
                if (!fromConfirm) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED
                            || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }
            }
    };
    private boolean shouldSkipSheet() {

        // Returns true only when a ProfileListener is set and either the category is share,
        // shuttle or fixed_route (ignoring case) or BFSE is turned off for the user. userSession
        // is queried only when the category checks fail.
        if(("share".equalsIgnoreCase(category) || "shuttle".equalsIgnoreCase(category) || "fixed_route".equalsIgnoreCase(category)
                || !userSession.isBFSEEnabled()) && profileListener != null ){

            return true;
        }
        return false;
    }

    private void confirmSelection() {
        // The profile type comes only from the corporate flag, so a picked contact is stored as
        // "personal" unless corporate reasons were chosen.
        String profileType = corporateSelected ? "corporate" : "personal";
        // Read before the stored profile is replaced, so the change check below compares against
        // the previous choice.
        String previousProfileType = profileStore.mSelectedProfileDetails.profile != null ? profileStore.mSelectedProfileDetails.profile.profile : null;
        // When a list item is selected, that item is reused and its type is overwritten in place.
        // Otherwise a new profile is built: for a valid category its title is empty for corporate
        // users and the personal title for others; for other categories the title follows the
        // corporate flag.
        if (profileList != null && selectedIndex >= 0) {
            selectedProfile = profileList.get(selectedIndex);
            selectedProfile.profile = profileType;
        } else {
            selectedProfile =ProfileFactory.createProfile(profileType, bfseValidCategory ? getDefaultProfileTitle() : defaultProfileTitle());
        }
        SelectedProfileDetails mSelectedProfileDetails = profileStore.mSelectedProfileDetails;
        // Computed before the stored profile is overwritten below. Profiles are compared by type,
        // and contacts with a subtitle also by number. By precedence this reads (previous profile
        // exists && differs) || reasons changed, and the reasons are compared by reference, so any
        // new CorpReasons object counts as a change.
        mSelectedProfileDetails.profileChanged = mSelectedProfileDetails.profile != null && (!profileType.equalsIgnoreCase(previousProfileType) || (TextUtils.isEmpty(selectedProfile.sub_title)
                ? !selectedProfile.profile.equalsIgnoreCase(mSelectedProfileDetails.profile.profile)
                : !selectedProfile.sub_title.equalsIgnoreCase(mSelectedProfileDetails.profile.sub_title))) || mSelectedProfileDetails.corpReasons != corpReasons;
        // On the confirm screen, a selection without reasons clears the stored corporate profile
        // before the new choice is saved.
        if (fromConfirm && corpReasons == null) {
            profileStore.clearCorpProfile();
        }
        mSelectedProfileDetails.profile = selectedProfile;
        mSelectedProfileDetails.selectedPosition = selectedIndex;
        mSelectedProfileDetails.corpReasons = corpReasons;
        if (localProfile != null) {
            profileStore.mLocalProfile = localProfile;

        }
        // Called only after the details object is fully updated, so the store saves the final
        // profile, position and reasons.
        profileStore.setBFSESelectedProfileDetails(bfseValidCategory);
        if (profileListener != null) {
            profileListener.onProfileSelected(mSelectedProfileDetails);
        }
        // Called after the listener, so the listener still runs while the dialog is showing.
        dismiss();
    }

    /**
     * Also true when the contact list exists but is empty. The first-time layout appears only when
     * the list itself is null.
     */
    private boolean hasBookForSomeoneElseContacts() {
        return userSession != null
                && userSession.getBookForSomeoneElse() != null
                && userSession.getBookForSomeoneElse().ContactDetails != null;
    }

    private Supplier<Map<String,String>> createSourceAnalyticsSupplier() {
        // The map is built each time the supplier is called, so it reads the field values current
        // at that moment, not the ones at creation.
        return () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("is_cf_panel", String.valueOf(fromConfirm));
            params.put("Source", StringUtils.isNotEmpty(sourceLabel) ? sourceLabel : "NA");
            return params;
        };
    }

    private String getDefaultProfileTitle() {
        // Corporate users get an empty title instead of the personal profile title.
        return userSession.isCorpUser() ? "" : personalProfileTitle();
    }

    private String selectedSourceLabel() {
        // For example, with a local contact present and index 0 selected the label is "local
        // contact". With past contacts and index 2 selected it is "past contact". With nothing
        // selected (-1) it is "NA".
        return localProfile != null && selectedIndex == 0 ? "local contact" :
                (hasBookForSomeoneElseContacts() && selectedIndex >= 0 ? "past contact"
                        : "NA");
    }

    /**
     * Requires hasBookForSomeoneElseContacts() to be true, because it iterates the session's
     * contact list directly. Each past contact becomes a personal profile whose sub_title and
     * dialling number both hold the contact's dialable number.
     */
    private List<ProfileItem> buildContactProfiles() {
        List<ProfileItem> profiles = new ArrayList<>();
        for (ContactsDetails contact : userSession.getBookForSomeoneElse().ContactDetails) {
            ProfileItem profile =  ProfileFactory.createProfile("personal", contact.contactName);
            profile.imageURL = contact.contactImage;
            profile.diallingNumber = (profile.sub_title = contact.dialableNumber);
            profile.uniqueID = contact.contactID;
            profile.profileUIType = BookingBeneficiary.DEFAULT;
            profiles.add(profile);
        }
        return profiles;
    }


    private String corporateProfileTitle() {
        return profileStore.getProfile("corporate").title;
    }

    private Supplier<Map<String,String>> createDoneAnalyticsSupplier() {
        return () -> {
            HashMap<String, String> params = new HashMap<>();
            // The profile type is reported only for corporate users; everyone else gets "NA".
            params.put("Selected profile", userSession.isCorpUser() ? (corporateSelected ? "corporate" : "personal") : "NA");
            params.put("Selected", selectedSourceLabel());
            // "First_time" only when there are no past contacts and the adapter has not flagged
            // the user as a repeat user.
            params.put("State", !hasBookForSomeoneElseContacts() && !repeatUser ? "First_time" : "Repeat");
            return params;
        };
    }

    private String defaultProfileTitle() {
        return corporateSelected ? corporateProfileTitle() : personalProfileTitle();
    }

    private String personalProfileTitle() {
        return profileStore.getProfile("personal").title;
    }

    private Supplier<Map<String,String>> createConfirmAnalyticsSupplier() {
        return () -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("Selected", selectedSourceLabel());
            params.put("Rider Name", selectedProfile != null ? selectedProfile.title : "NA");
            params.put("Rider number", selectedProfile != null ? selectedProfile.diallingNumber : "NA");
            return params;
        };
    }

    private void updateConfirmEnabled() {
        // Any index of 0 or more enables confirm, including index 0 for a freshly picked contact.
        if (selectedIndex > -1) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    private void setupContactList() {
        // The adapter gets a WeakReference to the fragment, so the adapter alone does not keep the
        // fragment alive.
        contactAdapter = new BfseProfileAdapter(getActivity(), bfseValidCategory, new WeakReference(this));
        contactAdapter.setCorporateSelected(corporateSelected);
        if (corpReasons != null) {
            contactAdapter.setCorpReasons(corpReasons.reason, corpReasons.comment);
        }
        // Must run after bindViews assigns layoutChangeListener, so the first layout of the list
        // triggers the sheet expansion.
        contactListView.addOnLayoutChangeListener(layoutChangeListener);
        contactListView.setLayoutManager(layoutManager);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setFromConfirm(fromConfirm);
        contactAdapter.setPanelTexts(panelTexts);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        contactListView.setItemAnimator(animator);
    }

    private void showAnimation() {
        // Below API 16 the animation view is hidden and nothing plays.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(R.raw.bfse_anim);
            animationView.playAnimation();
        }else {
            animationView.setVisibility(View.GONE);
        }
        // Each server-supplied text wins when it is not empty, otherwise a string resource is
        // used. If panelTexts is null, the buttons and headers keep their layout text.
        if (panelTexts != null) {
            cta1Button.setText(StringUtils.isNotEmpty(panelTexts.ctaText1)
                    ? panelTexts.ctaText1 : getString(R.string.bfse_send_details));
            cta2Button.setText(StringUtils.isNotEmpty(panelTexts.ctaText2)
                    ? panelTexts.ctaText2 : getString(R.string.bfse_skip_ahed));
            headerView.setText(StringUtils.isNotEmpty(panelTexts.panelText)
                    ? panelTexts.panelText : getString(R.string.bfse_header_text));
            subHeaderView.setText(StringUtils.isNotEmpty(panelTexts.subText)
                    ? panelTexts.subText : getString(R.string.bfse_header_sub_text));
        }
    }

    private void skipAndDismiss() {
        if (skipListener != null) {
            skipListener.onSkip();
        }
        dismiss();
    }

    private void launchContactPicker() {
        // Restricted to phone-number entries so that the returned URI points at a phone row. This
        // lets onActivityResult read NUMBER from it.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // The request code 110 is matched in onActivityResult.
        startActivityForResult(contactPickerIntent, 110);
    }

    private void logPopupShown() {
        Location currentLocation = userSession.getUserLocation();
        // "_cf" marks an open from the confirm screen and "_bs" any other open.
        String eventName = fromConfirm ? "bfse_popup_shown_cf" : "bfse_popup_shown_bs";
        HashMap<String, String> params = new HashMap<>();
        params.put("State", hasBookForSomeoneElseContacts() ? "Repeat" : "First_time");
        if (currentLocation != null) {
            params.put("User lat", StringUtils.isNotNull(Double.valueOf(currentLocation.getLatitude()))
                    ? String.valueOf(currentLocation.getLatitude()) : "NA");
            params.put("User long", StringUtils.isNotNull(Double.valueOf(currentLocation.getLongitude()))
                    ? String.valueOf(currentLocation.getLongitude()) : "NA");
        }
        // The pickup coordinates come from the arguments and stay 0.0 when they are absent.
        params.put("Pickup lat", String.valueOf(pickupLat));
        params.put("Pickup long", String.valueOf(pickupLng));
        params.put("Car category", StringUtils.isNotEmpty(category) ? category : "NA");
        AnalyticsTracker.trackEvent(eventName, params);
    }

    private void logChooseContact() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Source", StringUtils.isNotEmpty(sourceLabel) ? sourceLabel : "NA");
        params.put("is_cf_panel", String.valueOf(fromConfirm));
        AnalyticsTracker.trackEvent(repeatUser ? "choose_contact_repeat" : "choose_contact_ftue", params);
    }

    private void logContactPicked() {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_cf_panel", String.valueOf(fromConfirm));
        AnalyticsTracker.trackEvent("contact_picked_success", params);
    }


    private void logCorporateEnabled() {
        HashMap<String, String> params = new HashMap<>();
        params.put("State", userSession.isCorpUser() ? "yes" : "no");
        AnalyticsTracker.trackEvent("corporate_enabled", params);
    }

    private void showConfirmButtons() {
        ftueUserLayout.setVisibility(View.GONE);
        // On the confirm screen only the done button is shown; elsewhere confirm and skip are
        // shown with texts that can come from the server.
        if (fromConfirm) {
            confirmButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            transparentTopView.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
            transparentTopView.setVisibility(View.GONE);
            if(!fromConfirm){
                confirmButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }

            if (panelTexts != null) {
                confirmButton.setText(StringUtils.isNotEmpty(panelTexts.ctaText1) ?
                        panelTexts.ctaText1 : getString(R.string.bfse_confirm_selection));
                skipButton.setText(StringUtils.isNotEmpty(panelTexts.ctaText2) ?
                        panelTexts.ctaText2 : getString(R.string.bfse_skip_ahed));
            }
        }
    }

    // Shows either the contact list (past or locally picked contacts) or the first-time layout.
    private void refreshContent() {
        // For a category without BFSE, only the done button and its top strip are shown, and no
        // contact list is filled.
        if (!bfseValidCategory) {
            ftueUserLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            transparentTopView.setVisibility(View.VISIBLE);
        } else if (hasBookForSomeoneElseContacts()) {
            // previousListSize is taken before the local contact is put in front. For example, 3
            // past contacts plus a stored local contact give a list of 4 with previousListSize 3.
            showConfirmButtons();
            profileList = buildContactProfiles();
            previousListSize = profileList.size();
            ProfileItem mLocalProfile = profileStore.mLocalProfile;
            if (mLocalProfile != null) {
                profileList.add(0, mLocalProfile);
            }
            updateList(profileList);
        } else if (profileStore.mLocalProfile != null) {
            showConfirmButtons();
            profileList = new ArrayList();
            profileList.add(profileStore.mLocalProfile);
            updateList(profileList);
        } else {
            // First-time user: the confirm screen shows an empty list with the done button, and
            // other entry points show the first-time layout with the animation.
            repeatUserLayout.setVisibility(fromConfirm ? View.VISIBLE : View.GONE);
            ftueUserLayout.setVisibility(fromConfirm ? View.GONE : View.VISIBLE);
            if (fromConfirm) {
                confirmButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                transparentTopView.setVisibility(View.VISIBLE);
                updateList(new ArrayList());
            } else {
                showAnimation();
            }
        }
    }

    private void bindViews(View view) {
        ftueUserLayout = view.findViewById(R.id.ftue_user_layout);
        repeatUserLayout = view.findViewById(R.id.repeated_user_layout);
        animationView = view.findViewById(R.id.animation_view);
        headerView = view.findViewById(R.id.bfse_header);
        subHeaderView = view.findViewById(R.id.bfse_subheader);
        contactListView = view.findViewById(R.id.bfse_contact_listview);
        confirmButton = view.findViewById(R.id.bfse_rept_confirm);
        skipButton = view.findViewById(R.id.bfse_rept_skip);
        cta1Button = view.findViewById(R.id.bfse_cta1);
        cta2Button = view.findViewById(R.id.bfse_cta2);
        layoutManager = new LinearLayoutManager(getActivity());
        // Tapping outside cancels the sheet only when it is not opened from the confirm screen.
        getDialog().setCanceledOnTouchOutside(!fromConfirm);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed here. It cancels the dialog and marks the dismissal so
                // that onCancel does not count it as an overlay tap.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AnalyticsTracker.trackEvent("bfse_device_back");
                    dialog.cancel();
                    dismissedByBack = true;
                    return true;
                }
                return false;
            }
        });
        // panelTexts is null when the session has no BFSE data, and the text setters then keep
        // their defaults.
        panelTexts = StringUtils.isNotNull(userSession.getBookForSomeoneElse()) ? userSession.getBookForSomeoneElse().bfsePanelTexts : null;
        doneButton = view.findViewById(R.id.bfse_done);
        transparentTopView = view.findViewById(R.id.transparent_top_done);
        // Every button clears showBFSEBookingBlocker in the session before doing its own action.
        cta1Button.setOnClickListener(AnalyticsTracker.trackedClickListener("choose_contact_ftue", createSourceAnalyticsSupplier(), view1 -> {
            profileStore.showBFSEBookingBlocker = false;
            launchContactPicker();
        }));
        cta2Button.setOnClickListener(AnalyticsTracker.trackedClickListener("bfse_skip_ftue", createSourceAnalyticsSupplier(), view1 -> {
            profileStore.showBFSEBookingBlocker = false;
            skipAndDismiss();
        }));
        confirmButton.setOnClickListener(AnalyticsTracker.trackedClickListener("bfse_confirm_selection", createConfirmAnalyticsSupplier(), view1 -> {
            profileStore.showBFSEBookingBlocker = false;
            confirmSelection();
        }));
        skipButton.setOnClickListener(AnalyticsTracker.trackedClickListener("bfse_skip_repeat", HashMap::new, view1 -> {
            profileStore.showBFSEBookingBlocker = false;
            skipAndDismiss();
        }));
        animationView.setOnClickListener(this);
        // Done confirms the current selection the same way the confirm button does.
        doneButton.setOnClickListener(AnalyticsTracker.trackedClickListener("bfse_done_clicked", createDoneAnalyticsSupplier(), view1 -> {
            profileStore.showBFSEBookingBlocker = false;
            confirmSelection();
            dismiss();
        }));
        logPopupShown();
        logCorporateEnabled();
        // Restores the last saved choice. The corporate flag is derived from whether stored
        // reasons exist, not from the profile type.
        SelectedProfileDetails mSelectedProfileDetails = profileStore.mSelectedProfileDetails;
        if (mSelectedProfileDetails != null) {
            selectedProfile = mSelectedProfileDetails.profile;
            selectedIndex = mSelectedProfileDetails.selectedPosition;
            corpReasons = mSelectedProfileDetails.corpReasons;
            corporateSelected = corpReasons != null;
        }
        // Removes itself first so that it runs once per registration. The posted block runs after
        // the current layout pass, when measured heights are known. It then fully expands the
        // dialog's own sheet behaviour, sets its peek height to the fragment's height and scrolls
        // to the top. It also allows hiding only outside the confirm screen.
        layoutChangeListener = (view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            contactListView.removeOnLayoutChangeListener(layoutChangeListener);
            View sheetView = getView();
            sheetView.post(() -> {
                View parentView = (View) sheetView.getParent();
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parentView.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(getView().getMeasuredHeight());
                contactListView.scrollToPosition(0);
                behavior.setHideable(!fromConfirm);
                parentView.setBackgroundColor(Color.TRANSPARENT);
            });
        };
        setupContactList();
        // Called before refreshContent, so the store's current profile is set before the list is
        // built.
        profileStore.setCurrentBFSEProfile(bfseValidCategory);
        refreshContent();
        // A smaller bottom padding is used only for a valid category on the confirm screen.
        contactListView.setPadding(0, 0, 0, bfseValidCategory && fromConfirm ? getResources().getDimensionPixelSize(R.dimen.margin_36)
                : getResources().getDimensionPixelSize(R.dimen.margin_xxxxxxxxlarge));
        // BottomSheetBehavior.from throws IllegalArgumentException unless the list view's layout
        // params carry a BottomSheetBehavior, so the layout must attach one to it.
        bottomSheetBehavior = BottomSheetBehavior.from(contactListView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(!fromConfirm);
        // A peek height equal to the screen height keeps the list effectively fully shown whenever
        // it is collapsed.
        bottomSheetBehavior.setPeekHeight(DeviceInfo.getScreenHeight());
        bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
    }

    public void openRideReasonActivity() {
        Intent intent = new Intent(getActivity(), CorporateRideReasonActivity.class);
        // Prefills the reasons screen from the reasons stored in the session, not from the field.
        // Each extra is added only when its value is not empty.
        CorpReasons corpReasons = profileStore.getCorpReasons();
        if (corpReasons != null) {
            if (StringUtils.isNotEmpty(corpReasons.reason)) {
                intent.putExtra("corp_ride_reasons", corpReasons.reason);
            }
            if (StringUtils.isNotEmpty(corpReasons.comment)) {
                intent.putExtra("corp_ride_comment", corpReasons.comment);
            }
            if (StringUtils.isNotEmpty(corpReasons.expenseCode)) {
                intent.putExtra("corp_expense_code", corpReasons.expenseCode);
            }
        }

        intent.putExtra("is_ride_now", rideNow);
        intent.putExtra("EXTRA", "confirmation");
        intent.putExtra("corp_current_category", category);
        // Started from the activity, so the result with code 104 goes to the activity's
        // onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 104);
        getActivity().overridePendingTransition(R.anim.slideup, R.anim.noanimation);
    }

    @Override
    public void onProfileRefresh() {
        SelectedProfileDetails mSelectedProfileDetails = profileStore.mSelectedProfileDetails;
        // The stored selection is copied back only when no corporate reasons are stored. The
        // adapter is refreshed in either case.
        if (mSelectedProfileDetails.corpReasons == null) {
            ProfileItem savedProfile = mSelectedProfileDetails.profile;
            if (savedProfile != null) {
                selectedProfile = savedProfile;
                selectedIndex = mSelectedProfileDetails.selectedPosition;
            }
        }
        if (contactAdapter != null) {
            contactAdapter.setCorporateSelected(corporateSelected);
            contactAdapter.notifyDataSetChanged();
        }
        // A refresh can make the sheet unnecessary, for example when BFSE becomes turned off, and
        // then it closes at once.
        if (shouldSkipSheet()) {
            dismiss();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the contact picker is handled; a cancelled pick leaves the
        // list unchanged.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri uri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY};
                cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
                pickedContact = new ContactsDetails();
                int columnIndex;
                if (cursor != null) {
                    // Only the first row is read. An empty cursor adds nothing and leaves the
                    // sheet as it was.
                    if (cursor.moveToFirst()) {
                        columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // stripSeparators removes formatting characters, so "+1 555-0100" becomes
                        // "+15550100". The same value serves as the displayed subtitle and the
                        // dialling number.
                        pickedContact.contactNumber = PhoneNumberUtils.stripSeparators(cursor.getString(columnIndex));
                        columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        pickedContact.contactName = cursor.getString(columnIndex);
                        columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                        pickedContact.contactImage = cursor.getString(columnIndex);
                        columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                        pickedContact.contactID = cursor.getString(columnIndex);
                        pickedContact.dialableNumber = pickedContact.contactNumber;
                        ProfileItem profile = ProfileFactory.createProfile("personal", pickedContact.contactName);
                        profile.imageURL = pickedContact.contactImage;
                        profile.sub_title = pickedContact.contactNumber;
                        profile.uniqueID = pickedContact.contactID;
                        profile.profileUIType = BookingBeneficiary.DEFAULT;
                        profile.diallingNumber = pickedContact.dialableNumber;
                        cursor.close();
                        userSession.getRecentsCount();
                        logContactPicked();
                        // Makes the picked contact the selected item at index 0.
                        showSelectedContact(profile);
                    }
                    cursor.close();
                }
            } catch (SecurityException | CursorIndexOutOfBoundsException ex) {
                if (cursor != null) {
                    cursor.close();
                }
                DialogHelper2 dialogHelper2 = new DialogHelper2(context);
                dialogHelper2.showAlertDialog("Failed", "Failed to get contact details.", "Okay");
                getView().post(() -> dismiss());
                OLog.logException(ex, "BookingProfileSelectionFragmentContactsException");
            }
        }
    }

    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        context = context1;
        // Loaded here because onCreate, which runs after onAttach, already needs userSession.
        userSession = AppComponent.getInstance(context).getCustomerProfile();
        profileStore = CustomerSession.getInstance(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // An overlay tap is logged only outside the confirm screen and only when the back key did
        // not cause the cancel.
        if (!(fromConfirm || dismissedByBack)) {
            AnalyticsTracker.trackEvent("overlay_click_bfse");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.animation_view:
                // Tapping the animation replays it only when a network is available and it is not
                // already playing.
                if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(context) && !animationView.isAnimating()) {
                    AnalyticsTracker.trackEvent("bfse_anim_replay");
                    animationView.playAnimation();
                }
                return;
            default: return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("category");
            fromConfirm = args.getBoolean("is_from_confirm");
            bfseSource = args.getInt("bfse_source");
            pickupLat = args.getDouble("lat");
            pickupLng = args.getDouble("lng");
            args.getDouble("ulgp");
            rideNow = args.getBoolean("is_ride_now");
            // Depends on userSession, which is set in onAttach before this point.
            bfseValidCategory = userSession.isBFSEValidCategory(category);
            switch (bfseSource) {
                case 1:
                    sourceLabel = "Ride now";
                    break;
                case 2:
                    sourceLabel = "Ride later";
                    break;
                case 3:
                    sourceLabel = "Continue";
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached to the container; the dialog places it in its sheet.
        return inflater.inflate(R.layout.fragment_bfse_booking_profile_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void updateList(List<ProfileItem> list) {
        updateConfirmEnabled();
        if (contactAdapter != null) {
            // The adapter position is one more than the list index. For example, index 0 becomes
            // adapter position 1, and -1 stays -1 for no selection.
            contactAdapter.setSelectedPosition(selectedIndex >= 0 ? selectedIndex + 1 : -1);
            contactAdapter.setProfiles(list);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCorpReasonsSelected(final String reason, final String comment, final String expenseCode) {
        // The reasons are written to the session at once, before any confirm, so a later
        // profileChanged check sees the same object.
        corpReasons = new CorpReasons(reason, expenseCode, comment, "");
        profileStore.mSelectedProfileDetails.corpReasons = corpReasons;
        corporateSelected = true;
        // When the sheet is not needed, the done button is clicked in code, which confirms the
        // corporate choice and closes the sheet.
        if (shouldSkipSheet()) {
            doneButton.performClick();
        } else if (contactAdapter != null) {
            contactAdapter.setCorpReasons(reason, comment);
            contactAdapter.setCorporateSelected(corporateSelected);
            contactAdapter.notifyDataSetChanged();
        }
    }

    public void setProfileListener(final BookingProfileSelectionFragment.ProfileListener listener) {
        profileListener = listener;
    }

    public void setSkipListener(final BookingProfileSelectionFragment.SkipListener listener) {
        skipListener = listener;
    }

    @Override
    public void onProfileAction(final int type, final Object object) {
        // Type 0 carries a Boolean for the corporate toggle, type 1 an Integer list index and type
        // 2 a Boolean repeat-user flag. Any other value type for these cases throws
        // ClassCastException.
        switch (type) {
            case 0:
                final boolean corporate = (Boolean) object;
                // Turning corporate on only opens the reasons screen and does not change
                // corporateSelected here; turning it off clears the reasons at once.
                if (corporate) {
                    openRideReasonActivity();
                } else {
                    corpReasons = null;
                    corporateSelected = corporate;
                }
                break;
            case 1:
                selectedIndex = (Integer) object;
                updateConfirmEnabled();
                break;
            case 2:
                // The flag only picks the analytics event name before the picker opens.
                repeatUser = (Boolean) object;
                logChooseContact();
                launchContactPicker();
                break;
            default:
        }
    }

    // Puts the picked contact at the top of the list and selects it.
    private void showSelectedContact(ProfileItem profile) {
        localProfile = profile;
        selectedProfile = profile;
        ftueUserLayout.setVisibility(View.GONE);
        repeatUserLayout.setVisibility(View.VISIBLE);
        if (!fromConfirm) {
            confirmButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
        }
        // Replaces an earlier local contact instead of stacking them. With 3 past contacts
        // (previousListSize 3), a first pick finds size 3, removes nothing and inserts, giving 4.
        // A second pick finds size 4, removes the old local contact and inserts, still giving 4.
        // On an empty first-time list both sizes are 0, so the contact is just inserted.
        if (profileList == null) {
            profileList = new ArrayList();
        }
        selectedIndex = 0;
        if (previousListSize != profileList.size()) {
            profileList.remove(0);
        }
        profileList.add(selectedIndex, profile);
        // Registered again so the sheet expands once more after the list changes.
        contactListView.addOnLayoutChangeListener(layoutChangeListener);
        updateList(profileList);
    }

    /**
     * Called only by the skip buttons, before the sheet closes.
     */
    public interface SkipListener {
        void onSkip();
    }

    /**
     * Receives the shared details object from the session after confirmSelection has updated it.
     */
    public interface ProfileListener {
        void onProfileSelected(SelectedProfileDetails details);
    }
}
