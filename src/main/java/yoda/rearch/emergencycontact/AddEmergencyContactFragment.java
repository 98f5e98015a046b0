/*
 * Manages the emergency contacts screen: it lists saved contacts, adds new ones from the phone's
 * contact picker or a manual entry sheet, switches sharing on or off for one contact, deletes
 * contacts, and can send ride details to them. onCreateView wires the view model observers and
 * then asks for the contact list; each load rebuilds the in-memory contacts list with a trailing
 * "add" row and then shows either the list header, the set-up header or the details of the
 * selected contact. The fields selectedContact, addPending and sharingEnabled carry state between
 * a user action, the view model request it starts and the LiveData callback that finishes it.
 * Deleting updates the in-memory list, rewrites the cached response on a pool thread and then
 * refetches on the main thread.
 */
package yoda.rearch.emergencycontact;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.customer.model.OrigParamsTrackable;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.parceler.Parcels;

import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.emergencycontact.EmergencyContact;
import yoda.rearch.models.emergencycontact.EmergencyContactsResponse;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;
import quanolor.utils.ThreadPools;

/**
 * Acts as the debounced click listener for its own buttons and as the back-press handler, so
 * onBackPressed decides whether back closes the details view, is swallowed or leaves the screen.
 */
public class AddEmergencyContactFragment extends BaseFragment implements DebounceClickListener, BackPressListener {
    private static final String TAG = "AddEmergencyContactFragment";

    private View contactDetailsView;
    private AppCompatImageView contactImage;
    private RecyclerView contactsList;
    private AppCompatTextView shareRideButton;
    private EmergencyContactAdapter contactsAdapter;
    private ProgressDialogManager loadingDialog;
    private BottomSheetMessageDialog messageDialog;
    private AddEmergencyContactDialog contactOptionsSheet;
    private EmergencyContactViewModel viewModel;
    private CacheManager cacheManager;
    private ConfigurationResponse configResponse;
    private AppCompatTextView headerTitle;
    private AppCompatTextView subHeader;
    private View backButton;
    private View shimmerLoader;
    private SharedPreferences preferences;
    /**
     * Permission set that is checked before the contact picker is opened and requested when it is
     * missing.
     */
    private String[] contactPermissions = PermissionController.READ_CONTACTS;
    /**
     * Created while the fragment is constructed; its callback sends the permission outcome to
     * onPermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = PermissionController.INSTANCE
            .requestPermissionsWithoutPrimer(contactPermissions, this, (permissions, granted) -> {
                onPermissionResult(permissions, granted);
            });
    /**
     * Read from the "IS_FROM_EMERGENCY_FLOW" argument; when it is true, the list views show the
     * share-ride button.
     */
    boolean fromEmergencyFlow;
    /**
     * Rows given to the adapter. After a load it holds every saved contact plus one final
     * add-button row, so its size is one more than the number of saved contacts.
     */
    private ArrayList<ContactItem> contacts = new ArrayList<>();
    /**
     * Contact shown in the details view, or the contact whose add request is in flight. While it
     * is non-null, each reload reopens that contact's details instead of the list.
     */
    private ContactItem selectedContact;
    private SosData sosData;
    /**
     * Mirrors the details switch; onContactSaved copies it into selectedContact once the update
     * succeeds.
     */
    private boolean sharingEnabled;
    /**
     * Set when an add request is sent and cleared by showAddSuccessToast, so the success toast
     * appears only on the details view that follows an add.
     */
    private boolean addPending;
    /**
     * Becomes true after the first successful load; handleBack and backIfNotLoaded use it to tell
     * a first load that failed apart from a later reload.
     */
    private boolean contactsLoaded;

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogManager(getContext());
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {

        if (loadingDialog != null) {

            loadingDialog.hide();
        }
    }

    private void hideShareButton() {

        shareRideButton.setVisibility(View.GONE);
    }

