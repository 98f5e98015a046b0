/*
 * Shows a list of shuttle pass options, one row per option. Each row shows the title, the
 * description, the price to pay, and a radio button set from the option's own selected flag. When
 * the discounted price is non-empty and differs from the actual price, the discounted price is
 * shown and the actual price appears struck through beside it. Every bind sets every field, so
 * recycled rows keep nothing from an earlier pass.
 */
package com.lorvinor.customer.shuttlepass.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.shuttle.model.PassResponseEnvelope;

import java.util.List;

/**
 * The shuttle passes on offer, one row each: name, description, price (the actual price struck
 * through when discounted) and a mark on the one picked.
 */
public class PassListAdapter extends BaseAdapter {

    private final Context context;
    private final List<PassResponseEnvelope.PassOption> passes;

    public PassListAdapter(Context context, List<PassResponseEnvelope.PassOption> passes) {
        this.context = context;
        this.passes = passes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem must not be called in that case.
        return passes == null ? 0 : passes.size();
    }

    @Override
    public PassResponseEnvelope.PassOption getItem(int position) {
        return passes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One inflated row layout is reused for every option, so a recycled row is simply bound
        // again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_shuttle_pass_option, parent, false);
        PassResponseEnvelope.PassOption pass = getItem(position);
        ((TextView) row.findViewById(R.id.pass_option_title)).setText(pass.getTitle());
        ((TextView) row.findViewById(R.id.pass_option_description)).setText(pass.getDescription());
        TextView price = row.findViewById(R.id.pass_option_price);
        TextView actualPrice = row.findViewById(R.id.pass_option_actual_price);
        // The prices are compared as strings. Example: actual "499" with discounted "399" shows
        // 399 and a struck-through 499. A discounted price of "499", or an empty one, shows only
        // 499.
        boolean discounted = !TextUtils.isEmpty(pass.getDiscountedPrice())
                && !pass.getDiscountedPrice().equals(pass.getActualPrice());
        price.setText(context.getString(R.string.rupee_symbol_with_amount,
                discounted ? pass.getDiscountedPrice() : pass.getActualPrice()));
        // The actual-price view is hidden when there is no discount, so only one price shows.
        actualPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
        actualPrice.setText(context.getString(R.string.rupee_symbol_with_amount, pass.getActualPrice()));
        // The strike flag is combined with the existing paint flags, so it stays set on recycled
        // rows and only matters while the view is visible.
        actualPrice.setPaintFlags(actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((RadioButton) row.findViewById(R.id.pass_option_selected)).setChecked(pass.isSelected());
        return row;
    }
}
