/*
 * Manages a user's emergency contacts stored on a server, with up to five shown before the add
 * button is hidden. It fetches the saved list when the view is built, adds contacts chosen in the
 * system contact picker or typed into a fallback dialog, toggles each contact's auto-share flag
 * and deletes contacts. Each server call passes the fragment's TAG and a weak reference to one of
 * three callback fields; onStop cancels pending calls by that tag. The fields name, number,
 * autoShare, position and selectedIndex carry each request's arguments to its callback.
 * Connectivity events received between onStart and onStop swap the layout between its online and
 * offline states.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.EmergencyContact;
import com.lorvinor.customer.model.SavedContactsResponse;
import com.lorvinor.customer.model.ErrorResponse;
import com.lorvinor.customer.model.StatusResponse2;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;
import com.squareup.phrase.Phrase;
import yoda.analytics.Analytics;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own click listener, but only for the add-contacts button registered in bindViews.
 */
public class AddEmergencyContactFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AddEmergencyContactFragment.class.getSimpleName();

    private Activity activity;
    private SharedPreferences preferences;

    private RecyclerView contactList;
    private ViewStub sadErrorStub;
    private TextView alreadyPresentError;
    private TextView addUpToThreeText;
    private LinearLayout noContactView ;
    private Button addContactsButton;
    private Toolbar toolbar;

    private ProgressDialog progressDialog;

    /**
     * Created in bindViews and handed to the adapter in setupRecyclerView, so it is always changed
     * in place and never replaced, which keeps the adapter and the fragment on the same list.
     */
    private ArrayList<EmergencyContactItem> contacts;
    private ContactsAdapter adapter;
    /**
     * Row index whose removal is in flight: set by the remove listener and read by deleteListener
     * when the server confirms.
     */
    int position;
    /**
     * These three hold the arguments of the latest add or toggle request, because addListener
     * reads them, not the response, when it syncs the local row.
     */
    private String name;
    private String number;
    private boolean autoShare;
    /**
     * Row whose auto-share toggle is being saved, or -1 while an add is in flight, so a failed
     * save knows which row, if any, to flip back.
     */
    int selectedIndex = -1;
    private AppComponent apiService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored as a plain Activity but cast to FragmentActivity, so a host of any other type
        // throws ClassCastException here.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having set activity, which the fragment lifecycle guarantees before
        // onCreate.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        apiService = ((OlaApp) getActivity().getApplication()).getAppComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater applies this theme to the whole layout whatever the host activity's
        // theme is.
        View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.emergencyContactsListActivity))
                .inflate(R.layout.fragment_add_emergency_contacts, container, false);

        // Order matters: bindViews creates the contacts list, setupRecyclerView gives it to the
        // adapter, and only then can the fetch callback fill both.
        bindViews(view);
        setupRecyclerView();
        loadContacts();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker launched in onClick; cancelled picks or missing data
        // are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                // The URI from the phone picker names one phone data row, so the query returns at
                // most that row's number and display name.
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        // On an empty cursor moveToFirst returns false and the getString calls
                        // throw CursorIndexOutOfBoundsException, which the outer catch turns into
                        // the manual-entry dialog.
                        cursor.moveToFirst();
                        number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    } finally {
                        cursor.close();
                    }

                    autoShare = false;

                    // Duplicates are found by exact string equality, so "555-1234" and "5551234"
                    // count as two different contacts.
                    if (findContactIndex(number) < 0) {
                        addContactOnServer(name, number, autoShare);
                    } else {
                        alreadyPresentError.setVisibility(View.VISIBLE);
                        alreadyPresentError.setText(R.string.contact_already_present);
                    }
                }
            } catch (SecurityException e) {
                showAddContactDialog();
                OLog.error(TAG, e.getMessage());
            } catch (CursorIndexOutOfBoundsException e) {
                showAddContactDialog();
                OLog.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onEvent only runs while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks connectivity on resume, since connectivity events sent while the fragment was
        // stopped were not received.
        if (StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showOnlineState();
        } else {
            showOfflineState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every request tagged with TAG, then stores the current list size for other screens
        // to read.
        apiService.cancelRequests(TAG);
        saveContactCount();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a progress dialog that may still be showing, because a callback cancelled in
        // onStop would never hide it.
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.unregisterListeners();
        adapter.release();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_add_contacts) {
            alreadyPresentError.setVisibility(View.GONE);
            // Setting the phone content type makes the picker return a phone row, the kind of URI
            // onActivityResult queries.
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            try {
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);
                // Logged when the picker opens, before any contact is chosen or saved on the
                // server.
                trackContactAdded();
            } catch (ActivityNotFoundException e) {
                // Thrown by startActivityForResult when no installed app handles the pick intent.
                showOkDialog(getResources().getString(R.string.no_contact_app_found_header),
                        getResources().getString(R.string.no_contact_app_found_message));
            }
        }
    }

    /**
     * Called by EventBus for each ConnectivityChangedEvent, so the layout follows connectivity changes
     * while the screen is visible.
     */
    public void onEvent(ConnectivityChangedEvent connectivityEvent) {
        if (connectivityEvent.isConnected()) {
            showOnlineState();
        } else {
            showOfflineState();
        }
    }

    private void loadContacts() {
        showProgress();
        // The callback is a field of the fragment, so the weakly referenced object stays reachable
        // for as long as the fragment does.
        apiService.fetchContacts(new WeakReference<>(fetchListener), TAG);
    }

    public static AddEmergencyContactFragment newInstance() {
        return new AddEmergencyContactFragment();
    }

    /**
     * Turns each server contact into a list row with its saved auto-share flag and refreshes the
     * limit text after each one; the row listeners are wired once, after the loop.
     */
    private void addSavedContacts(ArrayList<EmergencyContact> mSavedEmergencyContacts) {
        for (int i = 0; i < mSavedEmergencyContacts.size(); i++) {
            contacts.add(new EmergencyContactItem(mSavedEmergencyContacts.get(i).getName(), mSavedEmergencyContacts.get(i).getPhone(), mSavedEmergencyContacts.get(i).isAutoShareEnabled()));
            adapter.h(i);
            updateLimitText();
        }
        setupListeners();
    }

    private void setupRecyclerView() {
        // The adapter receives the same list instance the fragment later clears and appends to.
        adapter = new ContactsAdapter(contacts, true);
        contactList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.k(1);
        contactList.setLayoutManager(manager);
        contactList.setHasFixedSize(true);
        ContactDividerDecoration dividerItemDecoration = new ContactDividerDecoration(activity, 1);
        contactList.a(dividerItemDecoration);
    }

    /**
     * Fallback used when reading the picked contact fails: the user types a name and number, and
     * they pass the same duplicate check as picked contacts.
     */
    private void showAddContactDialog() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_emergency_contact_input, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();
        final EditText nameInput = (EditText) view.findViewById(R.id.add_contact_name);
        final EditText numberInput = (EditText) view.findViewById(R.id.add_contact_number);
        final Button submitButton = (Button) view.findViewById(R.id.button_submit);

        nameInput.requestFocus();

        // Both watchers apply the same rule, re-checked after every edit to either field: submit
        // is enabled only when the name passes isValidInput and the number is not empty.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isValidInput(nameInput.getText().toString()) && numberInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (numberInput.getText().toString().length() > 0 && StringUtils.isValidInput(nameInput.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in fields, not locals, because addListener reads name and number when the
                // response arrives.
                name = nameInput.getText().toString();
                number = numberInput.getText().toString();
                if (findContactIndex(number) < 0) {
                    // A manually entered contact always starts with auto-share off.
                    autoShare = false;
                    addContactOnServer(name, number, autoShare);
                } else {
                    alreadyPresentError.setVisibility(View.VISIBLE);
                    alreadyPresentError.setText(R.string.contact_already_present);
                }
                // The dialog closes whether or not the contact was a duplicate; a duplicate only
                // shows the inline error.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Also creates the contacts list, so this must run before setupRecyclerView.
     */
    private void bindViews(View v) {
        contacts = new ArrayList<>();
        contactList = (RecyclerView) v.findViewById(R.id.contact_list_recycler_view);
        sadErrorStub = (ViewStub) v.findViewById(R.id.stub_sad_error);
        alreadyPresentError = (TextView) v.findViewById(R.id.contact_already_present_errorview);
        addUpToThreeText = (TextView) v.findViewById(R.id.add_upto_three_textview);
        noContactView = (LinearLayout) v.findViewById(R.id.no_contact_view);
        addContactsButton = (Button) v.findViewById(R.id.button_add_contacts);
        addContactsButton.setOnClickListener(this);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Called after each fetch and after each newly added row; every call replaces the adapter's
     * listeners, so only the latest pair is active.
     */
    private void setupListeners() {
        adapter.setAutoShareToggleListener(new ContactsAdapter.AutoShareToggleListener() {
            @Override
            public void onAutoShareToggled(int position, boolean isEnabled) {
                // The requested state goes into autoShare so a failed save can restore the
                // opposite value through updateSelectedContact.
                autoShare = isEnabled;
                updateContactOnServer(contacts.get(position).name, contacts.get(position).number, autoShare);
                selectedIndex = position;
            }
        });

        adapter.setRemoveClickListener(new ContactsAdapter.RemoveClickListener() {
            @Override
            public void onRemoveClick(int position) {
                // Qualified with the outer class because the listener's parameter shadows the
                // field of the same name.
                AddEmergencyContactFragment.this.position = position;
                deleteContactOnServer(contacts.get(position).name, contacts.get(position).number);
            }
        });
    }

    private void updateContactOnServer(String name, String number, boolean shareState) {
        showProgress();
        // The number field is updated so addListener's syncContact finds this row by number; name
        // is not used to match rows.
        this.number = number;
        // stripSeparators drops formatting, so "(555) 123-4567" is sent as "5551234567", while the
        // local list keeps the number as the user saw it.
        apiService.saveContact(new WeakReference<>(addListener), name,
                PhoneNumberUtils.stripSeparators(number), shareState, TAG);
    }

    private void deleteContactOnServer(String name, String number) {
        showProgress();
        apiService.deleteContact(new WeakReference<>(deleteListener), name,
                PhoneNumberUtils.stripSeparators(number), TAG);
    }

    private void addContactOnServer(String name, String number, boolean shareState) {
        showProgress();
        // Clearing selectedIndex marks this as an add, so a failure reverts no existing row.
        selectedIndex = -1;
        apiService.saveContact(new WeakReference<ResultCallback>(addListener), name, PhoneNumberUtils.stripSeparators(number), shareState, TAG);
    }

    /**
     * Applies a confirmed save locally: a known number only has its auto-share flag updated, while
     * an unknown one is appended with auto-share off and the row listeners are wired again.
     */
    private void syncContact(String name, String number, boolean autoShare) {
        int contactIndex = findContactIndex(number);
        if (contactIndex >= 0) {
            if (contacts.get(contactIndex).autoShare != autoShare) {
                contacts.get(contactIndex).autoShare = autoShare;
                adapter.g(contactIndex);
            }
        } else {
            // New rows start with auto-share off, matching the false that every add request sends.
            contacts.add(new EmergencyContactItem(name, number, false));
            adapter.h(contacts.size() - 1);
            setupListeners();
        }
        updateEmptyView();
    }

    /**
     * At failure time autoShare still holds the value that was requested, so !autoShare is the
     * row's previous state: a user who switched it on sees it switched back off.
     */
    private void updateSelectedContact() {
        if (selectedIndex >= 0) {
            contacts.get(selectedIndex).autoShare = !autoShare;
            adapter.g(selectedIndex);
            selectedIndex = -1;
        }
    }

    /**
     * Linear scan returning the first row whose stored number equals the argument exactly, or -1
     * for no match or an empty list.
     */
    private int findContactIndex(String number) {
        if ((contacts != null) && (contacts.size() > 0)) {
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).number.equals(number)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void updateEmptyView() {
        if ((contacts != null) && (contacts.size() == 0)) {
            noContactView.setVisibility(View.VISIBLE);
        } else {
            noContactView.setVisibility(View.GONE);
        }
    }

    /**
     * After a removal the list has fewer than five rows only if it held five or fewer, which is
     * when the empty view and limit text must be refreshed.
     */
    private void removeContact(int index) {
        contacts.remove(index);
        adapter.i(index);
        if (contacts.size() < 5) {
            updateEmptyView();
            updateLimitText();
        }
    }

    /**
     * Five is the limit: at five or more rows the add button is hidden and the text asks the user
     * to remove one first; below that the button returns with the add-up-to text.
     */
    private void updateLimitText() {
        if (contacts.size() >= 5) {
            addContactsButton.setVisibility(View.GONE);
            // Phrase replaces the {count} placeholder in the string resource with 5.
            Phrase formatter = Phrase.from(getString(R.string.remove_to_add_more_text));
            formatter.put("count", 5);
            String finalString = formatter.format().toString();
            addUpToThreeText.setText(finalString);
        } else {
            addContactsButton.setVisibility(View.VISIBLE);
            addUpToThreeText.setVisibility(View.VISIBLE);
            // Quantity 5 picks the plural form of the resource, and the same 5 then fills the
            // placeholder.
            Phrase formatter = Phrase.from(getResources().getQuantityString(R.plurals.add_upto_three_contacts, 5));
            formatter.put("count", 5);
            String finaltext = formatter.format().toString();
            addUpToThreeText.setText(finaltext);
        }
    }

    private void trackContactAdded() {
        Analytics.trackEvent("Emergency contact added");
    }

    private void saveContactCount() {
        // apply() writes the preference in the background without blocking the UI thread.
        preferences.edit().putInt("emergency_contact_count", contacts.size()).apply();
    }

    //Listener for handling the network response (add contact)
    private ResultCallback addListener = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            // Responses can arrive after the fragment is detached, when getActivity() and
            // resources are no longer available, so late ones are ignored.
            if (!isAdded()) {
                return;
            }
            hideProgress();
            // The status is compared without regard to case; any other status leaves the list as
            // it was but still stores the count.
            if (((StatusResponse2) response).getStatus().equalsIgnoreCase("SUCCESS")) {
                updateEmptyView();
                contactList.setVisibility(View.VISIBLE);
                // Reads the name, number and autoShare fields set by whichever add or toggle path
                // issued the request.
                syncContact(name, number, autoShare);
                updateLimitText();
            }
            saveContactCount();
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            // No network means the offline layout; otherwise the server's error is shown and any
            // toggled row is reverted.
            if (!StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                showOfflineState();
            } else {
                updateEmptyView();
                updateSelectedContact();
                // The cast assumes the service reports failures as VolleyError.
                showVolleyError((VolleyError) throwable);
            }
        }
    };

    //Listener for handling the network response  (delete contact)
    private ResultCallback deleteListener = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            // Removes the row whose index the remove listener stored when it sent the request.
            removeContact(position);
            saveContactCount();
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            if (!StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                showOfflineState();
            } else {
                showVolleyError((VolleyError) throwable);
            }
        }
    };

    //Listener for handling the network response  (fetch contact)
    private ResultCallback fetchListener = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            hideProgress();
            SavedContactsResponse savedContactsResponse = (SavedContactsResponse) response;
            // A null or empty response shows the empty-state view; otherwise the local rows are
            // replaced by the server's list.
            if ((savedContactsResponse != null) && (savedContactsResponse.getSavedEmergencyContactsList().size() > 0)) {
                contactList.setVisibility(View.VISIBLE);
                noContactView.setVisibility(View.GONE);
                // Clearing first means a repeated fetch replaces the rows instead of adding a
                // second copy.
                contacts.clear();
                adapter.h();
                addSavedContacts(savedContactsResponse.getSavedEmergencyContactsList());
                updateEmptyView();
            } else {
                noContactView.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.GONE);
                contacts.clear();
                adapter.h();
            }
            saveContactCount();
        }

        @Override
        public void onFailure(Throwable throwable) {
            // The progress dialog is hidden and the cast done before the isAdded check, unlike the
            // other callbacks.
            hideProgress();
            VolleyError volleyError = (VolleyError) throwable;
            NetworkResponse response = volleyError.networkResponse;
            if (!isAdded()) {
                return;
            }
            // -1 stands for no HTTP response at all, such as a timeout, so it falls through to the
            // connectivity check.
            int errCode = (response != null) ? response.statusCode : -1;
            // A 400 response shows the server's error. Other codes, or no response at all, show
            // the offline state or a generic failure message.
            if (errCode == 400) {
                OLog.error("Failed to fetch Emergency Contacts details from server");
                if (!StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                    showOfflineState();
                } else {
                    showVolleyError(volleyError);
                    noContactView.setVisibility(View.GONE);
                }
            } else if (!StringUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                showOfflineState();
            } else {
                showOkDialog(getResources().getString(R.string.sorry_header),
                        getResources().getString(R.string.generic_failure_desc));
            }
        }
    };

    //Shows a dialog with a header, a message and an OK button
    private void showOkDialog(String header, String message) {
        // Inflated from the activity, so the dialog can be shown from callbacks without a
        // container view.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        TextView headerText = (TextView) dialogView.findViewById(R.id.item_header);
        headerText.setText(header);
        TextView messageText = (TextView) dialogView.findViewById(R.id.item_message);
        messageText.setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides the error stub, then shows the empty-state view for zero rows or the list for one to
     * four; at five or more neither view's visibility is changed here.
     */
    public void showOnlineState() {
        hideProgress();
        sadErrorStub.setVisibility(View.GONE);
        if (contacts != null && contacts.size() < 5) {
            if (contacts.size() < 1) {
                noContactView.setVisibility(View.VISIBLE);
            } else {
                contactList.setVisibility(View.VISIBLE);
            }
        }
        updateLimitText();
    }

    /**
     * Hides every part of the screen except the error stub, including the add button, so no
     * request can be started while offline.
     */
    public void showOfflineState() {
        hideProgress();
        alreadyPresentError.setVisibility(View.GONE);
        sadErrorStub.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.GONE);
        addUpToThreeText.setVisibility(View.GONE);
        noContactView.setVisibility(View.GONE);
        addContactsButton.setVisibility(View.GONE);
    }

    public void hideProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates one non-cancelable dialog on first use and reuses it; a call while it is already
     * showing does nothing, so back-to-back requests do not stack dialogs.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(
                    R.drawable.custom_progress_background));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns without showing anything when there is no error, response or body; otherwise it
     * parses the body as ErrorResponse JSON and shows its header and message if both are present,
     * else a generic failure dialog.
     */
    private void showVolleyError(VolleyError error) {
        if (error == null) {
            return;
        }
        if (error.networkResponse == null) {
            return;
        }
        byte[] htmlBodyBytes = error.networkResponse.data;
        if (htmlBodyBytes == null) {
            return;
        }
        // Decodes the bytes with the platform's default charset.
        String htmlBodyError = new String(htmlBodyBytes);
        try {
            Gson gson = new Gson();
            ErrorResponse r = gson.fromJson(htmlBodyError, ErrorResponse.class);
            OLog.debug(TAG, "*** " + htmlBodyError);
            if ((r != null) && (r.getHeader() != null) && (r.getMessage() != null)) {
                showOkDialog(r.getHeader(), r.getMessage());
            } else {
                showOkDialog(getResources().getString(R.string.sorry_header),
                        getResources().getString(R.string.generic_failure_desc));
            }
        } catch (Exception ex) {
            // Parsing failed
        }
    }
}
