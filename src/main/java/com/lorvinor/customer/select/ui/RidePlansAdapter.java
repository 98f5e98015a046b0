/*
 * Shows a list of subscriptions in rows built in code, each a vertical LinearLayout holding a
 * header line and a second text line. onCreateViewHolder makes the bare row, PlanHolder adds the
 * two text views and makes itself the row's click handler, and onBindViewHolder fills them from
 * the plan at that position. Taps reach the listener through a weak reference, so once the
 * listener has been collected, taps are dropped.
 */
package com.lorvinor.customer.select.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.select.model.MembershipResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The user's ride plans, one row each with the plan's header and its membership text (or the
 * rides left); tapping a row tells the listener its position, if the listener is still there.
 */
public class RidePlansAdapter extends RecyclerView.Adapter<RidePlansAdapter.PlanHolder> {

    /**
     * Told the position of the tapped plan.
     */
    public interface OnPlanClickListener {
        void onPlanSelected(int pos);
    }

    private final ArrayList<MembershipResponse.Subscriptions> plans;
    private final WeakReference<OnPlanClickListener> listenerRef;
    private final Context context;

    public RidePlansAdapter(ArrayList<MembershipResponse.Subscriptions> plans,
                            WeakReference<OnPlanClickListener> listenerRef, Context context) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing; a
        // non-null list is kept by reference, so the caller's later changes to it are what gets
        // bound.
        this.plans = plans != null ? plans : new ArrayList<MembershipResponse.Subscriptions>();
        this.listenerRef = listenerRef;
        this.context = context;
    }

    @NonNull
    @Override
    public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: density 2.0 gives 32 px, and the cast drops fractions.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PlanHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanHolder holder, int position) {
        MembershipResponse.Subscriptions plan = plans.get(position);
        holder.headerView.setText(plan.header);
        // membershipText wins even when empty; ridesLeft shows only when membershipText is null.
        holder.textView.setText(plan.membershipText != null ? plan.membershipText : plan.ridesLeft);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    class PlanHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView headerView;
        final TextView textView;

        PlanHolder(LinearLayout row) {
            super(row);
            // Built from the adapter's context, which is why PlanHolder is an inner class rather
            // than a static one.
            headerView = new TextView(context);
            headerView.setTextSize(16);
            textView = new TextView(context);
            row.addView(headerView);
            row.addView(textView);
            // The whole row is the tap target, handled by onClick below.
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null reference or a collected listener leaves the tap unreported.
            OnPlanClickListener listener = listenerRef != null ? listenerRef.get() : null;
            // Read at tap time, so it reflects moves since binding; NO_POSITION, for a row being
            // removed or not yet laid out, skips the call.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onPlanSelected(position);
            }
        }
    }
}
