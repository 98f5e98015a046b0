/*
 * Shows the user's passes as cards in a RecyclerView, from a list copied by setPassDetails. Each
 * row wraps a PassItemViewHolder created once per inflated row. Binding hands that holder the pass
 * for the position and points its card's tap at the details screen.
 */
package com.lorvinor.customer.share.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.pass.ui.view.PassItemViewHolder;
import com.lorvinor.customer.share.models.PassModel;
import com.lorvinor.customer.share.ui.activities.SharePassDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's share passes as cards; a tap opens the pass's details.
 */
public class SharePassAdapter extends RecyclerView.Adapter<SharePassAdapter.PassHolder> {

    private final Activity activity;
    private final List<PassModel> passes = new ArrayList<>();

    public SharePassAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null clears the cards; otherwise the passes are copied, so later edits to the caller's list
     * are not seen.
     */
    public void setPassDetails(List<PassModel> passDetails) {
        passes.clear();
        if (passDetails != null) {
            passes.addAll(passDetails);
        }
        notifyDataSetChanged();
    }

    @Override
    public PassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PassHolder(LayoutInflater.from(activity).inflate(R.layout.share_pass_landing_pager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PassHolder holder, int position) {
        final PassModel pass = passes.get(position);
        final PassItemViewHolder card = holder.card;
        // bind runs again on each rebind of a recycled row, with the pass now at this position.
        card.bind(pass);
        card.passCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped card view goes to start together with the activity and the pass
                // captured at bind time.
                SharePassDetailsActivity.start(activity, pass, card.passCard);
            }
        });
    }

    @Override
    public int getItemCount() {
        return passes.size();
    }

    static class PassHolder extends RecyclerView.ViewHolder {
        final PassItemViewHolder card;

        PassHolder(View itemView) {
            super(itemView);
            // Built once per inflated row and then reused by every bind of that row.
            card = new PassItemViewHolder(itemView);
        }
    }
}