    /**
     * Builds the dialogs, binds the views, reads the fragment arguments and sets up the list
     * adapter. It must run after configResponse is read, because the CTA texts come from that
     * config and fall back to string resources when empty.
     */
    private void initViews(View view) {
        messageDialog = new BottomSheetMessageDialog(getContext());
        contactOptionsSheet = new AddEmergencyContactDialog(getContext(), R.style.bottomSheetDialogStyle);
        // The manual entry sheet goes through the same duplicate check and update path as the
        // picker, via addContact.
        contactOptionsSheet.setSubmitListener(this::addContact);
        view.findViewById(R.id.ec_back).setOnClickListener(this::deBounceOnClick);
        view.findViewById(R.id.ec_back_contact_details).setOnClickListener(this::deBounceOnClick);
        contactDetailsView = view.findViewById(R.id.ec_contact_details);
        contactImage = (AppCompatImageView) view.findViewById(R.id.ec_image);
        backButton = view.findViewById(R.id.ec_back);
        headerTitle = (AppCompatTextView) view.findViewById(R.id.ec_header_title);
        subHeader = (AppCompatTextView) view.findViewById(R.id.ec_contact_sub_header1);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        shareRideButton = (AppCompatTextView) view.findViewById(R.id.btn_share_ride);
        shareRideButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            fromEmergencyFlow = arguments.getBoolean("IS_FROM_EMERGENCY_FLOW");
            showShareButtonIfFromFlow();
            // SOS data arrives as a Parceler-wrapped Parcelable and is unwrapped here; without it,
            // shareRideDetails sends no SOS payload.
            if (arguments.containsKey("SOS_DATA")) {
                Parcelable sosDataParcel = arguments.getParcelable("SOS_DATA");
                sosData = Parcels.unwrap(sosDataParcel);
            }
        }

        String contactAddText = "";
        String shareText = "";

        if (configResponse != null && configResponse.emergencyContacts != null) {
            ConfigurationResponse.EmergencyContacts emergencyContacts = configResponse.emergencyContacts;
            contactAddText = emergencyContacts.addContactCtaText;
            shareText = emergencyContacts.shareDetailsCta;
        }
        if (ObjectsUtils.isEmpty(contactAddText)) {
            contactAddText = getString(R.string.ec_add_cta);
        }
        if (ObjectsUtils.isEmpty(shareText)) {
            shareText = getString(R.string.share_ride_details_cta);
        }
        shareRideButton.setText(shareText);
        contactsAdapter = new EmergencyContactAdapter(contactAddText, this::onContactClicked);
        contactsList = (RecyclerView) view.findViewById(R.id.ec_contact_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        contactsList.setLayoutManager(layoutManager);
        contactsList.setHasFixedSize(true);
        contactsList.setAdapter(contactsAdapter);
    }

    /**
     * Duplicates are found by exact phone string only, so the same number under another name is
     * rejected. A new number marks the add as pending and sends it with sharing off.
     */
    private void addContact(String name, String phone) {
        if (findContactIndex(phone) < 0) {

            addPending = true;
            selectedContact = new ContactItem(name, phone, false);
            viewModel.updateEc(name, phone, false);
        } else {
            showDialog(getString(com.razorpay.R.string.failure), getString(R.string.contact_already_present),
                    R.drawable.icr_failure_dialog_image_shadow, null);
        }
    }

    /**
     * The add row opens the picker, asking for contacts permission first when it is not granted;
     * any other row opens that contact's details.
     */
    private void onContactClicked(ContactItem contactItem, int index) {
        if (contactItem != null) {
            if (contactItem.addButton) {
                if (requireContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    launchContactPicker();
                } else

                    PermissionController.INSTANCE
                            .requestPermissionsWithoutPrimerLaunch(contactPermissions, permissionLauncher);
            } else {
                showContactDetails(contactItem);
            }
        }
    }

    private void showAllowContactToast() {
        Toast.makeText(requireContext(), getString(R.string.allow_contact), Toast.LENGTH_SHORT).show();
    }

