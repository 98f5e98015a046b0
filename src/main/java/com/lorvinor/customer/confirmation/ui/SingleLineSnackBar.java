/*
 * Shows a one-line snack bar made of an icon and a card with text and an action label, using this
 * layout as the container of a CustomSnackbar. Content is stored first through setContent or
 * setContentWithRuleId and is only read when show builds the snack bar, so it must be set before
 * show. Card taps, dismissal and the shown event go to whichever PanelClickListener is set when
 * they happen. dismiss drops the snack bar, so isShowing turns false.
 */
package com.lorvinor.customer.confirmation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.ui.widgets.snackbar.CustomSnackbar;

public class SingleLineSnackBar extends LinearLayout {
    /**
     * Set by show when the builder returns a snack bar, and cleared again by dismiss; isShowing
     * reads it.
     */
    private CustomSnackbar snackbar;
    private PanelClickListener panelListener;
    private String text;
    private String actionText;
    private Bitmap icon;
    /**
     * Starts empty, but setContent stores null here, so getRuleId can return null.
     */
    private String ruleId = "";
    private String tag;

    public SingleLineSnackBar(Context c) {
        this(c, null);
    }

    public SingleLineSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return snackbar != null && snackbar.isShown();
    }

    /**
     * Whether the snack bar panel is on screen, as isShowing tells.
     */
    public boolean isPanelShown() {
        return isShowing();
    }

    /**
     * Builds new icon and card views on every call from the stored content, so content changed
     * after this call appears only on the next show.
     */
    public void show(String tag) {
        this.tag = tag;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View icon = inflater.inflate(R.layout.single_line_img_layout, null, false);
            ImageView iconImage = (ImageView) icon.findViewById(R.id.image);
            View card = inflater.inflate(R.layout.single_line_card_layout, null, false);
            TextView textView = (TextView) card.findViewById(R.id.text);
            TextView actionText = (TextView) card.findViewById(R.id.action);
            iconImage.setImageBitmap(this.icon);
            textView.setText(this.text);
            textView.setContentDescription(getContext().getString(R.string.single_line_snackbar_prefix) + this.text);
            actionText.setText(this.actionText);

            CustomSnackbar.Builder builder = new CustomSnackbar.Builder(this.tag);
            builder.setContainerView(this);
            builder.setContainerLayoutId(1);
            builder.setLeftView(icon);
            builder.setCenterView(card);
            builder.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OLog.debug("card clicked");

                    // The listener field is read when the event fires, not when the snack bar is
                    // built, so a listener set after show still gets card clicks.
                    if (panelListener != null) {
                        panelListener.onCardClicked();
                    }
                }
            });
            builder.setDismissCallback(new CustomSnackbar.DismissCallback() {
                @Override
                public void onDismiss() {
                    OLog.info("card dismiss");

                    if (panelListener != null) {
                        panelListener.onCardDismissed();
                    }
                }
            });
            builder.setShownCallback(new CustomSnackbar.ShownCallback() {
                @Override
                public void onShown() {
                    if (panelListener != null) {
                        panelListener.onShown();
                    }
                }
            });
            snackbar=builder.build();
            if(snackbar != null){
                snackbar.show();
            }

        }
    }

    public void setPanelClickListener(PanelClickListener listener) {
        this.panelListener = listener;
    }

    /**
     * Clearing the reference after dismissing makes isShowing and isPanelShown return false and
     * makes a second call do nothing.
     */
    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Same as setContentWithRuleId with a null rule id, which replaces any earlier rule id.
     */
    public void setContent(String text, String actionText, Bitmap icon) {
        setContentWithRuleId(text, actionText, icon, null);
    }

    public void setContentWithRuleId(String text, String actionText, Bitmap icon, String ruleId) {
        this.text = text;
        this.actionText = actionText;
        this.icon = icon;
        this.ruleId = ruleId;
    }

    public String getRuleId() {
        return ruleId;
    }

    /**
     * An abstract class rather than an interface, so onShown can have an empty default and only
     * the click and dismiss methods must be implemented.
     */
    public abstract static class PanelClickListener {
        public abstract void onCardClicked();

        public abstract void onCardDismissed();

        public void onShown() {
        }
    }
}
