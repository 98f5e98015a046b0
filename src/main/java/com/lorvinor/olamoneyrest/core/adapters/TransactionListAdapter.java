package com.lorvinor.olamoneyrest.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.PinnedSectionListView;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * TransactionListAdapter is a class which is responsible for binding logic for
 * transaction list widget.
 *
 * @see android.widget.ListAdapter
 * @see TransactionViewHolder
 * @see SectionHeaderHolder
 */
public class TransactionListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

    private final Context context;
    /**
     * This list is replaced as a whole and never mutated in place.
     */
    private List<TransactionWrapper> transactions;

    public TransactionListAdapter(List<TransactionWrapper> t, Context context) {
        this.context = context;
        updateTransactions(t);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the rows until the
     * next update.
     */
    private void setTransactions(List t) {
        transactions = new ArrayList<TransactionWrapper>(t);
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored, and a list equal to the current one skips the refresh. The context
     * must be an Activity because the swap runs on its UI thread. When called off that thread, the
     * adapter keeps the old rows until the posted swap runs; right after construction, that means
     * zero rows.
     */
    public void updateTransactions(final List<TransactionWrapper> t) {
        if (t == null) {
            return;
        }
        if (!t.equals(transactions)) {
            ((Activity) context).runOnUiThread(() -> setTransactions(t));
        }
    }

    @Override
    public boolean isSectionHeader(int position) {
        // Only section header rows are pinned.
        return getItemViewType(position) == 1;
    }

    @Override
    public int getCount() {
        return transactions == null ? 0 : transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions == null ? null : transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end get id -1.
        if (transactions == null || position >= transactions.size()) {
            return -1;
        }
        // For example, createdAt 1000 with hashCode 42 gives id 1042, and every spacer row shares
        // id 2.
        final TransactionWrapper wrapper = transactions.get(position);
        //Transaction entries get an id from their creation time plus their hash code,
        //all other rows use their type as id
        if (wrapper == null) {
            return 3;
        }
        return (wrapper.transactionType == 0) ? wrapper.transaction.createdAt + wrapper.hashCode() : wrapper.transactionType;
    }

    @Override
    public int getItemViewType(int position) {
        // The view types are 0 for a transaction, 1 for a section header and 2 for a spacer. A
        // null entry maps to 3, the divider. All values must stay below getViewTypeCount.
        return (transactions.get(position) == null ? 3 : transactions.get(position).transactionType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView's tag matches its branch because ListView only reuses views of
        // the same type.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            if (convertView == null) {
                SectionHeaderHolder holder = new SectionHeaderHolder(context, parent);
                convertView = holder.getView();
                convertView.setTag(holder);
            }
            SectionHeaderHolder holder = (SectionHeaderHolder) convertView.getTag();
            holder.setTitle(transactions.get(position).sectionHeader);
        } else if (viewType == 0) {
            if (convertView == null) {
                TransactionViewHolder holder = new TransactionViewHolder(context, parent);
                convertView = holder.getView();
                convertView.setTag(holder);
            }
            TransactionViewHolder holder = (TransactionViewHolder) convertView.getTag();
            holder.bindTransaction(context, transactions.get(position).transaction);
        } else if (viewType == 2) {
            if (convertView == null) {
                SpacerViewHolder holder = new SpacerViewHolder(context, parent);
                convertView = holder.getView();
                convertView.setTag(holder);
            }
            SpacerViewHolder holder = (SpacerViewHolder) convertView.getTag();
            holder.bind();
        } else {
            //For all other types including 3, divider view is returned
            if (convertView == null) {
                DividerViewHolder holder = new DividerViewHolder(context, parent);
                convertView = holder.getView();
                convertView.setTag(holder);
            }
            DividerViewHolder dvh = (DividerViewHolder) convertView.getTag();
            dvh.bind();
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        //There are only four types of view
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        // The ids from getItemId are shared by rows of the same type, so they are not stable.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Returns false while no list has been set and true only for a set empty list, even though
        // getCount is 0 in both cases.
        return (transactions != null && transactions.isEmpty());
    }

    /**
     * SectionHeaderHolder is a static class which holds inflated UI for section
     * header layout.
     *
     * @see #view
     */
    public static class SectionHeaderHolder {
        private final View view;

        SectionHeaderHolder(Context context, ViewGroup parentView) {
            view = LayoutInflater.from(context).inflate(LayoutIds.transactionSectionHeader, parentView, false);
        }

        /**
         * The section header layout's root must be a TextView for this cast.
         */
        void setTitle(String title) {
            TextView headerTextHolder = (TextView) view;
            headerTextHolder.setText(title);
        }

        View getView() {
            return view;
        }
    }

    /**
     * SpacerViewHolder is a static class which holds inflated UI for a spacer. It does not do anything
     * special, except holding the inflated UI.
     *
     * @see View
     */
    public static class SpacerViewHolder {
        private final View view;

        SpacerViewHolder(Context context, ViewGroup parentView) {
            view = LayoutInflater.from(context).inflate(LayoutIds.transactionSpacer, parentView, false);
        }

        void bind() {
        }

        View getView() {
            return view;
        }
    }

    /**
     * DividerViewHolder is a static class which holds inflated UI for a divider view, used for
     * all view types other than transactions, section headers and spacers.
     *
     * @see View
     */
    public static class DividerViewHolder {
        private final View view;

        DividerViewHolder(Context context, ViewGroup parentView) {
            view = LayoutInflater.from(context).inflate(LayoutIds.transactionDivider, parentView, false);
        }

        void bind() {
        }

        View getView() {
            return view;
        }
    }

    /**
     * TransactionViewHolder is a static class which holds inflated layout as well as element to hold
     * data from a {@link OMTransaction} object.
     *
     * @see #bindTransaction(Context, OMTransaction)
     * @see OMTransaction
     */
    public static class TransactionViewHolder {
        private final View view;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView amountView;
        private final ImageView iconView;
        private final TextView statusView;

        TransactionViewHolder(Context context, ViewGroup parentView) {
            view = LayoutInflater.from(context).inflate(LayoutIds.transactionItem, parentView, false);
            titleView = view.findViewById(ViewIds.transactionTitle);
            subtitleView = view.findViewById(ViewIds.transactionSubtitle);
            amountView = view.findViewById(ViewIds.transactionAmount);
            iconView = view.findViewById(ViewIds.transactionIcon);
            statusView = view.findViewById(ViewIds.transactionStatus);
        }

        void bindTransaction(Context context, OMTransaction transaction) {
            Utils.bindTransactionView(context, iconView,subtitleView,titleView,amountView,statusView,transaction);
        }

        View getView() {
            return view;
        }
    }
}
