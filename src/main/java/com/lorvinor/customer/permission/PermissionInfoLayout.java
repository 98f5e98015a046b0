package com.lorvinor.customer.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The strip of info cards under a permission primer: one image per card, stacked vertically in
 * the given order. showCards replaces whatever cards were shown before.
 */
public class PermissionInfoLayout extends LinearLayout {

    public PermissionInfoLayout(Context context) {
        this(context, null);
    }

    public PermissionInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void showCards(List<Integer> resIds) {
        removeAllViews();
        if (resIds == null) {
            return;
        }
        for (Integer resId : resIds) {
            if (resId == null || resId == 0) {
                continue;
            }
            ImageView card = new ImageView(getContext());
            card.setAdjustViewBounds(true);
            card.setImageResource(resId);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
