/*
 * Shows recent transactions in a RecyclerView, where each record binds its own views and handles
 * its own click unless a listener for its category is set. Compact mode caps the row count, and a
 * list of exactly one record uses a separate single-row layout. One shared click listener finds
 * the row through the view holder stored as the view's tag and maps the record type to one of four
 * optional listeners. It falls back to the record's handleClick when that listener is unset or the
 * type is in none of the groups.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; binding and fallback clicks are
     * skipped once it has been cleared.
     */
    private WeakReference<Context> contextRef;
    private List<RecentsRecord> records;
    private boolean compact;

    public RecentsAdapter(Context context, List<RecentsRecord> records, boolean compactMode) {
        contextRef = new WeakReference<>(context);
        this.records = records;
        this.compact = compactMode;
    }

    /**
     * Each listener is optional; while one is null, clicks in its category go to
     * RecentsRecord.handleClick.
     */
    private RecordClickListener addMoneyListener;
    private RecordClickListener p2pListener;
    private RecordClickListener billListener;
    private RecordClickListener bankListener;

    @Override
    public int getItemCount() {
        if (compact) {
            if (records == null || records.isEmpty()) {
                return 0;
            } else {
                // At most 3 rows show, or 4 when the first record has type TYPE_ADD_MONEY_PAYU.
                // For example, 10 records starting with a P2P record give 3, and 2 records give 2.
                return Math.min(records.get(0).type == RecentsEnum.TYPE_ADD_MONEY_PAYU ? 4 : 3, records.size());
            }
        } else {
            return records == null ? 0 : records.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1, the single-row layout, only for a list of exactly one record; null or any other
        // size gives type 2.
        if (records == null || records.size() != 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecentsRecord record = records.get(position);
        // If the context has been collected, the holder keeps whatever it showed before.
        if (contextRef.get() != null) {
            RecentsViewHolder recentsViewHolder = (RecentsViewHolder) holder;
            record.setView(contextRef.get(), recentsViewHolder, compact);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecentsViewHolder recentsViewHolder = null;
        // getItemViewType only produces 1 and 2; both cases inflate their layout, attach the
        // shared click listener and tag the view with its holder.
        switch (viewType) {
            case 2:
                view = inflater.inflate(LayoutIds.itemRecent, parent, false);
                view.setOnClickListener(itemClickListener);
                recentsViewHolder = new RecentsViewHolder(view);
                // The tag is how itemClickListener gets back to the holder and its adapter
                // position.
                view.setTag(recentsViewHolder);
                break;
            case 1:
                view = inflater.inflate(LayoutIds.itemRecentSingle, parent, false);
                view.setOnClickListener(itemClickListener);
                recentsViewHolder = new RecentsViewHolder(view);
                view.setTag(recentsViewHolder);
                break;
        }
        return recentsViewHolder;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentsViewHolder recentsViewHolder = (RecentsViewHolder) v.getTag();
            int index = recentsViewHolder.getAdapterPosition();
            // getAdapterPosition is -1 while a row is being removed or rebound, and the list may
            // have changed since binding, hence the range and null checks.
            if (index >= 0 && records.size() > index && records.get(index) != null) {
                RecentsRecord record = records.get(index);
                RecentsEnum recentsEnum = record.type;
                // A listener call ends the handling; if the matching listener is null, control
                // falls through to handleClick below.
                if (recentsEnum == RecentsEnum.TYPE_ADD_MONEY_PAYU || recentsEnum == RecentsEnum.TYPE_ADD_MONEY_PAYZAPP ||
                        recentsEnum == RecentsEnum.TYPE_ADD_MONEY_DORTARIX || recentsEnum == RecentsEnum.TYPE_ADD_MONEY_UPI) {
                    if (addMoneyListener != null) {
                        addMoneyListener.onRecordClick(record);
                        return;
                    }
                } else if (recentsEnum == RecentsEnum.TYPE_P2P) {
                    if (p2pListener != null) {
                        p2pListener.onRecordClick(record);
                        return;
                    }
                } else if (recentsEnum == RecentsEnum.TYPE_MOBILE_BILL || recentsEnum == RecentsEnum.TYPE_MOBILE_RECHARGE
                        || recentsEnum == RecentsEnum.TYPE_DTH || recentsEnum == RecentsEnum.TYPE_ELECTRICITY || recentsEnum == RecentsEnum.TYPE_GAS
                        || recentsEnum == RecentsEnum.TYPE_DATA_CARD_RECHARGE || recentsEnum == RecentsEnum.TYPE_DATA_CARD_BILL
                        || recentsEnum == RecentsEnum.TYPE_METRO) {
                    if (billListener != null) {
                        billListener.onRecordClick(record);
                        return;
                    }
                } else if (recentsEnum == RecentsEnum.TYPE_BANK) {
                    if (bankListener != null) {
                        bankListener.onRecordClick(record);
                        return;
                    }
                }
                // Fallback for unset listeners and for types outside the four groups.
                if (contextRef.get() != null) {
                    records.get(index).handleClick(contextRef.get(), compact, false);
                }
            }

        }
    };

    public void updateRecords(List<RecentsRecord> records, boolean compactMode) {
        // Keeps the caller's list reference, so later changes to that list appear on the next
        // bind.
        this.records = records;
        this.compact = compactMode;
        notifyDataSetChanged();
    }

    public void setP2pListener(RecordClickListener listener) {
        this.p2pListener = listener;
    }

    public void setAddMoneyListener(RecordClickListener addMoneyListener) {
        this.addMoneyListener = addMoneyListener;
    }

    public void setBillListener(RecordClickListener billListener) {
        this.billListener = billListener;
    }

    public void setBankListener(RecordClickListener bankListener) {
        this.bankListener = bankListener;
    }

    public static class RecentsViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView titleText;
        public TextView amountText;

        public RecentsViewHolder(View v) {
            super(v);
            // A view id missing from the inflated layout leaves its field null.
            icon = v.findViewById(ViewIds.recentIcon);
            titleText = v.findViewById(ViewIds.recentTitle);
            amountText = v.findViewById(ViewIds.recentAmount);
        }
    }

    public interface RecordClickListener {
        void onRecordClick(RecentsRecord record);
    }
}
