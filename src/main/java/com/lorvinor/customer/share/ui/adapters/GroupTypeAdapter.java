/*
 * Feeds a ListView from one flat list in which header items and group items are mixed in display
 * order. Each item's isHeader flag picks one of two row layouts. getViewTypeCount and
 * getItemViewType keep the ListView from recycling a header row as a group row, or the reverse.
 * The list is copied at construction and replaced wholesale by updateItems.
 */
package com.lorvinor.customer.share.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.listeners.GroupSelectionListener;
import com.lorvinor.customer.share.models.ShareGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The share groups by type: a header row per group type, then its groups; a tap on a group tells
 * the listener, with the group's type (or the default type given when a group has none). A group
 * that could not be joined shows the server's reason under it.
 */
public class GroupTypeAdapter extends BaseAdapter {

    private final Context context;
    private final GroupSelectionListener listener;
    private final String defaultGroupType;
    private final List<ShareGroupItem> items = new ArrayList<>();

    public GroupTypeAdapter(Context context, GroupSelectionListener listener, List<ShareGroupItem> items,
                            String defaultGroupType) {
        this.context = context;
        this.listener = listener;
        this.defaultGroupType = defaultGroupType;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void updateItems(List<ShareGroupItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShareGroupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header layout and 1 the group layout; both values must stay below the
        // count of 2 returned above.
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShareGroupItem item = getItem(position);
        if (item.isHeader()) {
            // convertView is reused without checking its layout, which is safe only because
            // getItemViewType hands back rows of the same type.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_more_info_title, parent, false);
            ((TextView) row.findViewById(R.id.more_info_text)).setText(item.getGroupTypeHeaderName());
            return row;
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_share_group, parent, false);
        ((TextView) row.findViewById(R.id.share_group_name)).setText(item.getCategoryLabel() != null
                ? item.getCategoryLabel() : item.getCategory());
        TextView error = row.findViewById(R.id.share_group_error);
        // Visibility and text are set on every bind, so a recycled row never keeps an earlier
        // group's error.
        error.setVisibility(item.isError() ? View.VISIBLE : View.GONE);
        error.setText(item.getErrorMessage());
        // A new listener is set on each bind, capturing this position and item and replacing the
        // one from the row's previous use.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The group's own type wins; the constructor's default only fills in when that
                    // type is null.
                    listener.onGroupSelected(position,
                            item.getGroupType() != null ? item.getGroupType() : defaultGroupType, item);
                }
            }
        });
        return row;
    }
}
