/*
 * Supplies a list of strings to an AdapterView, one inflated row per entry, with each row's
 * CheckedTextView showing the string at that position. Rows are recycled through a ViewHolder kept
 * in the row's tag.
 */
package com.lorvinor.customer.corporate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorvinor.customer.R;

import java.util.List;

public class ReasonListAdapter extends BaseAdapter {
    private List<String> reasons;
    private LayoutInflater mInflater;

    public ReasonListAdapter(Context aContext, List<String> list) {
        reasons = list;
        mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are requested.
        return reasons != null ? reasons.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return reasons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so an id follows the position rather than the string.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (mInflater == null) {
            return view;
        }
        ViewHolder viewHolder;
        View retView = view;
        // Only a newly inflated row looks up its text view; a recycled row reuses the holder
        // stored in its tag.
        if (retView == null) {
            viewHolder = new ViewHolder();
            retView = mInflater.inflate(R.layout.view_ride_reason_list_item, viewGroup, false);
            viewHolder.reasonText = retView.findViewById(R.id.ride_reason_text);
            retView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) retView.getTag();
        }

        viewHolder.reasonText.setText(reasons.get(i));
        return retView;
    }

    private static class ViewHolder {
        protected CheckedTextView reasonText;
    }
}
