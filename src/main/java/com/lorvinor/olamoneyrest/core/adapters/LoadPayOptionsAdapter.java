/*
 * Shows load-pay options as radio-button rows in a RecyclerView, each labelled with the base
 * amount and, when the option has an offer message, its extra amount and message. Tapping a row or
 * its radio button stores that row's position as the one selection and redraws every row, so only
 * that button stays checked. getSelectedAmount turns the selection into an amount string: the base
 * amount alone for a plain option, or base plus the option's amount for an offer option.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;

import java.util.List;

public class LoadPayOptionsAdapter extends RecyclerView.Adapter<LoadPayOptionsAdapter.OptionViewHolder> {

    private List<LoadPayAttribute> attributes;
    private Context context;
    private String baseAmount;
    /**
     * Starts at 0, so the first option is checked before any tap.
     */
    private int selectedIndex = 0;
    public LoadPayOptionsAdapter(Context context, String baseAmount,List<LoadPayAttribute> attrs) {

        // A null or empty list is rejected so that index 0, the initial selection, always points
        // at a real option.
        if (attrs == null || attrs.isEmpty()) {
            throw new IllegalArgumentException("LoadPayAttribute list can't be empty");
        }
        this.context = context;
        this.attributes = attrs;
        this.baseAmount = baseAmount;
    }
    @Override
    public int getItemCount() {
        return attributes.size();
    }

    public String getSelectedAmount() {
        // Out-of-range indexes return null, including -1, which a click can store when the row has
        // no adapter position.
        if (selectedIndex < 0 || selectedIndex >= attributes.size() || attributes.get(selectedIndex) == null) {
            return null;
        }
        // An option counts as an offer only when its message is non-empty; its amount is ignored
        // otherwise.
        if (TextUtils.isEmpty(attributes.get(selectedIndex).message)) {
            return baseAmount;
        } else {
            // Example: base "100" and offer amount "20" give "120"; an empty offer amount adds 0
            // and gives "100". Both strings must parse as integers.
            return String.valueOf(Integer.parseInt(baseAmount) + (TextUtils.isEmpty(attributes.get(selectedIndex).amount) ? 0 : Integer.parseInt(attributes.get(selectedIndex).amount)));
        }

    }
    @Override
    @NonNull
    public LoadPayOptionsAdapter.OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.loadPayOptionItem, parent, false);
        return new OptionViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(LoadPayOptionsAdapter.OptionViewHolder holder, int position) {

        // The check state is set on every bind so that recycled rows never keep a stale check.
        holder.radioButton.setChecked(position == selectedIndex);
        String message;

        if (!TextUtils.isEmpty(attributes.get(position).message)) {
            message = context.getString(StringIds.loadPayOptionWithOffer, baseAmount, attributes.get(position).amount, attributes.get(position).message);
        } else {
            message = context.getString(StringIds.loadPayOption, baseAmount);
        }

        holder.radioButton.setText(message);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        OptionViewHolder(View rootView) {
            super(rootView);

            radioButton = (RadioButton) rootView.findViewById(ViewIds.optionRadioButton);
            View.OnClickListener selectClickListener = this::onOptionClicked;
            itemView.setOnClickListener(selectClickListener);
            radioButton.setOnClickListener(selectClickListener);
        }

        private void onOptionClicked(View view) {
            // Can be RecyclerView.NO_POSITION (-1) if the row is mid-removal; getSelectedAmount
            // then returns null.
            LoadPayOptionsAdapter.this.selectedIndex = getAdapterPosition();
            // A full redraw is needed because the previously checked row must also be rebound to
            // clear its button.
            LoadPayOptionsAdapter.this.notifyDataSetChanged();
        }
    }


}
