/*
 * Shows the messages held by the InboxStore singleton in a vertical RecyclerView, or an
 * empty-state view when there are none. onCreateView inflates the layout, wires the toolbar's back
 * action to MainActivity, builds the adapter and its touch listener, then loads the inbox once.
 * Each load sends an "Inbox Shown" analytics event with the message count.
 */
package com.lorvinor.customer.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.MainActivity;
import notification.inbox.core.data.InboxMessage;
import notification.inbox.core.data.InboxStore;
import yoda.analytics.Analytics;
import java.util.HashMap;
import java.util.List;

public class InboxFragment extends Fragment {
    RecyclerView recyclerView;
    InboxAdapter adapter;
    View emptyView;
    private Toolbar toolbar;

    public static Fragment newInstance() {
        return new InboxFragment();
    }

    /**
     * Reads the store once and is called only from onCreateView, so messages added later appear
     * only after the view is created again.
     */
    private void loadInbox() {
        List<InboxMessage> inboxMessages = InboxStore.getInstance().getMessages();
        // A null list and an empty list are handled the same way: the list is hidden, the empty
        // view is shown and a count of 0 is reported.
        if (inboxMessages != null && inboxMessages.size() > 0) {
            trackInboxShown(inboxMessages.size());
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setMessages(inboxMessages);
        } else {
            trackInboxShown(0);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count is sent as a string attribute; for example, 3 messages gives count="3".
     */
    private void trackInboxShown(int inboxSize) {
        HashMap<String, String> attr = new HashMap<>();
        attr.put("count", String.valueOf(inboxSize));
        Analytics.trackEvent("Inbox Shown", attr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).handleBackNavigation();
            }
        });

        emptyView = view.findViewById(R.id.no_notification);
        adapter = new InboxAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item touches are handled by InboxRecyclerListener, which is given the same adapter that
        // holds the messages.
        recyclerView.addOnItemTouchListener(new InboxRecyclerListener(recyclerView, adapter));
        // Must run after adapter and emptyView are assigned, because loadInbox uses both.
        loadInbox();
        return view;
    }
}
