/*
 * Lets the user choose a 10-digit mobile number for a P2P payment, a mobile bill or a prepaid
 * recharge, depending on the type in the arguments. A number can be typed, tapped in the recents
 * list, or picked from the system contacts. Typed and tapped numbers pass through
 * validateAndSubmit, picked ones are normalized in onActivityResult, and both end by posting a
 * SessionEvent on EventBus. Recents come from the session cache and are requested from the server
 * when fewer than ten are cached; a RecentsFetchEvent re-reads the cache, and failure code 212
 * falls back to what is held. Back navigation finishes the host activity.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.adapters.ContactsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.events.SessionEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.models.MobileRecentsRecord;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectionFragment extends Fragment
        implements ContactsAdapter.ContactSelectionListener, OlaMoneyCallback {

    public static final String TAG = "ContactSelectionFragment";

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EditText phoneInput;
    private ImageView clearButton;
    private BorderButtonLayout continueButton;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Rows behind the list; starts empty in onCreateView and is replaced or refilled from the
     * session cache by loadRecents and onEventMainThread.
     */
    private ArrayList<TimedContactDetails> contacts;
    private ContactsAdapter adapter;
    private RechargeTypeEnum rechargeType;
    private OMSessionInfo sessionInfo;

    /**
     * Checked by loadRecents before sending a server request; onCreateView clears it right after
     * its own loadRecents call.
     */
    private boolean fetching = false;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {}

        @Override
        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {}

        @Override
        public void afterTextChanged(final Editable s) {
            if (s != null) {
                // Length counts every character, so "12345 67890" (11 chars) leaves Continue
                // disabled, though the Done key still submits it to validateAndSubmit, which
                // strips the space and accepts it.
                if (s.length() == 10) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener
            = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            // Hardware Enter or the keyboard's Done action submits the field exactly as the
            // Continue button does; returning true marks the action as handled.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                final Map<String, String> eventData
                        = new HashMap<String, String>() {
                    {
                        put("source", "entered manually");
                    }
                };
                // The literal "2" travels on as SessionEvent's number field, and the name is null
                // for a typed entry.
                validateAndSubmit("2", null, phoneInput.getText().toString(), "",
                        "number entered", eventData);
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            if (v.getId() == ViewIds.pickContactButton) {
                // Request code 1 ties the picker's result to onActivityResult; if no app can
                // handle the pick, the tap is ignored.
                final Intent intent = new Intent(Intent.ACTION_PICK,
                        Uri.parse("content://contacts"));
                try {
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Cannot pick contact - nothing to do here
                }
            } else if (v.getId() == ViewIds.clearButton) {
                phoneInput.setText("");
            } else if (v.getId() == continueButton.getButtonId()) {
                final Map<String, String> eventData
                        = new HashMap<String, String>() {
                    {
                        put("source", "entered manually");
                    }
                };
                validateAndSubmit("2", null, phoneInput.getText().toString(), "",
                        "number entered", eventData);
            }
        }
    };

    /**
     * Shows the cached recents directly only when at least ten are held; otherwise asks the server
     * for up to ten of the kind matching rechargeType and leaves the list to onEventMainThread or
     * onFailure. E.g. with 4 cached records, 4 < 10, so a fetch is sent and those 4 are not yet
     * given to the adapter.
     */
    private void loadRecents() {
        contacts = getRecentContacts();
        if (contacts == null || contacts.size() < 10) {
            OlaClient client = OlaClient.getInstance(getContext());
            if (!fetching) {
                if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
                    client.fetchRecentP2PPayments(10, this,
                            new VolleyTag(P2PActivity.TAG, TAG, null));
                    fetching = true;
                } else if (rechargeType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
                    client.fetchRecentRecharges(10, false, ContactSelectionFragment.this,
                            new VolleyTag(null, TAG, null));
                    fetching = true;
                } else {
                    client.fetchRecentRecharges(10, true,
                            this, new VolleyTag(null, TAG, null));
                    fetching = true;
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setItems(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps cached records to adapter rows, formatting number and time the same way for every type.
     * For non-P2P types each record must be a MobileRecentsRecord, because its operator id is read
     * through a cast.
     */
    private ArrayList<TimedContactDetails> toTimedContacts(List<RecentsRecord> list) {
        ArrayList<TimedContactDetails> resList = new ArrayList<>();
        for (RecentsRecord r : list) {
            TimedContactDetails det = new TimedContactDetails();
            if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
                det.mContactName = r.desc;
                // P2P rows get the fixed thumbnail value "1", no thumbnail resource and an empty
                // operator id.
                det.mThumbnailUri = "1";
                det.mContactNumber = Utils.formatNumber(r.number);
                det.mTimeString = Utils.formatTime(r.time);
                det.mOperatorId = "";
            }  else {
                det.mContactName = r.desc;
                det.mThumbnailUri = r.imagePath;
                if (rechargeType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
                    det.mThumbnailImageResId = ResourceIdTable.mobileBillThumbnail;
                } else {
                    det.mThumbnailImageResId = ResourceIdTable.rechargeThumbnail;
                }
                det.mContactNumber = Utils.formatNumber(r.number);
                det.mTimeString = Utils.formatTime(r.time);

                det.mOperatorId = ((MobileRecentsRecord) r).mOperatorId;
            }
            resList.add(det);
        }
        return  resList;
    }

    /**
     * Returns a fresh list when the session cache for this type has entries; otherwise returns the
     * contacts field itself, the same object rather than a copy.
     */
    private ArrayList<TimedContactDetails> getRecentContacts() {
        ArrayList<TimedContactDetails> recentList = contacts;
        List<RecentsRecord> fromSession = sessionInfo.getRecentsList(
                RecentsEnum.getRecentsEnum(rechargeType), false);
        if (fromSession != null && !fromSession.isEmpty()) {
            recentList = toTimedContacts(fromSession);
        }
        return recentList;
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    private void onToolbarBack(View view) {
        finishActivity();
    }

    private void onBackButtonClicked(View view) {
        finishActivity();
    }

    /**
     * The type is stored under "type", which onCreateView reads back; a missing value falls back
     * to prepaid mobile recharge there.
     */
    public static ContactSelectionFragment newInstance(final RechargeTypeEnum rechargeType) {
        final Bundle args = new Bundle();
        args.putSerializable("type", rechargeType);
        final ContactSelectionFragment fragment = new ContactSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rejects empty input, anything not exactly ten characters after removing spaces and one
     * leading zero, and for P2P the user's own number; each rejection shows a 4-second message and
     * posts nothing. E.g. "012345 67890" becomes "01234567890", then "1234567890", which passes.
     * On success it tags the action and posts a non-sticky SessionEvent carrying phone as given,
     * not the stripped digits.
     */
    private void validateAndSubmit(String number, String name, String phone,
                                   String audioUrl, String action, Map<String, String> eventData){
        if (TextUtils.isEmpty(phone)) {
            Utils.showTimedMessage(messageView, getString(StringIds.invalidNumberMessage), 4000L);
            return;
        }
        String digits = phone.replace(" ", "");
        if (digits.startsWith("0")) {
            // The startsWith check makes the first "0" the leading one, and only that one is
            // dropped.
            digits = digits.replaceFirst("0", "");
        }
        if (digits.length() != 10) {
            Utils.showTimedMessage(messageView, getString(StringIds.invalidNumberMessage), 4000L);
            return;
        }

        if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
            String myNum = sessionInfo.getPhoneNumber();
            // contains rather than equals, so a stored number with a prefix in front of the ten
            // digits still counts as the user's own.
            if (!TextUtils.isEmpty(myNum) && myNum.contains(digits)) {
                Utils.showTimedMessage(messageView,
                        getString(StringIds.ownNumberMessage),
                        4000L);
                return;
            }
        }
        if (eventData == null) {
            sessionInfo.tagEvent(action);
        } else {
            sessionInfo.tagEvent(action, eventData);
        }
        EventBus.getDefault().post(
                new SessionEvent(number, name, phone, audioUrl, 0L));
    }

    /**
     * Names the action after the type and passes no extra event data, so tagEvent gets only the
     * action name; the operator argument is what validateAndSubmit checks and sends as the phone.
     */
    @Override
    public void onContactSelected(final String number, final String name,
                                  final String operator, String audioUrl) {
        final String actionName
                = rechargeType == RechargeTypeEnum.TYPE_P2P ? "pick from recent p2p"
                : (rechargeType == RechargeTypeEnum.TYPE_MOBILE_BILL
                ? "pick from recent mobile bills"
                : "pick from recent prepaid mobile recharge");
        validateAndSubmit(number, name, operator, audioUrl, actionName, null);
    }

    protected void showErrorDialog(final String message) {
        LollipopAlertDialog.show(getContext(),
                getString(StringIds.errorDialogTitle),
                message, getString(StringIds.okButtonText), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar and rechargeType are already set here.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                String barTite = getString(rechargeType == RechargeTypeEnum.TYPE_P2P ? StringIds.p2pTitle
                        : rechargeType == RechargeTypeEnum.TYPE_MOBILE_BILL ? StringIds.mobileBillTitle
                        : StringIds.rechargeTitle);
                actionBar.setTitle(barTite);
            }
        }
        // Replaces the navigation listener set in onCreateView; both finish the activity.
        toolbar.setNavigationOnClickListener(v -> onToolbarBack(v));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only the contact pick started with request code 1 and completed with RESULT_OK is
        // handled; anything else goes straight to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Cursor cursor = null;
                try {
                    Uri result = intent.getData();
                    if (getContext() != null && result != null) {
                        String[] projection
                                = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
                        cursor = getContext().getContentResolver()
                                    .query(result, projection, null, null, null);
                        if (cursor != null) {
                            // On an empty result moveToFirst leaves the cursor before any row, so
                            // the getString calls below throw CursorIndexOutOfBoundsException,
                            // which is caught further down.
                            cursor.moveToFirst();
                            int numberColumn = cursor
                                    .getColumnIndex(ContactsContract
                                            .CommonDataKinds.Phone.NUMBER);
                        int nameColumn = cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        String number = cursor.getString(numberColumn);
                        String name = cursor.getString(nameColumn);

                        OlaLog.e(TAG, "Contact Number: " + number);
                        // Strips every non-digit, then drops a leading 91 from 12 digits or a
                        // leading 0 from 11 digits. E.g. "+91 12345-67890" gives "911234567890",
                        // then "1234567890"; "012345 67890" gives "01234567890", then
                        // "1234567890".
                        number = number.replaceAll("\\D", "");
                        if (number.length() == 12 && number.startsWith("91")) {
                            number = number.replaceFirst("91", "");
                        } else if (number.length() == 11 && number.startsWith("0")) {
                            number = number.replaceFirst("0", "");
                        }
                        if (number.length() == 10) {
                            final Map<String, String> eventData
                                    = new HashMap<String, String>() {
                                {
                                    put("source", "picked from contact list");
                                }
                            };
                            sessionInfo.tagEvent("number entered", eventData);
                            number = Utils.formatPhoneNumber(number);
                            // Posted sticky with a null number field, unlike the typed path, so a
                            // subscriber that registers after this point still receives it.
                            EventBus.getDefault().postSticky(
                                    new SessionEvent(null, name, number, "", 0L));
                        } else {
                            showErrorDialog(getString(StringIds.invalidNumberMessage));
                        }
                    }
                    } else {
                        // Returning here skips super.onActivityResult at the end of the method.
                        return;
                    }
                } catch (SecurityException se) {
                    // A SecurityException from the query and an empty cursor both end in the same
                    // error dialog.
                    showErrorDialog(getString(StringIds.contactPickError));
                } catch (CursorIndexOutOfBoundsException cioobe) {
                    showErrorDialog(getString(StringIds.contactPickError));
                } finally {
                    // Runs on every way out of the try, including the early return.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the host window secure as soon as the fragment is created, before any view exists.
        Window fragWindow = requireActivity().getWindow();
        fragWindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        sessionInfo = OMSessionInfo.getInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.contactSelectionLayout, container, false);
        toolbar = view.findViewById(ViewIds.toolbar);
        recyclerView = view.findViewById(ViewIds.recyclerView);
        phoneInput = view.findViewById(ViewIds.phoneInput);
        clearButton = view.findViewById(ViewIds.clearButton);
        continueButton = view.findViewById(ViewIds.continueButton);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        progressBar = view.findViewById(ViewIds.progressBar);
        messageView = view.findViewById(ViewIds.messageView);
        ImageView headerImage = view.findViewById(ViewIds.headerImage);

        // Kept across view recreation and only created when absent, so the adapter is never built
        // with null.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        final View btn = view.findViewById(ViewIds.pickContactButton);
        btn.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        continueButton.setButtonClickListener(clickListener);
        phoneInput.addTextChangedListener(textWatcher);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneInput.setOnEditorActionListener(editorActionListener);
        // Focuses the number field and opens the keyboard so typing can start at once; onPause
        // hides it again.
        phoneInput.requestFocus();
        TextViewUtils.showKeyboard(phoneInput);
        toolbar.setNavigationOnClickListener(
                v -> onBackButtonClicked(v)
        );

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed and
        // is not stacked on recreation.
        OnBackPressedCallback systemBackPress = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                finishActivity();
            }
        };
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), systemBackPress);

        if (getArguments() != null) {
            rechargeType = (RechargeTypeEnum) getArguments().getSerializable("type");
        }

        // With no type in the arguments, prepaid mobile recharge is used; it is also the type
        // every else branch in this class handles.
        if (rechargeType == null) {
            rechargeType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        }

        int buttonTextId, headerTextId;
        String hintText;

        if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
            buttonTextId = StringIds.p2pButtonText;
            headerTextId = StringIds.p2pHeaderText;
            hintText = getString(StringIds.p2pHint);
            headerImage.setImageResource(ResourceIdTable.p2pHeaderImage);
        } else if (rechargeType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
            buttonTextId = StringIds.mobileBillButtonText;
            headerTextId = StringIds.mobileBillHeaderText;
            hintText = getString(StringIds.mobileBillHint);
            headerImage.setImageResource(ResourceIdTable.mobileBillHeaderImage);
        } else {
            buttonTextId = StringIds.rechargeButtonText;
            headerTextId = StringIds.rechargeHeaderText;
            hintText = getString(StringIds.rechargeHint);
            headerImage.setImageResource(ResourceIdTable.rechargeHeaderImage);
        }

        continueButton.setButtonText(buttonTextId);
        ((TextView) view.findViewById(ViewIds.titleText)).setText(headerTextId);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with the contacts list held now; loadRecents may then point the field
        // at a different list of cached rows.
        adapter = new ContactsAdapter(getContext(), contacts, hintText, this);
        recyclerView.setAdapter(adapter);
        loadRecents();

        fetching = false;
        // Sticky registration also delivers a RecentsFetchEvent posted before this view existed;
        // onEventMainThread then removes it.
        EventBus.getDefault().registerSticky(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with registerSticky in onCreateView, so events stop once the views they update
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Re-reads the session cache after a recents fetch and shows either the rows or the empty
     * layout. Removing the sticky event first keeps it from being delivered again at the next
     * registerSticky.
     */
    public void onEventMainThread(RecentsFetchEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        ArrayList<TimedContactDetails> items = getRecentContacts();
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        // When the cache is empty, items is this same contacts list, so clearing it empties items
        // too and the empty layout is shown.
        contacts.clear();
        if (items != null && !items.isEmpty()) {
            contacts.addAll(items);
            // The adapter gets items, which is a separate list from contacts when the cache had
            // entries.
            adapter.setItems(items);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // Only code 212 is handled: the spinner stops and rows already held are shown, or the
        // empty layout when there are none; other codes leave the view as it is.
        if (response.which == 212) {
            progressBar.setVisibility(View.GONE);
            if (contacts != null && contacts.size() > 0) {
                adapter.setItems(contacts);
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard opened in onCreateView whenever the screen leaves the foreground.
        Utils.hideKeyboard(getActivity());
    }
}