    /**
     * Denial shows a short toast after 100 ms through a Handler on the calling thread's looper; a
     * grant opens the picker straight away.
     */
    private void onPermissionResult(List<com.lorvinor.customer.permission.PermissionEntry> mutableList, boolean isGranted) {

        if (isGranted) {
            launchContactPicker();
        } else {
            new Handler().postDelayed(this::showAllowContactToast, 100);
        }
    }

    /**
     * Used as the close action of the load-error dialog, so the screen is left only when no
     * contact list has ever loaded.
     */
    private void backIfNotLoaded() {
        if (!contactsLoaded) {
            handleBack();
        }
    }

    /**
     * Fires only for user changes, because showContactDetails detaches this listener while it sets
     * the switch programmatically. Each change sends the selected contact with the new sharing
     * flag.
     */
    private void onSharingToggled(CompoundButton buttonView, boolean isChecked) {
        if (selectedContact != null) {
            sharingEnabled = isChecked;
            viewModel.updateEc(selectedContact.name, selectedContact.phone, sharingEnabled);
        }
    }

    private void bindToggleListener(SwitchCompat toggle) {
        toggle.setOnCheckedChangeListener(this::onSharingToggled);
    }

    private void showAddSuccessToast() {
        addPending = false;
        showToast(getString(R.string.ec_add_successful));
    }

    /**
     * Runs on the main thread after the cache rewrite; it drops the selection and refetches so the
     * list view is shown again.
     */
    private void clearSelection() {
        selectedContact = null;
        viewModel.fetchEcs();
    }

    /**
     * Runs on a ThreadPools thread. It reads the cached contacts response for the current user
     * params and rewrites it without the deleted contact.
     */
    private void removeContactFromCache(ContactItem target) {
        Map<String, String> userParams = viewModel.buildUserParams();
        OrigParamsTrackable cachedItem = cacheManager.readFromCache("NEW_GET_EC", EmergencyContactsResponse.class, userParams);
        EmergencyContactsResponse responseData;
        // The cached entry is used only when it is valid for these params; its timestamp and
        // params are refreshed so the rewritten entry counts as current.
        if (cachedItem != null && cachedItem.isValid(userParams)) {
            responseData = (EmergencyContactsResponse) cachedItem;
            cachedItem.setOrigTimeStamp(System.currentTimeMillis());
            cachedItem.setOrigParams(userParams);
        } else {
            responseData = null;
        }

        if (responseData != null) {
            List<EmergencyContact> list = responseData.getEmergencyContacts();
            if (list != null) {
                int length = list.size();
                int idx = 0;

                while (true) {
                    if (idx >= length) {
                        break;
                    } else {
                        EmergencyContact tempContact = list.get(idx);
                        // Matches by name, ignoring case, and by phone, and removes only the
                        // first hit.
                        if (target.name.equalsIgnoreCase(tempContact.getName())
                                && Objects.equals(target.phone, ObjectsUtils.isNotEmpty(tempContact.getPhone()) ? tempContact.getPhone() : "")) {
                            list.remove(idx);
                            break;
                        }
                    }

                    ++idx;
                }
                cacheManager.addToCache("NEW_GET_EC", responseData);
            }
        }
        // Posted to the main looper because this method runs on a pool thread, while
        // clearSelection touches fragment state and the view model.
        new Handler(Looper.getMainLooper()).post(this::clearSelection);
    }

