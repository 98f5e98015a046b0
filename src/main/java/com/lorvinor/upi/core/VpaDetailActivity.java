/*
 * Shows one external VPA, with a delete button; the VPA, instrument id and user id come from
 * intent extras. Delete posts a removal through the shared UpiRestClient. A failure shows its
 * message in messageView, and a success closes the screen and tells the client's current listener.
 * The listener the client held when the screen opened is cleared on destroy only if the client
 * still holds it.
 */
package com.lorvinor.upi.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.UpiLayoutIds;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.UpiViewIds;
import com.lorvinor.upi.rest.UpiRestClient;
import com.lorvinor.upi.utils.EventTracker;
import com.lorvinor.upi.utils.Utils;

public class VpaDetailActivity extends BaseUpiActivity implements View.OnClickListener{

    private String vpa;
    private String instrumentId;
    private String userId;
    private UpiRestClient restClient;
    private TextView messageView;
    /** The client's listener when this screen opened: the one that onDestroy may clear. */
    private UpiFlowController.UpiActionListener openedListener;

    private NetworkCallback deleteCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            // The response can arrive after the user has left; skipping a finishing screen keeps
            // its views untouched.
            if(isFinishing() == false) {
                hideLoading();
                String message = Utils.getErrorMessage(throwable);
                if (TextUtils.isEmpty(message)) {
                    // An empty error message falls back to the default error string.
                    message = getString(UpiStringIds.default_error);
                }

                Utils.showTemporaryText(messageView, message, 4000L);
            }
        }

        @Override
        public void onSuccess(Object o, String s) {
            // Reads the listener from the client now, not openedListener, so whichever listener is
            // registered at this moment gets the removal success.
            hideLoading();
            finish();
            UpiFlowController.UpiActionListener listener = restClient.getListener();
            if (listener != null) {
                listener.onSuccess(UpiFlowController.UpiAction.REMOVE_EXTERNAL_VPA, "");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UpiLayoutIds.activity_vpa_detail);

        // Without an intent all three ids stay null, and the empty check below closes the screen.
        if (getIntent() != null) {
            vpa = getIntent().getStringExtra("vpa");
            instrumentId = getIntent().getStringExtra("instrument_id");
            userId = getIntent().getStringExtra("user_id");
        }

            Toolbar toolbar = (Toolbar) findViewById(UpiViewIds.toolbar);
        TextView vpaText = (TextView) findViewById(UpiViewIds.vpa_text);
        TextView button = (TextView) findViewById(UpiViewIds.delete_button);
        messageView = (TextView) findViewById(UpiViewIds.message_text);

        setSupportActionBar(toolbar);

        // finish() does not end onCreate, so the views below are still set up before the screen
        // closes.
        if (TextUtils.isEmpty(vpa) || TextUtils.isEmpty(instrumentId)) {
            finish();
        }

        vpaText.setText(vpa);
        button.setOnClickListener(this);

        // Assigned at the end of onCreate, but onClick and onDestroy both depend on it.
        restClient = UpiRestClient.getInstance();
        openedListener = restClient.getListener();
    }

    @Override
    protected void onDestroy() {
        // The client is a singleton, so this also clears a listener set by UpiFlowController, and
        // later callbacks from that client find none. A listener set since, for a screen opened
        // after this one, stays.
        if (restClient.getListener() == openedListener) {
            restClient.clearListener();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        UPIPaymentParams params = new UPIPaymentParams();
        // Only instrument id and user id are filled, the two fields removeVpa sends.
        params.instrumentId = instrumentId;
        params.userId = userId;
        showLoading();
        EventTracker.logEvent("Click on delete external UPI ID");
        restClient.removeVpa(params, deleteCallback, "tag_delete_vpa");
    }
}
