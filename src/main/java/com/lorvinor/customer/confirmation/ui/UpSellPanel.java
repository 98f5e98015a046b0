/*
 * Shows an upsell card with an image and text in a CustomSnackbar inside this layout, and reports
 * clicks and dismissals to an optional listener. Both child layouts are inflated and the snackbar
 * is built once, in the constructor. The panel is single-use: dismiss() drops the snackbar, so
 * show() and isShowing() do nothing useful afterwards.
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

public class UpSellPanel extends LinearLayout {

    public interface UpSellPanelListener {
        void onUpsellClicked();

        void onUpsellDismissed();
    }

    private ImageView creditImage;
    private TextView upsellText;
    private TextView upsellAction;
    private View upsellCard;
    private View creditLayout;
    private CustomSnackbar snackbar;
    private UpSellPanelListener panelClickListener;
    /**
     * Set only by dismiss(), so the dismiss callback can tell a programmatic dismissal from one
     * made by the user.
     */
    private boolean dismissed;

    public UpSellPanel(Context context) {
        this(context, null);
    }

    public UpSellPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        creditLayout = inflater.inflate(R.layout.ola_credit_img_layout, null, false);
        creditImage = (ImageView) creditLayout.findViewById(R.id.ola_money_image);
        upsellCard = inflater.inflate(R.layout.upsell_card_layout, null, false);
        upsellText = (TextView) upsellCard.findViewById(R.id.upsell_text);
        upsellAction = (TextView) upsellCard.findViewById(R.id.upsell_action);
        // The credit image goes on the left and the card in the centre, with this panel as the
        // container view.
        snackbar = new CustomSnackbar.Builder("upsell").setContainerView(UpSellPanel.this).setContainerLayoutId(1).setLeftView(creditLayout).setCenterView(upsellCard).
                setAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OLog.info("upsell card clicked");
                        if (null != panelClickListener) {
                            panelClickListener.onUpsellClicked();
                        }
                        // A click notifies the listener first and then dismisses; because
                        // dismissed is already true, onUpsellDismissed is not reported as well.
                        dismiss();
                    }
                }).setDismissCallback(new CustomSnackbar.DismissCallback() {
            @Override
            public void onDismiss() {
                OLog.verbose("upsell card dismiss");
                // Only report dismissals that were not triggered by dismiss()
                if (!dismissed && null != panelClickListener) {
                    panelClickListener.onUpsellDismissed();
                }
            }
        }).build();
    }

    public void show() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public void dismiss() {
        if (snackbar != null) {
            // The flag is set before the snackbar is dismissed so that the dismiss callback sees
            // it and stays silent.
            dismissed = true;
            snackbar.dismiss();
            // After this, show() is a no-op and isShowing() returns false for the rest of the
            // panel's life.
            snackbar = null;
        }
    }

    public boolean isShowing() {
        return snackbar != null && snackbar.isShown();
    }

    /**
     * The views were looked up in the constructor, so content can be set before or after show().
     */
    public void setContent(String text , String action , Bitmap image){
        creditImage.setImageBitmap(image);
        upsellText.setText(text);
        upsellAction.setText(action);
    }

    public void setPanelClickListener(UpSellPanelListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }
}