    public static AddEmergencyContactFragment newInstance() {
        Bundle args = new Bundle();
        AddEmergencyContactFragment fragment = new AddEmergencyContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The loader and notify flags are set only when SOS data exists. The analytics event and
     * sendSos run in both cases, so sendSos can receive null.
     */
    private void shareRideDetails() {
        if (sosData != null) {
            showLoading();

            sosData.setNotifyContacts(true);
            sosData.setAction("only_notify_ecs");
        }
        SafetyAnalytics.trackShareDetailsClick();
        viewModel.sendSos(sosData);
    }

    /**
     * All observers are tied to the view lifecycle, so they stop when the view is destroyed.
     * updateResult leads to a refetch, fetchResult is handled as a deletion and sosResponse closes
     * the screen.
     */
    private void observeViewModel() {
        viewModel.getEcLiveData().observe(getViewLifecycleOwner(), this::onContactsLoaded);
        viewModel.getUpdateResult().observe(getViewLifecycleOwner(), this::onContactSaved);
        viewModel.getFetchResult().observe(getViewLifecycleOwner(), this::onContactDeleted);
        viewModel.getEcError().observe(getViewLifecycleOwner(), this::onContactsError);
        viewModel.getSosResponse().observe(getViewLifecycleOwner(), this::onShareResponse);
        viewModel.getSosError().observe(getViewLifecycleOwner(), this::showErrorToast);
    }

    /**
     * Rebuilds the rows from the response, mapping a null or empty name or phone to "", and
     * appends the add row. For example, with 2 saved contacts the list has 3 rows, so
     * contacts.size() > 1 chooses the list header; with none it has only the add row and shows the
     * set-up header.
     */
    private void onContactsLoaded(EmergencyContactsResponse response) {
        contacts.clear();
        contactsLoaded = true;

        ArrayList<EmergencyContact> list = response.getEmergencyContacts();

        if (list != null && ObjectsUtils.hasItems(list)) {
            for (EmergencyContact contact : list) {
                contacts.add(new ContactItem(ObjectsUtils.isNotEmpty(contact.getName()) ? contact.getName() : "",
                        ObjectsUtils.isNotEmpty(contact.getPhone()) ? contact.getPhone() : "",
                        contact.getEnabledAutoShare()));
            }
        }
        // trailing row that opens the contact picker
        contacts.add(new ContactItem(true));
        // A pending selection has priority: after an add or a toggle, the reload returns to that
        // contact's details instead of the list.
        if (selectedContact != null) {
            showContactDetails(selectedContact);
        } else if (contacts.size() > 1) {
            showAvailableContactsHeader();
        } else {
            showSetUpContactsHeader();
        }
        resetLoadingState();
        contactsAdapter.setItems(contacts);
        // Stores contacts.size(), which includes the add row, so 3 saved contacts store 4.
        saveContactCount();
    }

    /**
     * Header and body come from the error codes when they are non-empty and otherwise from generic
     * strings. When the details view is open, the switch is reset to the contact's last saved
     * sharing value.
     */
    private void onContactsError(HttpsErrorCodes errorCodes) {
        resetLoadingState();
        String header;
        String content;
        if (errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getHeader())) {
            header = errorCodes.getHeader();
        } else {
            header = getString(R.string.generic_failure_header);
        }
        if (errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getText())) {
            content = errorCodes.getText();
        } else {
            content = errorCodes.getMessage();
        }
        if (!ObjectsUtils.isNotEmpty(content)) {
            content = getString(R.string.generic_failure_desc);
        }
        resetLoadingState();
        if (selectedContact != null && contactDetailsView.getVisibility() == View.VISIBLE) {
            SwitchCompat toggle = contactDetailsView.findViewById(R.id.enable_ec);
            toggle.setChecked(selectedContact.sharing);
        }

