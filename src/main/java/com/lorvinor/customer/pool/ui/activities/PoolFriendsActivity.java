/*
 * Shows the user's pool group members in a list and lets the user invite a phone contact or remove
 * a member through the pool repository. On create it either invites a contact passed in the launch
 * extras or fetches the group directly, and each invite result, and each removal the server
 * reports as SUCCESS, leads to a fresh group fetch that rebuilds the list. The three
 * ResultCallback fields reach the repository only as weak references, and each one returns early
 * once the activity is finishing. The contacts list backs the adapter and stays index-aligned with
 * groupDetails, so a removal position maps straight to a member. Contacts come from the system
 * picker, with a manual entry dialog as fallback.
 */
package com.lorvinor.customer.pool.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RatingReasonsStore;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.PoolRatingResponse;
import com.lorvinor.customer.pool.model.PoolGroupDetailsResponse;
import com.lorvinor.customer.pool.model.PoolGroupMember;
import daltetia.ItemDividerDecoration;
import com.lorvinor.customer.ui.FriendsAdapter;
import com.lorvinor.customer.ui.ContactItem;
import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PoolFriendsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Tags every repository request so onStop can cancel all of this screen's pending calls at
     * once.
     */
    private static final String TAG = PoolFriendsActivity.class.getSimpleName();

    private PoolRepository poolManager;
    private RecyclerView contactListView;
    private Button addContactsButton;
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private FriendsAdapter adapter;
    /**
     * Backing list handed to the adapter. It is mutated in place and never replaced, so the
     * adapter always sees the same instance.
     */
    private ArrayList<ContactItem> contacts;
    /**
     * Last member list from a successful fetch. Position i in contacts is built from element i
     * here, which the remove listener relies on.
     */
    private List<PoolGroupMember> groupDetails;
    private TextView emptyPoolText;
    private Button rightButton;
    private String contactName;
    private String contactNumber;
    private ViewStub errorStub;
    private RatingReasonsStore onBoardingPrefs;
    private LinearLayout emptyLayout;
    /**
     * Set by the remove listener just before removeFriend is called.
     */
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_friends);
        poolManager = ((OlaApp) getApplication()).getDataManager().getPoolRepository();
        onBoardingPrefs = RatingReasonsStore.getInstance(this);
        initViews();
        initRecyclerView();

        // Extras present means the screen was launched with a contact to invite. The invite
        // callback then triggers the group fetch itself. Missing keys yield "".
        Bundle b = getIntent().getExtras();
        if(b != null){
            contactName = b.getString("CONTACT_NAME","");
            contactNumber = b.getString("CONTACT_NUMBER","");
            sendInvite(contactName, contactNumber);
        } else{
            fetchGroupDetails();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so connectivity events only reach
        // onEvent while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops in-flight requests tagged with TAG so no callbacks arrive after the screen stops.
        poolManager.cancelRequests(TAG);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Invoked by EventBus for posted ConnectivityChangedEvent objects while registered, and
     * toggles between the error view and the list.
     */
    public void onEvent(ConnectivityChangedEvent connectionEvent) {
        if (connectionEvent.isConnected()) {
            showContent();
        } else {
            showErrorState();
        }
    }

    public void showErrorState() {
        hideProgress();
        // Making a ViewStub visible inflates its layout the first time.
        errorStub.setVisibility(View.VISIBLE);
        contactListView.setVisibility(View.GONE);
        addContactsButton.setVisibility(View.GONE);
        emptyPoolText.setVisibility(View.GONE);
    }

    /**
     * Unlike showErrorState, this leaves emptyPoolText's visibility unchanged.
     */
    public void showContent() {
        hideProgress();
        errorStub.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        addContactsButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        contacts = new ArrayList<>();
        contactListView = (RecyclerView)findViewById(R.id.contact_list_recycler_view);
        addContactsButton = (Button)findViewById(R.id.button_add_contacts);
        emptyPoolText = (TextView)findViewById(R.id.empty_pool_friends);
        errorStub = (ViewStub)findViewById(R.id.stub_sad_error);
        rightButton = (Button) findViewById(R.id.button_right);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Both buttons share this activity's onClick, which switches on the view id.
        rightButton.setOnClickListener(this);
        addContactsButton.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        adapter = new FriendsAdapter(contacts,false);
        contactListView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        // Lets the RecyclerView skip relayout of itself when only item contents change.
        contactListView.setHasFixedSize(true);
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(this, LinearLayoutManager.VERTICAL);
        contactListView.addItemDecoration(itemDecoration);
    }

    /**
     * Kept in a field so it stays strongly reachable, since the repository receives only a
     * WeakReference to it.
     */
    private ResultCallback groupDetailsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if(isFinishing()){
                return;
            }
            hideProgress();
            // With this tag the add button opens the contact picker instead of returning to the
            // caller.
            addContactsButton.setTag(R.string.pool_book_cab, "INVITE");
        }

        @Override
        public void onSuccess(Object object) {
            if(isFinishing()){
                return;
            }
            hideProgress();
            PoolGroupDetailsResponse response = (PoolGroupDetailsResponse)object;


            // A null response or any status other than SUCCESS, case-insensitive, leaves the
            // screen as it is, apart from the progress dialog being hidden.
            if(response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())){
                contactListView.setVisibility(View.VISIBLE);

                // A previous successful fetch means the list already holds rows, so it is cleared
                // first. Otherwise populateFriends would append duplicates.
                if(groupDetails != null)
                {
                    contacts.clear();
                    adapter.notifyDataSetChanged();
                }
                groupDetails = response.getGroupDetailsList();

                // An empty group swaps the button to invite mode. A non-empty one marks pool
                // onboarding finished and switches the button to booking mode.
                if(groupDetails == null || groupDetails.size() == 0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    addContactsButton.setText(R.string.invite_friends_to_car_pool);
                    addContactsButton.setTag(R.string.pool_book_cab, "INVITE");
                } else {
                    onBoardingPrefs.setPoolOnBoardingFinished(true);
                    addContactsButton.setText(R.string.start_booking);
                    addContactsButton.setTag(R.string.pool_book_cab, "BOOKCAB");
                    emptyLayout.setVisibility(View.GONE);
                    emptyPoolText.setVisibility(View.GONE);
                    populateFriends(groupDetails);
                }

            }

        }
    };

    /**
     * The spinner is shown only when a message dialog has been built and is not on screen. On a
     * first fetch dialog is still null, so no spinner appears here.
     */
    private void fetchGroupDetails(){
        if(dialog != null && !dialog.isShowing()){
            showProgress();
        }
        poolManager.getGroupDetails(new WeakReference<ResultCallback>(groupDetailsCallback), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_right:
                pickContact();
                break;
            case R.id.button_add_contacts:
                // The tag is read with R.string.pool_book_cab as its key. A view with no tag yet
                // gets null and falls through to the result branch.
                if("INVITE".equals(v.getTag(R.string.pool_book_cab))) {
                    pickContact();
                } else {
                    // Returns the launching intent with result code 11 and closes the screen.
                    setResult(11, getIntent());
                    finish();
                }
                break;
        }
    }

    private void pickContact() {

        Analytics.trackEvent("Invite friend clicked", null);

        // The type set below narrows the picker to phone-number entries, so the returned URI
        // points to a phone row.
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        try {
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            showMessageDialog(getResources().getString(R.string.no_contact_app_found_header), getResources().getString(R.string.no_contact_app_found_message));
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled picks or other request codes are ignored.
        if (reqCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Cursor cursor = null;
                try {
                    Uri contactData = data.getData();
                    cursor = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                    // An empty cursor makes the next read throw CursorIndexOutOfBoundsException,
                    // which the catch below turns into the manual entry dialog.
                    cursor.moveToFirst();
                    contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Numbers longer than 10 characters are reduced to digits only. For example,
                    // "(555) 123-4567" has 14 characters and becomes "5551234567".
                    if (contactNumber.length() > 10) {
                        contactNumber = contactNumber.replaceAll("[\\D]", "");
                    }

                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    cursor.close();

                    Analytics.trackEvent("Carpool Friends Selection Clicked", null);

                    sendInvite(contactName, contactNumber);
                } catch (SecurityException e) {
                    showEmergencyContactDialog();
                    OLog.e(TAG, e.getMessage());
                } catch (CursorIndexOutOfBoundsException e) {
                    cursor.close();
                    showEmergencyContactDialog();
                    OLog.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the spinner, then posts the invite. Both outcomes of inviteCallback end in a fresh
     * group fetch.
     */
    private void sendInvite(String contactName, String contactNumber) {
        showProgress();
        poolManager.inviteFriend(new WeakReference<ResultCallback>(inviteCallback), contactName, contactNumber, TAG);
    }

    private ResultCallback inviteCallback  = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if(isFinishing()){
                return;
            }
            hideProgress();
            // The group is refetched even after a failed invite, so the list reflects the server
            // state.
            fetchGroupDetails();
        }

        @Override
        public void onSuccess(Object object) {
            if(isFinishing()){
                return;
            }
            hideProgress();
            PoolRatingResponse response = (PoolRatingResponse)object;

            if(response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())){
                contactListView.setVisibility(View.VISIBLE);
                // The server-supplied header and message are shown as is, before the refetch.
                showMessageDialog(response.getMessageHeader(), response.getMessage());
            }
            fetchGroupDetails();
        }
    };

    /**
     * Appends one unchecked ContactItem per member in list order and notifies each insertion by
     * its index. This keeps contacts aligned with groupDetails.
     */
    private void populateFriends(List<PoolGroupMember> groupDetailsList){
        for(int i=0; i<groupDetailsList.size(); i++){
            contacts.add(new ContactItem(groupDetailsList.get(i).getFirstName(),
                    groupDetailsList.get(i).getMobileNumber(), false));
            adapter.notifyItemInserted(i);
        }
        // Listeners are attached after every population and replace any set by an earlier fetch.
        setListeners();
    }

    private void setListeners() {
        adapter.setOnCheckListener(new FriendsAdapter.OnCheckListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
            }
        });

        adapter.setOnRemoveListener(new FriendsAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                selectedIndex = position;
                Analytics.trackEvent("Remove Friend", null);
                // Uses the adapter position as an index into groupDetails, which holds because
                // both lists are built in the same order.
                removeFriend(groupDetails.get(selectedIndex).getExternalId());
            }
        });
    }

    private void removeFriend(String externalId){
        showProgress();
        // The WeakReference's type argument is inferred from the removeFriend parameter.
        poolManager.removeFriend(new WeakReference<>(removeCallback), externalId, TAG);
    }

    private ResultCallback removeCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if(isFinishing()){
                return;
            }
            hideProgress();
        }

        @Override
        public void onSuccess(Object object) {
            if(isFinishing()){
                return;
            }
            hideProgress();
            PoolRatingResponse response = (PoolRatingResponse)object;

            // Only a SUCCESS status shows a message and refetches. An empty header or message
            // falls back to "SUCCESS" or the pool_contact_removed string.
            if(response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())){
                showMessageDialog(StringUtils.isNotEmpty(response.getMessageHeader()) ? response.getMessageHeader() : "SUCCESS",
                        StringUtils.isNotEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.pool_contact_removed));
                fetchGroupDetails();
            }
        }
    };


    private void showMessageDialog(String header, String message) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog_ok_button, null, false);

        // Stored in the field that fetchGroupDetails checks before showing the spinner.
        dialog = new AlertDialog.Builder(PoolFriendsActivity.this).setView(view).create();

        ((TextView) view.findViewById(R.id.item_header)).setText(header);
        ((TextView) view.findViewById(R.id.item_message)).setText(message);
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when clicked, so it dismisses whichever dialog the field holds
                // at that time.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showProgress() {
        // Built lazily on first use. It cannot be cancelled by the user, so only hideProgress
        // closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
            progressDialog.setCancelable(false);
        }

        // The isShowing check keeps repeated calls from stacking the spinner.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Manual fallback for entering a contact. The submit button stays disabled until both a valid
     * name and a valid number after the "+91 " prefix are present.
     */
    private void showEmergencyContactDialog() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_dialog_emergency_contact_input, null, false);
        final android.app.AlertDialog contactDialog = new android.app.AlertDialog.Builder(PoolFriendsActivity.this).setView(view).create();
        final EditText contactNameInput = (EditText) view.findViewById(R.id.add_contact_name);
        final EditText contactNumberInput = (EditText) view.findViewById(R.id.add_contact_number);

        contactNumberInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch resets the field to the prefix and moves the cursor to the end.
                // Returning false lets normal touch handling (focus, keyboard) go on.
                contactNumberInput.setText("+91 ");
                Selection.setSelection(contactNumberInput.getText(), contactNumberInput.getText().length());
                return false;
            }
        });

        final Button submitButton = (Button) view.findViewById(R.id.button_submit);
        contactNameInput.requestFocus();

        contactNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Length 14 is the four-character "+91 " prefix plus ten more characters.
                if (StringUtils.isValidName(contactNameInput.getText().toString()) && contactNumberInput.getText().length() == 14) {
                    submitButton.setEnabled(true);
                } else
                    submitButton.setEnabled(false);
            }
        });

        contactNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Keep the "+91 " prefix and validate the digits after it
                if (!s.toString().contains("+91 ")) {
                    contactNumberInput.setText("+91 ");
                    Selection.setSelection(contactNumberInput.getText(), contactNumberInput.getText().length());
                } else if (StringUtils.isValidPhoneNumber(s.toString().substring(4, s.toString().length())) && StringUtils.isValidName(contactNameInput.getText().toString())) {
                    submitButton.setEnabled(true);
                } else
                    submitButton.setEnabled(false);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactName = contactNameInput.getText().toString();
                contactNumber = contactNumberInput.getText().toString();

                // The typed text, with prefix and spaces, is compared as is against the stored
                // numbers. Only when none matches exactly is the invite sent, with digits only,
                // e.g. "+91 9876543210" becomes "919876543210".
                if (findContactIndex(contactNumber) < 0) {
                    sendInvite(contactName, contactNumber.replaceAll("[\\D]", ""));
                }
                // The dialog closes whether or not an invite was sent.
                contactDialog.dismiss();
            }
        });

        contactDialog.show();
    }

    // Returns the index of the contact with the given number, or -1 if none matches
    private int findContactIndex(String contactNumber) {
        // A null or empty list skips the loop and returns -1.
        if (contacts != null && contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                // Exact, case-sensitive string match on the stored number, with no normalisation
                // of spaces or prefix.
                if (contacts.get(i).phoneNumber.equals(contactNumber))
                    return i;
            }
        }
        return -1;
    }
}
