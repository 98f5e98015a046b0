package com.lorvinor.customer.confirmation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The cross-sell hint of the booking panel: the picture of the category offered instead and its
 * name, shown in the panel's hint container.
 */
public class CrossSellWidget {

    private final LinearLayout view;
    private final ImageView imageView;
    private final TextView categoryText;
    private String categoryId;

    public CrossSellWidget(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        imageView = new ImageView(context);
        categoryText = new TextView(context);
        view.addView(imageView);
        view.addView(categoryText);
    }

    /** Shows the hint for the cross-sell category. */
    public void bind(String categoryId) {
        this.categoryId = categoryId;
        categoryText.setText(categoryId);
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The picture of the cross-sell category, once it is loaded. */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return view;
    }
}
