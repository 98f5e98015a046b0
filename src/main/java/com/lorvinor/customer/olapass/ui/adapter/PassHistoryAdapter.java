/*
 * Keeps its own copy of the passes shown, which setPasses replaces and appendPasses extends a page
 * at a time, and draws each pass as a card. A tap starts the details screen for a result with
 * request code 1000 on the activity given to the constructor, so that activity's onActivityResult
 * receives the outcome.
 */
package com.lorvinor.customer.olapass.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.model.olapass.PassItems;
import com.lorvinor.customer.olapass.ui.activities.OlaPassDetailsActivity;
import com.lorvinor.customer.olapass.ui.activities.OlaPassHomeFragment;
import com.lorvinor.customer.olapass.ui.widget.BaseOlaPassCard;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's passes, a card each with its rides and validity. A tap opens the pass's details for a
 * result (1001 when the pass changed there, which the history hands on).
 */
public class PassHistoryAdapter extends RecyclerView.Adapter<PassHistoryAdapter.PassHolder> {

    private final Activity activity;
    /**
     * The adapter's own list: setPasses and appendPasses add entries into it, so later additions
     * to or removals from a passed list do not show.
     */
    private final List<PassItems> passes = new ArrayList<>();

    public PassHistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPasses(List<PassItems> page) {
        passes.clear();
        passes.addAll(page);
        notifyDataSetChanged();
    }

    public void appendPasses(List<PassItems> page) {
        int start = passes.size();
        passes.addAll(page);
        // Only the new range is announced: 10 passes plus a page of 5 notify rows 10 to 14.
        notifyItemRangeInserted(start, page.size());
    }

    @NonNull
    @Override
    public PassHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseOlaPassCard card = new BaseOlaPassCard(parent.getContext(), null);
        // The card is built in code, so it needs RecyclerView layout params to fill the width.
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setPassBottomCardType(OlaPassHomeFragment.BottomCardType.PASS);
        return new PassHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull PassHolder holder, int position) {
        PassItems pass = passes.get(position);
        holder.card.bindPassItems(pass, "pass history page");
        holder.card.setOnClickListener(v -> {
            Intent intent = new Intent(activity, OlaPassDetailsActivity.class);
            Bundle extras = new Bundle();
            // The pass goes under PARCEL, wrapped with Parceler, with the entry page beside it.
            extras.putParcelable("PARCEL", Parcels.wrap(pass));
            extras.putString("ENTRY_PAGE", "pass history page");
            intent.putExtras(extras);
            activity.startActivityForResult(intent, 1000);
        });
    }

    @Override
    public int getItemCount() {
        return passes.size();
    }

    static class PassHolder extends RecyclerView.ViewHolder {
        final BaseOlaPassCard card;

        PassHolder(BaseOlaPassCard card) {
            super(card);
            this.card = card;
        }
    }
}
