/*
 * Shows a contact picker with a search box placed in the action bar, a list of recent contacts
 * (with saved beneficiaries ahead of them for the P2P type) and a list of search results; at most
 * one list, or an empty state, is visible at a time. onCreateView reads the recharge type from the
 * arguments and builds both adapters, onActivityCreated installs the toolbar and search box and
 * starts a background HandlerThread, and onStart asks for the contacts permission. Each new search
 * text is sent as a message to that thread, where ContactSearchHandler queries contacts, drops
 * stale work by comparing against the shared searchText field, and posts results back to the UI
 * thread. Recents come from the session store, with one network fetch when fewer than ten are
 * stored, and a sticky RecentsFetchEvent or a failure with code 212 reloads them. Picking a
 * 10-digit number, or a 12-digit one starting with 91, restores the action bar and posts a
 * SessionEvent.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.ColorIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.ContactListAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.events.SessionEvent;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.BeneficiaryContactDetail;
import com.lorvinor.olamoneyrest.models.ContactDetails;
import com.lorvinor.olamoneyrest.models.DataCardRecentsRecord;
import com.lorvinor.olamoneyrest.models.MobileRecentsRecord;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OMContactSelectionFragment#newInstance(RechargeTypeEnum)}
 * factory method to create an instance of this fragment.
 */
public class OMContactSelectionFragment extends Fragment implements ContactListAdapter.ContactSelectionListener, OlaMoneyCallback {

    /**
     * Used both as the logging tag and as the VolleyTag of every recents request.
     */
    private static final String LOG_TAG = OMContactSelectionFragment.class.getName();
    private CircularProgressView progressView;
    private RelativeLayout emptyStateView;
    private RecyclerView recentsRecycler;
    private RecyclerView searchRecycler;
    /**
     * Created only once, in onCreateView when still null, so it survives view recreation;
     * loadRecentContacts and refreshRecents clear and refill it in place.
     */
    private ArrayList<TimedContactDetails> recentContacts;
    /**
     * Filled only for TYPE_P2P in setupRecentsAdapter, so for other types it stays null and
     * readers check the type or null first.
     */
    private ArrayList<BeneficiaryContactDetail> beneficiaryContacts;
    /**
     * Rebuilt for each view in setupSearchAdapter, written on the UI thread by
     * updateSearchResults, and read by the Done key handler to pick its first entry.
     */
    private ArrayList<ContactDetails> searchResults;
    private ContactListAdapter recentsAdapter;
    private ContactListAdapter searchAdapter;
    private Toolbar toolbar;
    private EditText searchInput;
    /**
     * The last non-empty text sent to the search thread, or "" after the box is cleared; the
     * worker compares its message text against this to abandon searches that are no longer
     * current.
     */
    private String searchText;
    /**
     * Set once a network fetch has been issued, or once ten or more stored recents made one
     * unnecessary; it stops loadRecentContacts from fetching again and makes onResume only reload
     * from the store.
     */
    private boolean recentsRequested = false;
    private OMSessionInfo sessionInfo;
    private RechargeTypeEnum rechargeType;
    /**
     * Bound to fetchThread's looper and replaced by startSearchThread each time a new thread is
     * started.
     */
    private Handler fetchHandler;
    private HandlerThread fetchThread;
    private TextView permissionText;
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Reset in onStart; it allows one automatic re-request after a denial that warrants a
     * rationale, before the fragment falls back to a tappable message.
     */
    private boolean rationaleShown;

