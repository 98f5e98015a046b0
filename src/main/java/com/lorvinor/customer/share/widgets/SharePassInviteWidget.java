/*
 * A card with an icon, a header, a sub-header and a tappable call-to-action text, set from XML
 * attributes or later through bindContent. The constructor reads the attributes into fields,
 * inflates the layout, binds those values, and then adds the view. A tap on the call-to-action
 * text reaches onClick, which passes the whole widget to the listener given to setClickListener.
 */
package com.lorvinor.customer.share.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

public class SharePassInviteWidget extends FrameLayout implements View.OnClickListener {
    private final TextView headerView;
    private final TextView subHeaderView;
    private final TextView ctaView;
    private final ImageView iconView;
    /**
     * These four fields keep the XML values. Each stays null when its attribute is absent, and
     * bindContent then leaves that view's layout default in place.
     */
    private String ctaText;
    private String headerText;
    private String subHeaderText;
    private Drawable iconDrawable;
    private OnClickListener clickListener;

    public SharePassInviteWidget(Context context) {
        this(context, null);
    }

    public SharePassInviteWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharePassInviteWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // indices into the SharePassInviteWidget styleable attributes
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.SharePassInviteWidget, 0, 0);
        // Each value is read only when the attribute is present, so a missing attribute never
        // overwrites a field with null.
        try {
            if (styledAttributes.hasValue(2)) {
                iconDrawable = styledAttributes.getDrawable(2);
            }

            if (styledAttributes.hasValue(1)) {
                headerText = styledAttributes.getString(1);
            }

            if (styledAttributes.hasValue(3)) {
                subHeaderText = styledAttributes.getString(3);
            }

            if (styledAttributes.hasValue(0)) {
                ctaText = styledAttributes.getString(0);
            }
        } finally {
            // This is in finally, so the TypedArray is recycled even when reading a value throws.
            styledAttributes.recycle();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.share_pass_invite_widget, this, false);
        headerView = (TextView) view.findViewById(R.id.header);
        subHeaderView = (TextView) view.findViewById(R.id.sub_header);
        ctaView = (TextView) view.findViewById(R.id.cta_text);
        iconView = (ImageView) view.findViewById(R.id.icon);
        ctaView.setOnClickListener(this);
        bindContent(iconDrawable, headerText, subHeaderText, ctaText);
        addView(view);
    }

    /**
     * Null arguments are skipped, so each view keeps its current image or text. For example,
     * bindContent(null, "New header", null, null) changes only the header. invalidate and
     * requestLayout then make the new content redraw and remeasure.
     */
    public void bindContent(Drawable icon, String header, String subHeader, String ctaText) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        if (header != null) {
            headerView.setText(header);
        }

        if (subHeader != null) {
            subHeaderView.setText(subHeader);
        }

        if (ctaText != null) {
            ctaView.setText(ctaText);
        }

        invalidate();
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
