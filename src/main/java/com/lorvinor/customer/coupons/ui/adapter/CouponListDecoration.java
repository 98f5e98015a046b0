package com.lorvinor.customer.coupons.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

/**
 * Spacing of the coupon list: every card but the first keeps a gap of margin_8 above it.
 */
public class CouponListDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CouponListDecoration(RecyclerView recyclerView) {
        spacing = recyclerView.getResources().getDimensionPixelSize(R.dimen.margin_8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacing;
        }
    }
}