    public OMContactSelectionFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OMContactSelectionFragment.
     */
    public static OMContactSelectionFragment newInstance(RechargeTypeEnum rechargeType) {
        OMContactSelectionFragment fragment = new OMContactSelectionFragment();
        Bundle bundle = new Bundle();
        // Read back under the same key by applyRechargeType during onCreateView.
        bundle.putSerializable("type", rechargeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This method displays empty state.
     */
    private void showEmptyLayout() {
        // Hides the spinner and both lists so only the empty state remains.
        progressView.setVisibility(View.GONE);
        recentsRecycler.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    /**
     * This method updates ui to show recents.
     *
     * @param showProgress whether to show progress view.
     */
    private void showRecentsLayout(boolean showProgress) {
        // The spinner shows above the recents list while a network fetch may still add entries.
        if (showProgress) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        recentsRecycler.setVisibility(View.VISIBLE);
        searchRecycler.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.GONE);
    }

    /**
     * This method shows the search results list.
     */
    private void showSearchLayout() {
        progressView.setVisibility(View.GONE);
        recentsRecycler.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);
    }

    /**
     * This method shows stored recent contacts and requests fresh ones
     * when fewer than ten are available.
     */
    private void loadRecentContacts() {
        // Refilled in place from the session store, so the list object held by the fragment stays
        // the same.
        recentContacts.clear();
        recentContacts.addAll(loadRecentsList());
        // For P2P the adapter gets beneficiaries under their own heading followed by recents;
        // other types get recents alone.
        if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
            recentsAdapter.setContactsWithSelf(getString(StringIds.beneficiaries_heading), beneficiaryContacts, ContactDetails.class,
                    recentContacts, TimedContactDetails.class);
        } else {
            recentsAdapter.setContacts(recentContacts, TimedContactDetails.class);
        }

        // Fewer than ten stored recents leads to one fetch of up to ten: with 4 stored the list
        // shows with the spinner, while with 0 the current layout is left as it is until the list
        // is refreshed.
        if (recentContacts == null || recentContacts.size() < 10) {
            if (recentContacts != null && recentContacts.size() > 0) {
                showRecentsLayout(true);
            }
            OlaClient olaClient = OlaClient.getInstance(getContext());
            // The fetch goes out at most once per fragment instance because recentsRequested is
            // set right after the switch.
            if (!recentsRequested) {
                // Every branch passes this fragment as callback, whose onSuccess is empty, so the
                // list is redrawn only by refreshRecents, which runs on a RecentsFetchEvent, an
                // onFailure with code 212, or onResume.
                switch (rechargeType) {
                    case TYPE_P2P:
                        recentsRequested = true;
                        olaClient.fetchP2PRecents(10, this, new VolleyTag(null, LOG_TAG, null));
                        break;
                    case TYPE_DATA_CARD_RECHARGE:
                        olaClient.fetchDataCardRecents(10, true, this, new VolleyTag(null, LOG_TAG, null));
                        break;
                    case TYPE_MOBILE_BILL:
                        olaClient.fetchMobileRecents(10, false, this, new VolleyTag(null, LOG_TAG, null));
                        break;
                    case TYPE_DATA_CARD_BILL:
                        olaClient.fetchDataCardRecents(10, false, this, new VolleyTag(null, LOG_TAG, null));
                        break;
                    default:
                        olaClient.fetchMobileRecents(10, true, this, new VolleyTag(null, LOG_TAG, null));
                        break;
                }
                recentsRequested = true;
            }
            // Returns without changing the layout when nothing was stored, leaving whichever view
            // is already shown.
            return;
        }
        // Ten or more stored recents need no fetch; marking the request done keeps onResume from
        // starting one later.
        recentsRequested = true;
        showRecentsLayout(false);
    }

