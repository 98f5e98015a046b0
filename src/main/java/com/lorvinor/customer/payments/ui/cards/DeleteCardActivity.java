/*
 * Shows a saved card's details read-only and lets the user delete it after a confirmation dialog.
 * The card arrives as an InstrumentDetails parcel stored under PARCEL inside the EXTRA bundle of
 * the launching intent, and its id is later sent to the payments API. The response callback
 * dismisses the loader. On success it replaces the app-wide payment details with those returned
 * and finishes with RESULT_OK; on a FAILURE status it shows the server's message and keeps the
 * screen open.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.payments.models.DeleteCardResponse;
import com.lorvinor.customer.payments.models.InstrumentDetails;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.share.ui.ShareLoader;

public class DeleteCardActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout cardInfoView;
    private EditText holderNameField;
    private EditText cardNumberField;
    private EditText expiryField;
    private EditText nickNameField;

    private Button rightButton;
    private InstrumentDetails instrumentDetails;
    private ShareLoader loadingIndicator;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_card);
        dialogHelper = new DialogHelper(this);
        loadingIndicator = new ShareLoader(this);
        rightButton = (Button) findViewById(R.id.button_right);

        holderNameField = (EditText) findViewById(R.id.card_holder_name);
        cardNumberField = (EditText) findViewById(R.id.card_number_et);
        expiryField = (EditText) findViewById(R.id.card_expiry_et);

        // The number and expiry EditTexts are shown and the views with ids card_expiry_date and
        // card_number are hidden, so the card is displayed in the EditText fields.
        cardNumberField.setVisibility(View.VISIBLE);
        expiryField.setVisibility(View.VISIBLE);

        findViewById(R.id.card_expiry_date).setVisibility(View.GONE);
        findViewById(R.id.card_number).setVisibility(View.GONE);

        nickNameField = (EditText) findViewById(R.id.nick_name);
        Intent intent = getIntent();
        // Without the extra, or with no PARCEL inside it, the fields stay empty and
        // instrumentDetails stays null.
        if (intent.hasExtra("EXTRA")) {
            Bundle extras = getIntent().getBundleExtra("EXTRA");
            instrumentDetails = extras.getParcelable("PARCEL");
            if (instrumentDetails != null) {
                holderNameField.setText(instrumentDetails.attributes.nameOnCard);
                cardNumberField.setText(instrumentDetails.attributes.mask);
                // An unknown or null brand gives 0, which sets no end drawable.
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, getCardBrandIcon(instrumentDetails.attributes.brand), 0);
                // Month and year are joined with a slash exactly as received, so month 7 and year
                // 2030 show as 7/2030.
                expiryField.setText(instrumentDetails.attributes.expiry_month + "/" + instrumentDetails.attributes.expiry_year);
                nickNameField.setText(instrumentDetails.attributes.subTitle);
            }
        }
        cardInfoView = (LinearLayout) findViewById(R.id.card_info_view);

        // Every direct child of the card info container is disabled so the details cannot be
        // edited; views nested deeper keep their own enabled state.
        int child = cardInfoView.getChildCount();
        for (int i = 0; i < child; i++) {
            cardInfoView.getChildAt(i).setEnabled(false);
        }

        rightButton.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Matching is case-insensitive through toUpperCase, so Visa maps to the visa logo; a brand
     * outside the six cases, or null, returns 0.
     */
    public int getCardBrandIcon(String cardType) {
        int resId = 0;
        if (cardType != null) {
            switch (cardType.toUpperCase()) {
                case "VISA":
                    resId = R.drawable.visa_tiny_logo;
                    break;
                case "MASTERCARD":
                    resId = R.drawable.master_tiny_logo;
                    break;
                case "MAESTRO":
                    resId = R.drawable.maestro_tiny_logo;
                    break;
                case "RUPAY":
                    resId = R.drawable.rupay_tiny_logo;
                    break;
                case "DINERS":
                    resId = R.drawable.ic_diners_club_payment_sheet;
                    break;
                case "AMEX":
                    resId = R.drawable.american_express_tiny_logo;
                    break;
            }

        }
        return resId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_right:
            {
                // Only the delete button opens the confirmation, and its listener is attached
                // right after the dialog is shown.
                dialogHelper.showConfirmation(getString(R.string.delete_card), getString(R.string.delete_card_message), getString(R.string.text_delete).toUpperCase(), getString(R.string.cancel_all_caps));
                dialogHelper.setActionListener(new DialogHelper.DialogActionListener() {

                    @Override
                    public void onPositiveClick() {
                        // Sends the delete request with the instrument's id and shows the loader,
                        // which stays up until the callback dismisses it.
                        AppComponent.from(DeleteCardActivity.this).getPaymentsApi().deleteInstrument(responseCallback, instrumentDetails.instrumentId);
                        loadingIndicator.show();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
            }
            break;
        }
    }

    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            // The isFinishing guards skip UI work once the activity is closing, since the response
            // can arrive after the user has left.
            if (!isFinishing()) {
                loadingIndicator.dismiss();
                ErrorMapper.showError(ErrorMapper.parseError(t), dialogHelper, DeleteCardActivity.this, false);
            }
        }

        @Override
        public void onSuccess(Object o) {
            if (!isFinishing()) {
                if (o != null) {
                    loadingIndicator.dismiss();
                    // The result is cast to DeleteCardResponse, and a response without
                    // mDeleteResponse leaves the screen unchanged.
                    DeleteCardResponse deleteCardResponse = (DeleteCardResponse) o;
                    if(deleteCardResponse.mDeleteResponse != null) {
                        // Any status other than FAILURE, in any letter case, counts as success,
                        // and so does a null status.
                        if (!"FAILURE".equalsIgnoreCase(deleteCardResponse.status)) {
                            // The response's payments data replaces what the shared holder keeps,
                            // so other screens read the updated details.
                            AppComponent.from(DeleteCardActivity.this).getPaymentDetailsHolder().setPaymentDetails(deleteCardResponse.mDeleteResponse.paymentsResponse);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            // Shows the server's reason and text as the message. The dismiss
                            // listener does nothing, so the user stays on this screen.
                            dialogHelper.showMessage(deleteCardResponse.reason, deleteCardResponse.text);
                            dialogHelper.setDismissListener(new DialogHelper.DialogDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                        }
                    }
                }
            }
        }
    };
}
