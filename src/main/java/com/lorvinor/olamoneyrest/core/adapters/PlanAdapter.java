package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.util.List;

/**
 * Lists the plans of one category page. Each row shows the amount, the talk time and validity,
 * and the description; the plan whose amount matches the current recharge amount on the selected
 * page is shown selected. A tap reports the plan and the page position.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    public interface PlanSelectListener {
        void onPlanSelected(PlanWrapper planWrapper, int position);
    }

    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView amountView;
        final TextView detailView;
        final TextView descriptionView;

        PlanViewHolder(LinearLayout row) {
            super(row);
            amountView = (TextView) row.getChildAt(0);
            detailView = (TextView) row.getChildAt(1);
            descriptionView = (TextView) row.getChildAt(2);
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            if (selectListener != null && index != RecyclerView.NO_POSITION) {
                selectListener.onPlanSelected(plans.get(index), position);
            }
        }
    }

    private final Context context;
    private final RechargeTypeEnum rechargeType;
    private final List<PlanWrapper> plans;
    private final int position;
    private final int selectedPosition;
    private final int rechargeAmount;
    private final PlanSelectListener selectListener;

    public PlanAdapter(Context context, RechargeTypeEnum rechargeType, List<PlanWrapper> plans, int position,
                       int selectedPosition, int rechargeAmount, PlanSelectListener selectListener) {
        this.context = context;
        this.rechargeType = rechargeType;
        this.plans = plans;
        this.position = position;
        this.selectedPosition = selectedPosition;
        this.rechargeAmount = rechargeAmount;
        this.selectListener = selectListener;
    }

    @Override
    public int getItemCount() {
        return plans == null ? 0 : plans.size();
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 3; i++) {
            row.addView(new TextView(context));
        }
        ((TextView) row.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
        return new PlanViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int index) {
        PlanWrapper planWrapper = plans.get(index);
        Plan plan = planWrapper.mPlan;
        holder.amountView.setText("\u20B9" + planWrapper.getRechargeAmount());
        StringBuilder detail = new StringBuilder();
        if (plan != null && !TextUtils.isEmpty(plan.talkTime)) {
            detail.append(plan.talkTime);
        }
        if (plan != null && !TextUtils.isEmpty(plan.validity)) {
            if (detail.length() > 0) {
                detail.append(" | ");
            }
            detail.append(plan.validity);
        }
        holder.detailView.setText(detail);
        holder.detailView.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
        String description = plan != null ? plan.rechargeDescription : null;
        holder.descriptionView.setText(description);
        holder.descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(position == selectedPosition && rechargeAmount > 0
                && planWrapper.getRechargeAmount() == rechargeAmount);
    }
}
