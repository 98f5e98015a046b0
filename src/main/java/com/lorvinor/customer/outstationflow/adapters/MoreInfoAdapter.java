/*
 * Flattens the sections once, in the constructor, into one row list that mixes String titles with
 * FareDetail lines. The rows never change afterwards. The view type follows each row's runtime
 * class: a String gets the title layout and a FareDetail gets the fare row layout. Binding a fare
 * row joins its secondary texts into a single newline-separated block under the main text, and
 * hides that block when nothing was collected.
 */
package com.lorvinor.customer.outstationflow.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.outstation.model.FareDetail;
import com.lorvinor.customer.outstation.model.SectionDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The outstation booking's more-info sections: each section's title, then its fare lines (text and
 * value, bold where the line says so, its sub text, bullets and nested lines), then its coupon. The
 * old flow's estimate carries no coupon block, so its sections show none.
 */
public class MoreInfoAdapter extends RecyclerView.Adapter<MoreInfoAdapter.RowHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_FARE = 1;

    /**
     * Only two kinds of element go in: a String, which is a section title, or a FareDetail, which
     * is a fare line or a coupon built below. getItemViewType and onBindViewHolder rely on that.
     */
    private final List<Object> rows = new ArrayList<>();

    public MoreInfoAdapter(List<SectionDetails> sections, boolean oldFlow) {
        // A null list leaves zero rows.
        if (sections == null) {
            return;
        }
        for (SectionDetails section : sections) {
            // A section with an empty title adds no title row, so its lines run straight on from
            // the previous section's.
            if (!TextUtils.isEmpty(section.sectionTitle)) {
                rows.add(section.sectionTitle);
            }
            if (section.sectionDetails != null) {
                for (List<FareDetail> group : section.sectionDetails) {
                    // Null groups are skipped. So are null lines and lines whose isEmpty() reports
                    // true, so none of them take a row.
                    if (group == null) {
                        continue;
                    }
                    for (FareDetail detail : group) {
                        if (detail != null && !detail.isEmpty()) {
                            rows.add(detail);
                        }
                    }
                }
            }
            // The coupon is copied into a new FareDetail with three of its texts and isCoupon set,
            // which makes its main text bold. With oldFlow set, this step is skipped.
            if (!oldFlow && section.couponInfo != null) {
                FareDetail coupon = new FareDetail();
                coupon.fareText = section.couponInfo.fareText;
                coupon.fareValue = section.couponInfo.fareValue;
                coupon.fareSubText = section.couponInfo.fareSubText;
                coupon.isCoupon = true;
                rows.add(coupon);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_FARE;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_TITLE ? R.layout.item_more_info_title : R.layout.item_more_info_row;
        return new RowHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            holder.text.setText((String) row);
            return;
        }
        FareDetail detail = (FareDetail) row;
        // A non-empty titleText takes the main slot and pushes fareText into the block below. For
        // example, titleText "Toll" with fareText "Paid by you" shows "Toll" on top and "Paid by
        // you" beneath.
        holder.text.setText(!TextUtils.isEmpty(detail.titleText) ? detail.titleText : detail.fareText);
        // A coupon's text is bold. Its value is bold only when showBold is set.
        holder.text.setTypeface(null, detail.showBold || detail.isCoupon ? Typeface.BOLD : Typeface.NORMAL);
        holder.value.setText(detail.fareValue);
        holder.value.setTypeface(null, detail.showBold ? Typeface.BOLD : Typeface.NORMAL);
        // Order of the block: fareSubText, then fareText if the title took its place, then the
        // bullets, then the nested lines.
        StringBuilder more = new StringBuilder();
        append(more, detail.fareSubText);
        if (!TextUtils.isEmpty(detail.titleText)) {
            append(more, detail.fareText);
        }
        if (detail.bulletTextList != null) {
            for (String bullet : detail.bulletTextList) {
                append(more, "\u2022 " + bullet);
            }
        }
        if (detail.subFareDetail != null) {
            for (FareDetail sub : detail.subFareDetail) {
                if (sub != null && !sub.isEmpty()) {
                    // A nested line with a value reads text, two spaces, value, for example "Base
                    // 120". Without a value it reads the text alone.
                    append(more, TextUtils.isEmpty(sub.fareValue) ? sub.fareText : sub.fareText + "  " + sub.fareValue);
                }
            }
        }
        holder.subText.setText(more);
        // GONE rather than an empty TextView, so a line with nothing extra leaves no blank gap.
        holder.subText.setVisibility(more.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty lines are skipped. A newline goes only between two entries, never at the start
     * or end.
     */
    private static void append(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView value;
        final TextView subText;

        RowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.more_info_text);
            value = itemView.findViewById(R.id.more_info_value);
            subText = itemView.findViewById(R.id.more_info_sub_text);
        }
    }
}
