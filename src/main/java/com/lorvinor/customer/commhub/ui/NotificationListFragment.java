/*
 * Lists notification campaigns for one tag in a RecyclerView, fetching them from CommunicationHub
 * while the fragment is resumed and cancelling the fetch and loading listener on pause. Results
 * switch between the list and an empty view whose text depends on whether the inbox was visited
 * before. The hosting activity, cast to NotificationHost on attach, supplies a shared view pool
 * and reports whether this fragment is the current idle page. Only while that holds does an
 * attaching row log a message_viewed event. The host calls refresh to rebind visible rows and
 * markVisibleMessagesViewed when this page is selected.
 */
package com.lorvinor.customer.commhub.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.commhub.ui.viewholder.NotificationViewHolder;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.notification.listeners.NotificationHost;
import com.lorvinor.customer.notification.listeners.RefreshableFragment;

import java.util.ArrayList;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.interfaces.BooleanCallback;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.ParsedCampaign;

public class NotificationListFragment extends Fragment implements RefreshableFragment {

    private String tag;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    LinearLayoutManager layoutManager;
    private RelativeLayout emptyView;
    private TextView emptyTitleText;
    private TextView emptyDescText;
    private ProgressBar progressBar;
    private NotificationHost host;
    /**
     * Receives the loaded campaigns. It shows the list when any exist and the empty view
     * otherwise, then triggers a feed fetch and hands the messages to the adapter.
     */
    CampaignListCallback<Campaign> dataListener = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> messages) {
            if (messages.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            CommunicationHub.fetchFeed();
            adapter.setMessages(messages);
        }
    };
    /**
     * Logs a view for each row as it attaches to the window, which covers rows scrolled into view;
     * rows attached while this page is not the idle current page are not logged.
     */
    private RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            NotificationViewHolder holder = (NotificationViewHolder) recyclerView.getChildViewHolder(view);
            int position = holder.getAdapterPosition();
            // A holder without a known adapter position, such as one pending an update or being
            // removed, is skipped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ParsedCampaign<Campaign> item = adapter.getMessages().get(position);
            if (host.isCurrentPage(NotificationListFragment.this) && item != null) {
                CommunicationHub.trackEvent("message_viewed", CommunicationHubUtils.buildParams(item));
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    /**
     * Shows the progress bar while loaded is false and hides it once it is true.
     */
    BooleanCallback loadingListener = new BooleanCallback() {
        @Override
        public void onResult(boolean loaded) {
            progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * The tag travels in the arguments so that a fragment recreated by the system gets it back in
     * onCreate.
     */
    public static NotificationListFragment newInstance(String tag) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasVisitedInbox() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean("already_visited_comm_hub", false);
    }

    /**
     * The first-time texts show until NotificationInboxActivity has stopped once and stored the
     * visited flag.
     */
    private void updateEmptyState() {
        if (hasVisitedInbox()) {
            emptyTitleText.setText(getActivity().getResources().getString(R.string.no_notifications_title));
            emptyDescText.setText(getActivity().getResources().getString(R.string.no_notifications_desc));
        } else {
            emptyTitleText.setText(getActivity().getResources().getString(R.string.no_notifications_title_first_time));
            emptyDescText.setText(getActivity().getResources().getString(R.string.no_notifications_desc_first_time));
        }
    }

    /**
     * Called on page selection, where rows already on screen fire no attach event, so it logs
     * every visible position itself.
     */
    public void markVisibleMessagesViewed() {
        if (adapter != null) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            ArrayList<ParsedCampaign<Campaign>> data = adapter.getMessages();
            int size = data != null ? data.size() : 0;
            // Runs only when some row is visible (firstVisible is not -1) and stops at the data
            // size; for example, visible 0 to 4 with 3 messages logs positions 0, 1 and 2.
            for (int position = firstVisible; position <= lastVisible && firstVisible >= 0 && size > position; ++position) {
                CommunicationHub.trackEvent("message_viewed", CommunicationHubUtils.buildParams(data.get(position)));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement NotificationHost, or this cast throws
        // ClassCastException.
        host = (NotificationHost)context;
        host.registerListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inboxView = inflater.inflate(R.layout.fragment_inbox_list, container, false);

        recyclerView = (RecyclerView) inboxView.findViewById(R.id.list);
        // Uses the host's pool so that tabs reuse each other's row views.
        recyclerView.setRecycledViewPool(host.getRecycledViewPool());;
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        emptyView = (RelativeLayout) inboxView.findViewById(R.id.no_notification);
        emptyTitleText = (TextView) emptyView.findViewById(R.id.header);
        emptyDescText = (TextView) emptyView.findViewById(R.id.text);
        progressBar = (ProgressBar) inboxView.findViewById(R.id.progress);
        // The empty-state text is chosen when the view is built, reading the visited flag at that
        // moment.
        updateEmptyState();

        return inboxView;
    }

    @Override
    public void onDetach() {
        // Unregisters before detaching so the activity stops calling refresh on this fragment.
        host.unregisterListener(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause so that no views are logged and no results are delivered while the
        // fragment is not resumed.
        recyclerView.removeOnChildAttachStateChangeListener(scrollListener);
        CommunicationHub.cancelFetch(dataListener);
        CommunicationHub.removeListener(loadingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
        // Each resume starts a fresh query for this fragment's tag with request type trackride;
        // results arrive in dataListener.
        CommunicationHub.fetchCampaigns(new CampaignQuery.Builder().viewTags(new String[]{tag}).requestTypes("trackride"), dataListener, Campaign.class);
        CommunicationHub.addListener(loadingListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers a feed fetch once the view exists, separately from the campaign query started
        // in onResume.
        CommunicationHub.fetchFeed();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            // Example: start 2 and end 5 give count 4, covering positions 2 to 5.
            int count = start < 0 ? 0 : end - start + 1;
            // Passes the payload 1001 to the adapter's bind for the visible rows; with no visible
            // row, start is -1 and count is 0.
            adapter.notifyItemRangeChanged(start, count, 1001);
        }
    }
}
