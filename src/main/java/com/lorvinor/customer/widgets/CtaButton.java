/*
 * A call-to-action button that fixes its height at 48dp and applies a font, a background, centered
 * gravity and a text appearance taken from its style. At construction a ClickForwarder built
 * around this button becomes the view's own click listener. setOnClickListener is overridden to
 * only store the caller's listener, and dispatchClick calls that stored listener.
 */
package com.lorvinor.customer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.utils.StringUtils;

public class CtaButton extends androidx.appcompat.widget.AppCompatButton {

    private OnClickListener clickListener;

    public CtaButton(Context context) {
        this(context, null);
    }

    public CtaButton(Context context, AttributeSet attrs) {
        // The style resource is passed as defStyleAttr and is used again as the text appearance
        // resource.
        this(context, attrs, R.style.CustomButton_Cta);
    }

    public CtaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setHeight((int)StringUtils.dpToPx(48, context));
         setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
        setBackgroundResource(R.drawable.bg_button_type4);
        setTextAppearance(context, defStyleAttr);
        setGravity(Gravity.CENTER);
        initClickHandler();
    }

    private void initClickHandler() {
        OnClickListener clickInjector = new ClickForwarder(this);
        // This calls super because the overridden setOnClickListener would only store the
        // forwarder instead of installing it.
        super.setOnClickListener(clickInjector);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void dispatchClick(View v) {
        // With no listener stored, a dispatched click does nothing.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
