/*
 * Shows the postpaid activation result as a bottom sheet filled from a server response for the
 * payment amount passed in. The fetch is triggered by the session callbacks, and the
 * paymentPending flag limits it to one request per activity. A successful response with id 720
 * builds the sheet, and a failed one closes the screen. Closing happens through the CTA or the
 * sheet's dismissal, and it first sends a WhatsApp consent update if the toggle ended in a changed
 * state.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetMessage;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PostpaidDetailsBottomsheet;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class PostpaidActivatedActivity extends BaseOMActivity implements OlaMoneyCallback, View.OnClickListener {

    /**
     * Read from the "payment_amount" extra, which defaults to 0 when absent, and sent with the
     * bottom sheet request.
     */
    private double paymentAmount;
    /**
     * Set in onCreate and cleared on the first fetch, so later session callbacks do not request
     * the sheet again.
     */
    private boolean paymentPending;
    /**
     * Flipped on each toggle tap, so two taps return it to false and no consent update is sent.
     */
    private boolean actionToggled;

    /**
     * Dismissing the sheet always closes the activity, so the activity never stays open without
     * its sheet.
     */
    private DialogInterface.OnDismissListener dismissListener = dialog -> onSheetDismissed(dialog);

    @Override
    protected boolean shouldDimContent() {
        return false;
    }

    @Override
    protected void applyTheme() {
        // The app name must match "CabsAPP" exactly, including case. Any other value, or null,
        // gets the default theme.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName()))
            setTheme(StyleRes.cabsAppTheme);
        else
            setTheme(StyleRes.defaultTheme);
    }

    @Override
    protected boolean shouldShowProgress() {
        return false;
    }

    private void closeActivity() {
        // The consent update is sent only when the toggle was tapped an odd number of times, for
        // example once or three times.
        if (actionToggled) {
            OlaClient.getInstance(this).updateWhatsappConsent(null);
        }
        finish();
    }

    @Override
    public void onSessionLost() {
        retryPayment();
    }

    @Override
    public void onSessionRestored() {
        retryPayment();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.ctaButton) {
            closeActivity();
        } else if (id == ViewIds.whatsappToggle) {
            // Only a local flag changes here. Nothing is sent until the activity closes.
            actionToggled = !actionToggled;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPostpaidActivated);

        // A missing extra yields 0, and that value is still sent when the sheet is fetched.
        paymentAmount = getIntent().getDoubleExtra("payment_amount", 0);
        paymentPending = true;
        setInternetAlerts(false);
    }

    @Override
    public void onFailure(OlaResponse response) {
        // 720 identifies the bottom sheet request. The isDestroyed check skips callbacks that
        // arrive after the activity has gone.
        if (response.which == 720 && !isDestroyed()) {
            finish();
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (response.which == 720 && !isDestroyed()) {
            // The response payload is cast to the bottom sheet model, which this request code is
            // expected to carry.
            PostpaidDetailsBottomsheet data = (PostpaidDetailsBottomsheet) response.data;

            View layout = LayoutInflater.from(this).inflate(LayoutIds.postpaidDetailsBottomsheet, null,
                    false);

            Utils.setLinkifiedText(layout.findViewById(ViewIds.headerText), data.header);
            Utils.setLinkifiedText(layout.findViewById(ViewIds.subHeaderText),
                    data.subHeader);
            Utils.setLinkifiedText(layout.findViewById(ViewIds.messageHeaderText), data.messageHeader);

            ImageView postpaidImage = layout.findViewById(ViewIds.postpaidImage);
            // With no image URL the image view is hidden rather than left showing only the
            // placeholder.
            if (!TextUtils.isEmpty(data.imgUrl)) {
                Glide.with(postpaidImage)
                        .load(Utils.buildImageUrl(this, data.imgUrl))
                        .apply(RequestOptions.placeholderOf(ResourceIdTable.imagePlaceholder))
                        .into(postpaidImage);
            } else {
                postpaidImage.setVisibility(View.GONE);
            }

            LinearLayout messages = layout.findViewById(ViewIds.messagesContainer);
            // The loop adds one inflated row per message in server order and expects the messages
            // array to be non-null.
            for (int i = 0; i < data.messages.length; i++) {
                messages.addView(Utils.inflateBottomSheetMessage(this, messages, data.messages[i]));
            }

            // The WhatsApp block is shown and its toggle wired to onClick only when the response
            // includes that section.
            if (data.whatsappSection != null) {
                layout.findViewById(ViewIds.whatsappSection).setVisibility(View.VISIBLE);

                ((TextView) layout.findViewById(ViewIds.whatsappHeader))
                        .setText(Utils.toStyledText(this, data.whatsappSection.header));
                ((TextView) layout.findViewById(ViewIds.whatsappMessage))
                        .setText(Utils.toStyledText(this, data.whatsappSection.message));
                ImageView whatsAppImage = layout.findViewById(ViewIds.whatsappImage);
                Glide.with(whatsAppImage)
                        .load(Utils.buildImageUrl(this, data.whatsappSection.imgUrl))
                        .apply(RequestOptions.placeholderOf(ResourceIdTable.imagePlaceholder))
                        .into(whatsAppImage);
                layout.findViewById(ViewIds.whatsappToggle).setOnClickListener(this);
            }

            Button cta = layout.findViewById(ViewIds.ctaButton);
            cta.setText(Utils.toStyledText(this, data.ctaText));

            // A null dialog is tolerated. The CTA click goes to onClick, and any dismissal goes to
            // dismissListener.
            com.google.android.material.bottomsheet.BottomSheetDialog dialog = CommonUtils.createDialogWithClick(this, layout, cta, this, dismissListener);
            if (dialog != null) {
                dialog.setCancelable(false);
            }
        }
    }

    private void retryPayment() {
        // The check-then-clear order makes the fetch happen once, whichever session callback
        // arrives first.
        if (paymentPending) {
            OlaClient.getInstance(this).fetchPostpaidBottomsheetDetails(paymentAmount, this);
            paymentPending = false;
        }
    }

    private void onSheetDismissed(DialogInterface dialog) {
        closeActivity();
    }
}