    /**
     * This method converts recent records to adapter models.
     *
     * @param list recent records.
     * @return UI models.
     */
    private ArrayList<TimedContactDetails> toTimedContacts(List<RecentsRecord> list) {
        // Maps each record to one TimedContactDetails, keeping the input order.
        ArrayList<TimedContactDetails> recents = new ArrayList<>(list.size());
        TimedContactDetails timedContact;
        for (RecentsRecord dto : list) {
            timedContact = new TimedContactDetails();
            timedContact.mContactName = dto.name;
            timedContact.mContactNumber = dto.number;
            timedContact.mThumbnailUri = dto.imagePath;
            if (!TextUtils.isEmpty(dto.imageName)) {
                // getIdentifier looks the drawable up by name in this app's package and returns 0
                // when no such drawable exists, which then becomes the thumbnail id.
                int resId = getResources().getIdentifier(dto.imageName,
                        "drawable", requireContext().getPackageName());
                timedContact.mThumbnailImageResId = resId;
            }
            timedContact.mTimeString = Utils.formatTime(dto.time);

            // Only mobile and data-card records carry an operator id; any other record gets an
            // empty string rather than null.
            if (dto instanceof MobileRecentsRecord) {
                timedContact.mOperatorId = ((MobileRecentsRecord) dto).mOperatorId;
            } else if (dto instanceof DataCardRecentsRecord) {
                timedContact.mOperatorId = ((DataCardRecentsRecord) dto).mOperatorId;
            } else {
                timedContact.mOperatorId = "";
            }

            recents.add(timedContact);
        }
        return recents;
    }

    /**
     * This method converts beneficiaries to adapter models.
     *
     * @param beneficiaries beneficiary models.
     * @return UI models.
     */
    private ArrayList<BeneficiaryContactDetail> toBeneficiaryContacts(List<Beneficiary> beneficiaries) {
        // Each beneficiary number is looked up through Utils.getContactDetails; entries for which
        // that returns null are dropped, so the result can be shorter than the input.
        ArrayList<BeneficiaryContactDetail> beneficiaryList = new ArrayList<>(beneficiaries.size());
        String[] contactDetails;
        String name;
        String number;
        String type;
        for (Beneficiary beneficiary : beneficiaries) {
            contactDetails = Utils.getContactDetails(getContext(), beneficiary.getBeneficiaryNumber());
            if (contactDetails != null) {
                // Element 0 is read as the name and element 1 as the number.
                name = contactDetails[0];
                number = contactDetails[1];

                // Same fallback as search rows: an empty name becomes "2" when the number is also
                // empty and "1" otherwise, and a non-empty name is used as is.
                if (TextUtils.isEmpty(name)) {
                    type = TextUtils.isEmpty(number) ? "2" : "1";
                } else {
                    type = name;
                }

                beneficiaryList.add(new BeneficiaryContactDetail(type, number, beneficiary.getBeneficiaryNumber(),
                        beneficiary.beneficiaryId));
            }
        }
        return beneficiaryList;
    }

    /**
     * This method fetches recents based on recharge type.
     *
     * @return recents list.
     */
    private ArrayList<TimedContactDetails> loadRecentsList() {
        List<RecentsRecord> dtoList;
        // A null type or an empty or null stored list gives a new empty list, so callers never
        // receive null.
        if (rechargeType != null) {
            dtoList = sessionInfo.getRecentsList(RecentsEnum.getRecentsEnum(rechargeType), false);
            if (dtoList != null && dtoList.size() > 0) {
                return toTimedContacts(dtoList);
            }
        }
        return new ArrayList<>();
    }

    /**
     * This method applies recharge type settings.
     * It also returns toolbar text as per rech type.
     *
     * @param imageView view for rech type icon.
     * @return header text.
     */
    private String applyRechargeType(ImageView imageView) {
        // Also assigns the rechargeType field, so it must run before setupRecentsAdapter and
        // setupSearchBar read that field; onCreateView calls it first and setupSearchBar runs
        // later from onActivityCreated.
        String heading = null;
        if (getArguments() != null) {
            rechargeType = (RechargeTypeEnum) getArguments().getSerializable("type");

            if (rechargeType != null) {
                heading = getString(rechargeType.mHeaderResId);
                imageView.setImageResource(rechargeType.mIllustrationIconId);
            } else {
                imageView.setImageResource(ResourceIdTable.default_recharge_illustration);
            }
        }

        // Both a missing argument bundle and a missing type fall back to the default heading.
        if (heading == null) {
            heading = getString(StringIds.contacts_default_heading);
        }
        return heading;
    }

