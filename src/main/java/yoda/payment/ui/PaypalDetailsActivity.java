/*
 * Shows a linked PayPal account's email and lets the user remove it. onCreate reads the instrument
 * id and email from the launching intent, finishes when the id is empty, gets the card service and
 * wires the toolbar and delete button. Tapping delete shows a progress dialog and posts the user
 * id, instrument id and, when known, the pickup coordinates to the remove-card endpoint. The
 * callback takes the dialog down and records the outcome; on success it returns RESULT_OK and
 * closes.
 */
package yoda.payment.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.HttpsErrorCodes;

import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.m4b.maps.model.LatLng;

import com.ixtatix.network.ResponseCallback;

import yoda.payment.PaymentTracker;

import com.lorvinor.customer.payments.models.DeleteCardResponse;

import yoda.payment.http.CardService;

import com.lorvinor.customer.utils.DialogHelper2;

public class PaypalDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private String instrumentId;
    private String email;
    private CardService cardService;
    private ProgressDialog progressDialog;
    private DialogHelper2 errorHelper;

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while the removal request runs;
     * only the callback takes it down.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(PaypalDetailsActivity.this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
    }

    /**
     * On failure the dialog is hidden rather than dismissed, so the same instance can be shown
     * again on the next tap; the error codes go to ErrorMapper, which reports through errorHelper.
     */
    private ResponseCallback<DeleteCardResponse, HttpsErrorCodes> removeCardCallback = new ResponseCallback<DeleteCardResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes httpsErrorCodes) {
            progressDialog.hide();
            ErrorMapper.handleError(httpsErrorCodes, errorHelper, PaypalDetailsActivity.this, false);
            PaymentTracker.trackCardRemoval(false);
        }

        @Override
        public void onSuccess(DeleteCardResponse removeCardResponse) {
            progressDialog.dismiss();
            PaymentTracker.trackCardRemoval(true);
            // RESULT_OK tells the launching screen that the instrument was removed.
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", ((OlaApp) getApplication()).getDataManager().getUserInfo().getUserId());
        params.put("instrument_id", instrumentId);
        // Coordinates are sent only when both the location data and its pickup point exist;
        // otherwise the request carries just the user and instrument ids.
        if(((OlaApp) getApplication()).getDataManager().getLocationData() != null){
            LatLng pickupLatLng = ((OlaApp) getApplication()).getDataManager().getLocationData().pickupLatLng;
            if(pickupLatLng != null){
                params.put("lat", String.valueOf(pickupLatLng.latitude));
                params.put("lng", String.valueOf(pickupLatLng.longitude));
            }
        }
        cardService.request(params).execute("v3/payment/remove_card",removeCardCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_details);

        if (getIntent() != null) {
            instrumentId = getIntent().getStringExtra("instrument_id");
            email = getIntent().getStringExtra("email");
        }
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (TextUtils.isEmpty(instrumentId)) {
            finish();
        }

        cardService = ((OlaApp) getApplication()).getDataManager().getService(CardService.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView textView = (TextView) findViewById(R.id.paypal_text);
        TextView buttonDeletePaypal = (TextView) findViewById(R.id.delete_paypal_button);
        errorHelper = new DialogHelper2(this);
        textView.setText(email);
        buttonDeletePaypal.setOnClickListener(this);
        // The dialog is built in onCreate, before the button can deliver a click to onClick.
        setupProgressDialog();
    }
}