        // Closing this dialog leaves the screen only if no list was ever loaded, so a failed first
        // load does not leave an empty screen.
        showDialog(header, content, R.drawable.icr_failure_dialog_image_shadow, this::backIfNotLoaded);
    }

    /**
     * When a request code is set, it completes with RESULT_OK and removes itself through the
     * navigator. While the shimmer is visible after a load, back is consumed with no effect;
     * otherwise the fragment manager's back stack is popped, and false is returned only when there
     * is no fragment manager.
     */
    private boolean handleBack() {
        if (hasRequestCode()) {
            completeTransaction(Activity.RESULT_OK);
            getNavigator().removeFragment(this);
            return true;
        } else if (shimmerLoader.getVisibility() == View.VISIBLE && contactsLoaded) {
            return true;
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the SOS observers and overwrites their held values with null, so the previous share
     * result or error object is not delivered again to observers of a recreated view. It also
     * detaches the repository's SOS LiveData, which must be non-null.
     */
    private void unobserveViewModel() {
        viewModel.getSosResponse().removeObservers(getViewLifecycleOwner());
        viewModel.getSosError().removeObservers(getViewLifecycleOwner());
        viewModel.getSosResponse().setValue(null);
        viewModel.getSosError().setValue(null);
        LiveData sosLiveData = viewModel.getSosRepository().getSosLiveData();
        Objects.requireNonNull(sosLiveData);
        sosLiveData.removeObservers(getViewLifecycleOwner());
    }

    /**
     * Dismisses any open message before showing the new one; a null listener leaves the dialog
     * with no close action.
     */
    private void showDialog(String title, String message, int icon, BottomSheetMessageDialog.OnCloseListener listener) {
        messageDialog.dismissDialog();
        messageDialog.setCloseListener(listener);
        messageDialog.showOkMessageWithImage(title, message, icon);
    }

    /**
     * Hides the list, image and share button, and fills the details view.
     */
    private void showContactDetails(ContactItem contactItem) {
        selectedContact = contactItem;
        contactsAdapter.setSeparatorVisibility(View.GONE);
        contactImage.setVisibility(View.GONE);
        contactsList.setVisibility(View.GONE);
        shareRideButton.setVisibility(View.GONE);
        AppCompatTextView contactName = contactDetailsView.findViewById(R.id.contact_name);
        contactName.setText(contactItem.name);
        AppCompatTextView number = contactDetailsView.findViewById(R.id.contact_number);
        number.setText(contactItem.phone);
        AppCompatTextView enabledStatus = contactDetailsView.findViewById(com.razorpay.R.id.title);
        SwitchCompat toggle = contactDetailsView.findViewById(R.id.enable_ec);
        // The switch listener is removed before setChecked and reattached in a posted runnable, so
        // setting the saved state does not send an update request.
        toggle.setOnCheckedChangeListener(null);
        sharingEnabled = contactItem.sharing;
        if (sharingEnabled) {
            enabledStatus.setText(getString(R.string.ec_sharing));
            toggle.setChecked(true);
        } else {
            enabledStatus.setText(getString(R.string.ec_not_sharing));
            toggle.setChecked(false);
        }
        toggle.post(() -> bindToggleListener(toggle));

        contactDetailsView.findViewById(R.id.ec_delete).setOnClickListener(this::deBounceOnClick);
        // The success toast is posted so that it shows after the details view becomes visible, and
        // only while the fragment is attached.
        if (addPending && isAdded()) {
            contactDetailsView.post(this::showAddSuccessToast);
        }
        contactDetailsView.setVisibility(View.VISIBLE);
    }

    /**
     * Header for a non-empty list. Config texts, the icon and the contact limit (5 when the config
     * is missing) are used, with string fallbacks. It also clears the selection, hides the details
     * view and shows the share button only in the emergency flow.
     */
    private void showAvailableContactsHeader() {
        resetLoadingState();
        selectedContact = null;
        String headingText = "";
        String subHeadingText1 = "";
        String subHeadingText2 = "";
        int contactCount = 5;
        String headingIconUrl = "";
        if (configResponse != null && configResponse.emergencyContacts != null
                && configResponse.emergencyContacts.availableContactsConfig != null) {

            InfoDetails contactsInfo = configResponse.emergencyContacts.availableContactsConfig;
            headingText = contactsInfo.getText();
            subHeadingText1 = contactsInfo.getSubText();
            subHeadingText2 = contactsInfo.getSubTextMaxCount();
            contactCount = configResponse.emergencyContacts.contactsCount;
            headingIconUrl = contactsInfo.getIconUrl();
        }
        if (ObjectsUtils.isEmpty(headingText)) {
            headingText = getString(R.string.ec_list_header);
        }
        if (ObjectsUtils.isEmpty(subHeadingText1)) {
            subHeadingText1 = getString(R.string.ec_list_sub_title);
        }
        if (ObjectsUtils.isEmpty(subHeadingText2)) {
            subHeadingText2 = getString(R.string.ec_sub_title_max_count);
        }
        headerTitle.setText(headingText);
        // formatCountText chooses the normal or the maximum-reached sub text and also turns the
        // adapter's add row on or off; the result can contain HTML markup.
        subHeader.setText(Html.fromHtml(formatCountText(subHeadingText1, subHeadingText2, contactCount)));
        if (ObjectsUtils.isNotEmpty(headingIconUrl)) {
            Glide.with(getContext()).load(headingIconUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.emergency_contact_with_shadow))
                    .into(contactImage);
        }
        sharingEnabled = false;
        contactDetailsView.setVisibility(View.GONE);
        contactsAdapter.setSeparatorVisibility(View.GONE);
        contactsList.setVisibility(View.VISIBLE);
        contactImage.setVisibility(View.VISIBLE);
        showShareButtonIfFromFlow();
    }

    /**
     * Header for an empty list. It uses the set-up config, or its string fallbacks, with no
     * maximum-count text, shows the separator and always hides the share button.
     */
    private void showSetUpContactsHeader() {
        String headingText = "";
        String subHeadingText = "";
        int contactCount = 5;
        String headingIconUrl = "";

        if (configResponse != null && configResponse.emergencyContacts != null
                && configResponse.emergencyContacts.setUpContactsConfig != null) {
            InfoDetails contactsInfo = configResponse.emergencyContacts.setUpContactsConfig;
            headingText = contactsInfo.getText();
            subHeadingText = contactsInfo.getSubText();
            contactCount = configResponse.emergencyContacts.contactsCount;
            headingIconUrl = contactsInfo.getIconUrl();
        }
        if (ObjectsUtils.isEmpty(headingText)) {
            headingText = getString(R.string.ec_setup);
        }
        if (ObjectsUtils.isEmpty(subHeadingText)) {
            subHeadingText = getString(R.string.ec_list_sub_title);
        }
        selectedContact = null;
        headerTitle.setText(headingText);
        subHeader.setText(Html.fromHtml(formatCountText(subHeadingText, "", contactCount)));
        if (ObjectsUtils.isNotEmpty(headingIconUrl)) {
            Glide.with(getContext()).load(headingIconUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.emergency_contact_with_shadow))
                    .into(contactImage);
        }
        contactDetailsView.setVisibility(View.GONE);
        sharingEnabled = false;
        contactsList.setVisibility(View.VISIBLE);
        contactsAdapter.setSeparatorVisibility(View.VISIBLE);
        contactImage.setVisibility(View.VISIBLE);
        hideShareButton();

    }

    private void showShareButtonIfFromFlow() {
        if (fromEmergencyFlow) {
            shareRideButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the cache rewrite off the main thread under the "NEW_DELETE_EC_LOCAL" key.
     */
    private void postDeleteLocal(ContactItem target) {
        ThreadPools.INSTANCE.post("NEW_DELETE_EC_LOCAL", () -> removeContactFromCache(target));
    }

    private void saveContactCount() {
        preferences.edit().putInt("emergency_contact_count", contacts.size()).apply();
    }

    /**
     * Removes the first row whose name matches, ignoring case, and whose phone matches exactly,
     * then pushes the list to the adapter and saves the count. The refetch happens later through
     * the cache rewrite. Nothing is done when no contact is selected.
     */
    private void onContactDeleted(BasicResponse2 response) {
        if (selectedContact != null) {
            int count = contacts.size();
            int idx = 0;

            while (true) {
                if (idx >= count) {
                    break;
                } else {
                    if (selectedContact.name.equalsIgnoreCase(contacts.get(idx).name)
                            && Objects.equals(selectedContact.phone, contacts.get(idx).phone)) {
                        contacts.remove(idx);
                        break;
                    }

                    ++idx;
                }
            }

            postDeleteLocal(selectedContact);
            contactsAdapter.setItems(contacts);
            saveContactCount();
        }
    }

    /**
     * Shows a long toast with a custom layout, anchored at the bottom across the full width and
     * built with the application context.
     */
    private void showToast(String message) {
        View v = getLayoutInflater().inflate(R.layout.new_toast_layout, null);
        TextView toastText = (TextView) v.findViewById(R.id.toast_text);
        toastText.setText(message);
        Toast toast = new Toast(getContext().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();
    }

    /**
     * Linear scan by exact phone string equality. It returns the first matching index, or -1 for
     * an empty list or no match.
     */
    private int findContactIndex(String number) {
        if (ObjectsUtils.hasItems(contacts)) {
            int count = contacts.size();

            for (int idx = 0; idx < count; ++idx) {
                if (contacts.get(idx).phone.equals(number)) {
                    return idx;
                }
            }
        }

        return -1;
    }

    /**
     * Refetches after any successful update; the reload reopens the selected contact's details.
     * The switch value is copied into the selection only after the server accepts it.
     */
    private void onContactSaved(BasicResponse2 updateEcResponse) {
        viewModel.fetchEcs();
        if (selectedContact != null) {
            selectedContact.sharing = sharingEnabled;
        }
    }

    @Override
    public void deBounceOnClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ec_back:
            case R.id.ec_back_contact_details: {
                onBackPressed();
                break;
            }
            case R.id.btn_share_ride: {
                shareRideDetails();
                break;
            }
            // Opens a confirmation sheet that cannot be dismissed. Its first action shows the
            // dialog loader and calls viewModel.addEc with the selected contact; its second action
            // unlocks and closes the dialogs through resetLoadingState.
            case R.id.ec_delete: {
                if (selectedContact != null) {
                    messageDialog.setActionListener(new BottomSheetMessageDialog.ActionListener() {
                        @Override
                        public void onSecondAction() {
                            resetLoadingState();
                        }

                        @Override
                        public void onFirstAction() {
                            if (selectedContact != null) {
                                messageDialog.showLoader();
                                viewModel.addEc(selectedContact.name, selectedContact.phone);
                            } else {
                                messageDialog.dismissDialog();
                            }
                        }
                    });
                    messageDialog.setDismissLocked(true)
                            .showSimpleMessage(getResources().getString(R.string.ec_delete),
                                    getResources().getString(R.string.wait_header),
                                    getString(R.string.delete),
                                    getString(R.string.cancel));
                }
                break;
            }
            default:
        }
    }

    /**
     * Handles the picker result that launchContactPicker started with request code 2020, reading
     * the number and display name of the picked phone row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME};
                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = resolver.query(uri, projection, null, null, null);
                if (cursor != null) {
                    String number;
                    String person;
                    try {
                        // The return value of moveToFirst is not checked. For an empty cursor,
                        // getString throws CursorIndexOutOfBoundsException, which is caught below
                        // and opens the manual entry sheet instead.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        number = cursor.getString(columnIndex);

                        columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        person = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    // The result is acted on only while the fragment is visible. A new number
                    // shows the shimmer, which keeps back presses swallowed until
                    // resetLoadingState runs, and then follows the same add path as addContact.
                    if (isVisible()) {
                        if (findContactIndex(number) < 0) {
                            shimmerLoader.setVisibility(View.VISIBLE);

                            addPending = true;
                            selectedContact = new ContactItem(person, number, false);
                            viewModel.updateEc(person, number, false);
                        } else {
                            showDialog(getString(com.razorpay.R.string.failure), getString(R.string.contact_already_present), R.drawable.icr_failure_dialog_image_shadow, null);
                        }
                    }
                }
            } catch (SecurityException e) {
                contactOptionsSheet.show();
                OLog.e(TAG, e.getMessage());
            } catch (CursorIndexOutOfBoundsException e) {
                contactOptionsSheet.show();
                OLog.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * With the details view open, back returns to the list and is consumed; otherwise handleBack
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if (contactDetailsView.getVisibility() == View.VISIBLE) {
            showAvailableContactsHeader();
        } else {
            return handleBack();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gets the view model from a factory that is given the shared cache, and registers the
     * observers before fetching. The config is read before initViews, which uses it to choose the
     * button texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_emergency_contact, container, false);
        cacheManager = CacheManager.getInstance(getActivity());
        viewModel = ViewModelProviders.of(this, new EmergencyContactViewModelFactory(cacheManager))
                .get(EmergencyContactViewModel.class);
        observeViewModel();
        configResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        initViews(view);
        viewModel.fetchEcs();
        return view;
    }

    /**
     * Hides the loader and detaches the SOS observers, so a later share result does not act on
     * this destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        unobserveViewModel();
    }

    /**
     * Saves the current row count each time the fragment stops, in addition to each load and
     * delete.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveContactCount();
    }

    /**
     * Limits the picker to phone entries, so the returned URI points to a row that has the NUMBER
     * column read in onActivityResult. A missing contacts app shows a dialog instead of crashing.
     */
    private void launchContactPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        try {
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, 2020);
        } catch (ActivityNotFoundException exc) {
            showDialog(getResources().getString(R.string.no_contact_app_found_header), getResources().getString(R.string.no_contact_app_found_message),
                    R.drawable.icr_failure_dialog_image_shadow, null);
        }
    }

    /**
     * The threshold adds one to the limit when rows exist, to account for the add row. With a
     * limit of 5 and 5 saved contacts, the 6 rows reach the threshold of 6, so the max-count text
     * is used and the add row is disabled (6 <= 5 is false). With 4 saved contacts, the 5 rows
     * fall below 6, so the normal text is used and adding stays enabled.
     */
    private String formatCountText(String contentString, String subContentString,
                                   int contactCount) {
        int count = contacts.size() > 0 ? contactCount + 1 : contactCount;
        String value = "";
        contactsAdapter.setAddEnabled(contacts.size() <= contactCount);
        if (contacts.size() >= count) {
            value = subContentString;
            if (value != null) {
                // Fills the {count} placeholder with the configured limit; a null template gives
                // "".
                return Phrase.from(value)
                        .put("count", contactCount)
                        .format().toString();
            }
        } else {
            value = contentString;
            if (value != null) {
                return Phrase.from(value)
                        .put("count", contactCount)
                        .format().toString();
            }
        }
        return "";
    }

    /**
     * Hides the loader and chooses the error text, then the error message, then a generic string.
     */
    private void showErrorToast(HttpsErrorCodes errorCodes) {
        hideLoading();
        String content = null;
        if (errorCodes != null) {
            if (ObjectsUtils.isNotEmpty(errorCodes.getText())) {
                content = errorCodes.getText();
            } else if (ObjectsUtils.isNotEmpty(errorCodes.getMessage())) {
                content = errorCodes.getMessage();
            }
        }
        if (!ObjectsUtils.isNotEmpty(content)) {
            content = getString(R.string.generic_failure_desc);
        }
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();

    }

    /**
     * Ends the share: the loader is hidden and back is pressed. From the list this leaves the
     * screen; from the details view it returns to the list.
     */
    private void onShareResponse(SosResponse data) {
        hideLoading();

        onBackPressed();
    }

    /**
     * Clears every loading state at once: the shimmer is hidden, the message dialog is unlocked
     * and dismissed, and the manual entry sheet is closed.
     */
    private void resetLoadingState() {
        shimmerLoader.setVisibility(View.GONE);
        messageDialog.setDismissLocked(false);
        messageDialog.dismissDialog();
        contactOptionsSheet.hideDialog();

    }
}