    /**
     * TextWatcher implementation for search box.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-empty text that differs from the last text sent starts a search, so
            // repeated callbacks with the same text are ignored.
            String s1 = s.toString();
            if (!TextUtils.isEmpty(s) && !s1.equals(searchText)) {
                // Restarts the worker if onDestroyView quit it; this must come before sendMessage
                // because it may replace fetchHandler.
                startSearchThread();
                // searchText is updated before the message is queued, so when the worker takes the
                // message this text counts as current and any older search stops at its next
                // check.
                searchText = s1;
                OlaLog.e(LOG_TAG, "text changed to " + searchText);
                OlaLog.e(LOG_TAG, "Thread is null : " + (fetchThread == null));
                // what 1 is the only code ContactSearchHandler acts on.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = searchText;
                fetchHandler.sendMessage(message);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged; an empty box clears the results and shows the empty state
            // only when there are no recents and, for P2P, no beneficiaries either.
            if (TextUtils.isEmpty(s.toString())) {
                searchText = "";
                searchAdapter.clear();
                if (recentContacts.isEmpty()
                        && (rechargeType != RechargeTypeEnum.TYPE_P2P || beneficiaryContacts.isEmpty())) {
                    showEmptyLayout();
                } else {
                    // The spinner shows only when no recents fetch has been issued yet.
                    showRecentsLayout(!recentsRequested);
                }
            } else {
                // Any non-empty text switches to the search list at once, before the worker has
                // posted results.
                showSearchLayout();
            }
        }
    };

    /**
     * This method executes pending search.
     */
    private void runPendingSearch() {
        // Re-sends the current box text, so a search typed before the permission was granted runs
        // once it is; it relies on fetchHandler set by startSearchThread in onActivityCreated,
        // which runs before onStart.
        permissionText.setVisibility(View.GONE);
        if (searchInput != null && !TextUtils.isEmpty(searchInput.getText().toString())) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = searchInput.getText().toString();
            // searchText is not updated here, so the worker acts on this message only when the box
            // text equals the last text typed.
            fetchHandler.sendMessage(message);
        }
    }

    /**
     * This method hides the keyboard, detaches the search watcher
     * and restores the action bar display options.
     */
    private void releaseSearchInput() {
        // Removing the watcher stops further searches; the action bar goes back from the custom
        // search view to a plain title with the up arrow.
        if (searchInput != null && getContext() != null) {
            Utils.hideKeyboard(requireActivity());
            searchInput.removeTextChangedListener(searchWatcher);
        }

        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            }
        }
    }

    /**
     * This method will launch contacts permission dialog.
     */
    private void requestContactsPermission(View view) {
        // The result arrives in onPermissionResult through the launcher registered in
        // onCreateView.
        permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
    }

    /**
     * This method will open app settings, where user can enable permission manually.
     */
    private void openAppSettings(View view) {
        PermissionUtil.openAppSettings(getContext());
    }

    /**
     * This method handles contacts permission result.
     *
     * @param result true if permission is available, false otherwise.
     */
    private void onPermissionResult(Boolean result) {
        // Granted runs the pending search; a denial that warrants a rationale re-asks once by
        // itself and then shows a tappable rationale message; otherwise the message offers to open
        // the app settings.
        if (result) {
            runPendingSearch();
        } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
            if (!rationaleShown) {
                rationaleShown = true;
                permissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
            } else {
                permissionText.setText(StringIds.permission_rationale);
                permissionText.setOnClickListener(view -> requestContactsPermission(view));
            }
        } else {
            permissionText.setText(StringIds.permission_settings);
            permissionText.setOnClickListener(view -> openAppSettings(view));
        }
    }

    /**
     * This method tags an event for a contact picked from recents.
     */
    private void tagPickEvent(boolean isRecent) {
        // Only picks from the recents list are tagged; picks from search results add no event
        // here.
        if (isRecent) {
            switch (rechargeType) {
                case TYPE_MOBILE_BILL:
                    sessionInfo.tagEvent("pick from recent mobile bills");
                    break;
                case TYPE_DATA_CARD_BILL:
                    sessionInfo.tagEvent("pick from recent data card bills");
                    break;
                case TYPE_P2P:
                    sessionInfo.tagEvent("pick from recent p2p");
                    break;
                case TYPE_DATA_CARD_RECHARGE:
                    sessionInfo.tagEvent("pick from recent prepaid data card recharge");
                    break;
                default:
                    sessionInfo.tagEvent("pick from recent prepaid mobile recharge");
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The toolbar must become the support action bar before setupSearchBar reads
        // getSupportActionBar to place the search box in it.
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setupSearchBar();
        startSearchThread();
    }

    /**
     * This method sets toolbar to actionBar.
     */
    private void setupToolbar() {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    /**
     * This method sets up RecyclerView meant for recent items.
     *
     * @param recentsHeading static text below search bar.
     */
    private void setupRecentsAdapter(String recentsHeading) {
        // Plain vertical list; the adapter is built over recentContacts with the heading from
        // applyRechargeType.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        recentsRecycler.setLayoutManager(layoutManager);

        recentsAdapter = new ContactListAdapter(getContext(), recentContacts,
                TimedContactDetails.class, recentsHeading, this);
        recentsRecycler.setAdapter(recentsAdapter);

        // Beneficiaries are read and converted once per view and shown ahead of the recents under
        // their own heading.
        if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
            beneficiaryContacts = toBeneficiaryContacts(BeneficiaryUtils.getP2PBeneficiaries(getContext()));
            recentsAdapter.setContactsWithSelf(getString(StringIds.beneficiaries_heading), beneficiaryContacts,
                    ContactDetails.class, recentContacts, TimedContactDetails.class);
        }
    }

    /**
     * This method sets up recycler view for search.
     */
    private void setupSearchAdapter() {
        // A fresh results list per view; the search adapter is built over it and
        // updateSearchResults refills it.
        searchResults = new ArrayList<>();
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        searchRecycler.setLayoutManager(searchLayoutManager);

        searchAdapter = new ContactListAdapter(getContext(), searchResults,
                ContactDetails.class, getString(StringIds.search_results_heading), this);
        searchRecycler.setAdapter(searchAdapter);
    }

    /**
     * This method shows error dialog on ui.
     *
     * @param stringResId error message resource id.
     */
    private void showErrorDialog(int stringResId) {
        // One OK button and null as the last argument.
        LollipopAlertDialog.show(getContext(), getString(StringIds.error_dialog_title),
                getString(stringResId), getString(StringIds.dialog_ok), null);
    }

    /**
     * This method reloads recents and updates the list.
     */
    private void refreshRecents() {
        // Reloads recents from the session store only; a P2P screen with beneficiaries shows the
        // list even with no recents, otherwise it shows recents when there are any and the empty
        // state when there are none.
        ArrayList<TimedContactDetails> recentsList = loadRecentsList();
        recentContacts.clear();
        if (recentsList != null && recentsList.size() > 0) {
            recentContacts.addAll(recentsList);
        }

        if (rechargeType == RechargeTypeEnum.TYPE_P2P && beneficiaryContacts != null && !beneficiaryContacts.isEmpty()) {
            recentsAdapter.setContactsWithSelf(getString(StringIds.beneficiaries_heading), beneficiaryContacts,
                    ContactDetails.class, recentContacts, TimedContactDetails.class);
            showRecentsLayout(false);
        } else if (recentContacts != null && !recentContacts.isEmpty()) {
            recentsAdapter.setContacts(recentContacts, TimedContactDetails.class);
            showRecentsLayout(false);
        } else {
            showEmptyLayout();
        }
    }

    /**
     * This method sets up the search bar in the action bar.
     */
    private void setupSearchBar() {
        // searchInput comes from the custom view placed in the action bar, so it is only set when
        // the activity is an AppCompatActivity with a support action bar.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(LayoutIds.mp_layout_om_contact_selection_custom_edittext);
                View customView = actionBar.getCustomView();
                searchInput = customView.findViewById(ViewIds.search_input);
                searchInput.setTextColor(ContextCompat.getColor(requireContext(), ColorIds.search_input_text_color));
                TextViewUtils.styleInput(searchInput);
                // rechargeType was already set by applyRechargeType during onCreateView; only the
                // two data-card types change the hint.
                if (rechargeType != null) {
                    switch (rechargeType) {
                        case TYPE_DATA_CARD_BILL:
                        case TYPE_DATA_CARD_RECHARGE:
                            searchInput.setHint(getString(StringIds.data_card_number_hint));
                            break;
                        default:
                            break;
                    }
                }
                // DISPLAY_SHOW_CUSTOM shows the search box in place of the title until
                // releaseSearchInput switches back to DISPLAY_SHOW_TITLE.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
                searchInput.addTextChangedListener(searchWatcher);
                // The Done key is routed to editorActionListener, which picks the first search
                // result.
                searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchInput.setOnEditorActionListener(editorActionListener);
                Utils.showKeyboard(searchInput);
            }
        }
    }

    /**
     * This object will handle action done event of keyboard
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false when there are no results, so the key press is not consumed and
            // default handling continues.
            boolean handled = false;
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                sessionInfo.tagEvent("contact keyboard done click event");
                if (searchResults != null && !searchResults.isEmpty()) {
                    // For a numeric search the typed number row is appended after the matches, so
                    // "98765" with no matching contact leaves only that row here and Done selects
                    // it.
                    ContactDetails details = searchResults.get(0);
                    if (details != null) {
                        String name = TextUtils.isEmpty(details.mContactName) ? null
                                : details.mContactName.toString();
                        String uri = details.mThumbnailUri;
                        String number = details.mContactNumber.toString();
                        // Passes isRecent false, an empty operator id and a time of 0, so no
                        // recents pick event is tagged.
                        onContactSelected(uri, name, number, false, "", 0);
                        handled = true;
                    }
                }
            }
            return handled;
        }
    };

    /**
     * This method will start fetch thread, if not done previously
     */
    private void startSearchThread() {
        // A thread that has terminated after quit cannot be started again, so a fresh one replaces
        // it.
        if (fetchThread == null || fetchThread.getState() == Thread.State.TERMINATED) {
            fetchThread = new HandlerThread("Contact_Fetcher");
            OlaLog.e(LOG_TAG, "New thread created");
        }

        // Only a NEW thread is started and gets a new handler, so the calls from onTextChanged
        // leave a running thread alone; getLooper waits until the thread's looper is ready.
        if (fetchThread.getState() == Thread.State.NEW) {
            fetchThread.start();
            // The current activity serves both as query context and for posting results to the UI
            // thread.
            fetchHandler = new Handler(fetchThread.getLooper(), new ContactSearchHandler(getActivity()));
            OlaLog.e(LOG_TAG, "New thread started");
        }
    }

    @Override
    public void onContactSelected(String uri, String name, String number, boolean isRecent, @NonNull String operatorId, long lastPayTime) {
        if (TextUtils.isEmpty(number)) {
            showErrorDialog(StringIds.invalid_number_error);
        } else {
            // Spaces are removed before the checks: "98765 43210" becomes ten characters and is
            // accepted, while "+91 98765 43210" becomes thirteen and is rejected.
            String formatNumber = number.replace(" ", "");
            if (rechargeType == RechargeTypeEnum.TYPE_P2P) {
                // For P2P, a user number containing the picked one is refused, so "+919876543210"
                // on file blocks picking "9876543210".
                String userNumber = sessionInfo.getPhoneNumber();
                if (!TextUtils.isEmpty(userNumber) && userNumber.contains(formatNumber)) {
                    showErrorDialog(StringIds.own_number_error);
                    return;
                }
            }
            OlaLog.e(LOG_TAG, "Contact Number: " + number + ", number: " + formatNumber);
            // The SessionEvent carries the original number, not the space-stripped one.
            if (formatNumber.length() == 10) {
                sessionInfo.tagEvent("contact moving forward event");
                tagPickEvent(isRecent);
                releaseSearchInput();
                EventBus.getDefault().post(new SessionEvent(uri, name, number, operatorId, lastPayTime));
            } else if (formatNumber.length() == 12 && formatNumber.startsWith("91")) {
                sessionInfo.tagEvent("contact moving forward event");
                tagPickEvent(isRecent);
                // Removes the first "91" from the original number, so "919876543210" is posted as
                // "9876543210".
                number = number.replaceFirst("91", "");
                releaseSearchInput();
                EventBus.getDefault().post(new SessionEvent(uri, name, number, operatorId, lastPayTime));
            } else {
                showErrorDialog(StringIds.invalid_number_error);
            }
        }
    }

    /**
     * Runs on the fetch thread: for each what 1 message it queries contacts for the text, skips
     * work whose text is no longer the current searchText, and hands the list to the UI thread.
     */
    private class ContactSearchHandler implements Handler.Callback {

        /**
         * Passed to Utils.queryContacts unchanged on every query.
         */
        private String[] projection = {null, "0"};
        private Context context;
        private Activity activity;

        ContactSearchHandler(Activity activity) {
            this.activity = activity;
            this.context = activity;
        }

        /**
         * Runs on the UI thread through postResults and replaces the shared results list in place
         * before handing it to the adapter.
         */
        private void updateSearchResults(List<ContactDetails> contactDetailsList) {
            searchResults.clear();
            searchResults.addAll(contactDetailsList);
            if (searchAdapter != null) {
                searchAdapter.setContacts(searchResults, ContactDetails.class);
            }
        }

        private void searchContacts(String text) {
            // Messages whose text is no longer the current searchText are skipped on entry.
            if (!TextUtils.isEmpty(text) && text.equals(searchText)) {
                boolean isNumber;
                // queryText keeps the text as typed for the staleness checks, because text may
                // lose a "+91" prefix below.
                String queryText = text;

                // A lone "+" or "+9" is not searched; "+919876" is searched as "9876".
                if (text.charAt(0) == '+' && text.length() < 3) {
                    return;
                } else if (text.startsWith("+91")) {
                    text = text.substring(3);
                }
                try {
                    // parseLong decides whether the text is numeric: "98765" is, "abc" is not, and
                    // a digit string too long for a long also counts as text.
                    Long.parseLong(text);
                    isNumber = true;
                } catch (NumberFormatException e) {
                    isNumber = false;
                }

                List<ContactDetails> list = new LinkedList<>();
                Cursor cursor = Utils.queryContacts(context, projection, isNumber, text);
                if (cursor != null) {
                    // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body
                    // never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Checked on every row: once newer text has been typed, the cursor is
                        // closed and this search ends without posting anything.
                        if (queryText.equals(searchText)) {
                            // Rows whose column 3 is empty are skipped; columns 1 and 2 supply the
                            // title and number.
                            if (!TextUtils.isEmpty(cursor.getString(3))) {
                                String title = cursor.getString(1);
                                String number = cursor.getString(2);

                                // Same title fallback as toBeneficiaryContacts: "2" when the
                                // number is empty too, "1" otherwise.
                                if (TextUtils.isEmpty(title)) {
                                    title = TextUtils.isEmpty(number) ? "2" : "1";
                                }

                                // The first argument is 2 for numeric searches and 1 otherwise,
                                // and the trimmed text is passed last.
                                ContactDetails details = ContactDetails.newInstance(
                                        isNumber ? 2 : 1,
                                        title, cursor.getString(2), cursor.getString(3), text);

                                // Rows that equal an entry already in the list are left out, and
                                // null results from newInstance are not added.
                                if (details != null && !list.contains(details)) {
                                    list.add(details);
                                }
                                cursor.moveToNext();
                            } else {
                                cursor.moveToNext();
                            }
                        } else {
                            cursor.close();
                            return;
                        }
                    }
                    cursor.close();
                }
                // A numeric search always ends with a row for the typed number formatted by
                // Utils.formatNumber, and a text search with no matches gets one "No Contact
                // Found" row, so a posted list is never empty.
                if (isNumber) {
                    list.add(ContactDetails.newInstance(2,
                            "2", null, Utils.formatNumber(text), null));
                } else if (list.isEmpty()) {
                    list.add(ContactDetails.newInstance(1,
                            "2", "No Contact Found", null, null));
                }

                // A last staleness check so results for outdated text never reach the UI.
                if (queryText.equals(searchText)) {
                    postResults(list);
                }
            }
        }

        private void postResults(List<ContactDetails> contactDetailsList) {
            // Results are dropped when the handler has no activity to post through.
            if (activity != null) {
                activity.runOnUiThread(() -> updateSearchResults(contactDetailsList));
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Every message is reported as handled, including codes other than 1.
            if (msg.what == 1) {
                searchContacts((String) msg.obj);
            }
            return true;
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
    }

    @Override
    public void onFailure(OlaResponse error) {
        // Reloads stored recents only when the fragment is still added, the error code is 212 and
        // the search box is empty, so visible search results are not replaced.
        if (isAdded() && error.which == 212 && searchInput != null && TextUtils.isEmpty(searchInput.getText())) {
            refreshRecents();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.mp_fragment_ui_on_demand, container, false);
        toolbar = view.findViewById(ViewIds.toolbar_om_contact_selection);
        progressView = view.findViewById(ViewIds.progress_contacts_fetch);
        emptyStateView = view.findViewById(ViewIds.layout_empty_state);
        ImageView rechargeIcon = view.findViewById(ViewIds.image_mob_recharge_icon);
        recentsRecycler = view.findViewById(ViewIds.recycler_view_om_recents_page);
        searchRecycler = view.findViewById(ViewIds.recycler_view_om_contact_search);
        permissionText = view.findViewById(ViewIds.txt_permission_state);

        // Registered here, ahead of onStart, where the launcher is first launched.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                result -> onPermissionResult(result));

        // Runs first because it sets rechargeType, which the adapter setup reads.
        String recentsHeading = applyRechargeType(rechargeIcon);
        // Keeps an existing recents list when the view is recreated.
        if (recentContacts == null) {
            recentContacts = new ArrayList<>();
        }
        sessionInfo = OMSessionInfo.getInstance();
        setupRecentsAdapter(recentsHeading);
        setupSearchAdapter();
        return view;
    }

    @Override
    public void onDestroyView() {
        // quit drops any search messages still queued; the next startSearchThread call creates a
        // new thread once this one has terminated.
        if (fetchThread != null && fetchThread.isAlive()) {
            fetchThread.quit();
            OlaLog.e(LOG_TAG, "Thread stopped");
        }
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread; removing the sticky event stops it from being
     * delivered again at the next registerSticky in onStart.
     */
    public void onEventMainThread(RecentsFetchEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshRecents();
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recents logic runs only with an empty search box; on the first resume for a known type,
        // P2P with beneficiaries refreshes first so they show while loadRecentContacts may fetch,
        // and later resumes or a null type only reload from the store.
        if (TextUtils.isEmpty(searchInput.getText())) {
            if (rechargeType != null && !recentsRequested) {
                boolean hasBeneficiary = rechargeType == RechargeTypeEnum.TYPE_P2P
                        && beneficiaryContacts != null
                        && !beneficiaryContacts.isEmpty();
                if (hasBeneficiary) {
                    refreshRecents();
                }
                loadRecentContacts();
            } else {
                refreshRecents();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers any pending sticky RecentsFetchEvent at once, which is why
        // onEventMainThread removes it after use.
        EventBus.getDefault().registerSticky(this);
        rationaleShown = false;
        // With the permission already granted, any text in the box is searched again; otherwise a
        // request is launched and its result goes to onPermissionResult.
        if (PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
            runPendingSearch();
        } else {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onStop() {
        // Pairs with registerSticky in onStart, so events are received only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
