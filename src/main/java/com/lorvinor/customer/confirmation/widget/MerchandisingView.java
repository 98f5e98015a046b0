package com.lorvinor.customer.confirmation.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The merchandising card of the booking panel (a category's offer text and picture). It is
 * prepared while its picture loads.
 */
public class MerchandisingView {

    private final Context context;
    private LinearLayout view;
    private ImageView imageView;
    private TextView textView;

    public MerchandisingView(Context context) {
        this.context = context;
    }

    /** Builds the card's views, empty and hidden until the picture and text are set. */
    public void prepare() {
        if (view != null) {
            return;
        }
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        view.addView(imageView);
        view.addView(textView);
        view.setVisibility(View.GONE);
    }
}
