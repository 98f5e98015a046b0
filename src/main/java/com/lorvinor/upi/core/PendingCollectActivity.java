/*
 * Lists the user's pending UPI collect requests grouped by VPA and lets the user pay one. onCreate
 * reads optional instrument id, mobile and email extras, and the first onReady fetches the list
 * through RestManager. listCallback keeps matching instruments, maps each VPA to its instrument id
 * and builds a flat list of header, payment and empty rows for PendingPaymentAdapter. Tapping a
 * payment copies its fields into UPIPaymentParams for a collect transaction, and both success and
 * failure clear the list and fetch it again. RestManager is released in onDestroy.
 */
package com.lorvinor.upi.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvinor.network.ApiCallback;
import com.lorvinor.upi.R;
import com.lorvinor.upi.rest.RestManager;
import com.lorvinor.upi.rest.model.Instrument;
import com.lorvinor.upi.rest.model.PendingPaymentResponse;
import com.lorvinor.upi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to list the pending collects.
 */

public class PendingCollectActivity extends BaseActivity implements PendingPaymentAdapter.OnPaymentClickListener {
    private RecyclerView paymentList;
    private ViewStub errorStub;
    private RestManager restClient;
    /**
     * Optional extra; when set, only the instrument with this id is listed.
     */
    private String instrumentId;
    /**
     * Filter passed to fetchPendingPayments; it stays null without the extra, and a non-numeric id
     * leaves its instrumentId at the default.
     */
    private Instrument instrument;
    private PendingPaymentAdapter adapter;
    private String mobileNo;
    private String emailId;
    /**
     * Only the first onReady triggers a fetch; later fetches go through refreshList.
     */
    private boolean listRequested;
    private TransactionHandler transactionHandler;
    /**
     * Flat row list replaced on each successful fetch; showList then wraps it in a new adapter.
     */
    private List<PendingPaymentResponse.PendingPayment> pendingPayments;
    private ApiCallback listCallback = new ApiCallback() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            // A failed fetch shows the empty state in place of the list.
            if (!isFinishing()) {
                dismissLoading();
                showEmptyState();
            }
        }

        @Override
        public void onSuccess(Object o, String s) {
            if (isFinishing()) {
                return;
            }
            dismissLoading();
            PendingPaymentResponse response =
                    new Gson().fromJson(o.toString(), PendingPaymentResponse.class);
            if (response != null && response.response != null) {
                Map<String, String> instrumentIds = new HashMap<>();
                if (response.response.instruments != null) {
                    for (Instrument instrument : response.response.instruments) {
                        if (instrument != null && instrument.attributes != null) {
                            // The numeric id is turned into text to compare with the extra. Keys
                            // are customer VPAs, so two instruments sharing a VPA keep the later
                            // id.
                            String instrumentId = String.valueOf(instrument.instrumentId);
                            if (TextUtils.isEmpty(PendingCollectActivity.this.instrumentId) || PendingCollectActivity.this.instrumentId.equals(instrumentId)) {
                                instrumentIds.put(instrument.attributes.customerVpa, instrumentId);
                            }
                        }
                    }
                }
                // No matching instrument shows the empty state. When instruments match but the
                // reply has no pending-transaction block, neither branch runs and only the loader
                // is dismissed.
                if (instrumentIds.isEmpty()) {
                    showEmptyState();
                } else if (response.response.upi != null && response.response.upi.pendingTransactions != null) {
                    buildPaymentItems(instrumentIds, response.response.upi.pendingTransactions);
                    showList();
                }
            } else {
                showEmptyState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        paymentList = (RecyclerView) findViewById(R.id.pending_list);
        errorStub = (ViewStub) findViewById(R.id.error_layout);
        setSupportActionBar(toolbar);
        if (getIntent() != null) {
            Intent intent = getIntent();
            instrumentId = intent.getStringExtra("instrument_id");
            mobileNo = intent.getStringExtra("mobile_no");
            emailId = intent.getStringExtra("email_id");
        }
        if (!TextUtils.isEmpty(instrumentId)) {
            instrument = new Instrument();
            try {
                instrument.instrumentId = Long.parseLong(instrumentId);
            } catch (NumberFormatException e) {
                //do-nothing
            }
        }
        restClient = RestManager.getInstance();
    }

    @Override
    protected void onReady() {
        if (!listRequested) {
            showLoading();
            restClient.fetchPendingPayments(instrument, listCallback, "get_list");
            listRequested = true;
        }
    }

    private void showEmptyState() {
        paymentList.setVisibility(View.GONE);
        View inflated = errorStub.inflate();
        TextView view = (TextView) inflated.findViewById(R.id.pending_header_text);
        if (view != null) {
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setText(R.string.pending_error_text);
        }
    }

    // Item types: 0 = vpa header, 1 = pending payment, 2 = empty view
    private void buildPaymentItems(Map<String, String> instruments,
                                   PendingPaymentResponse.PendingPayment[] payments) {
        // Makes one bucket per known VPA, so each VPA gets a header even with no payments, and
        // payments from other VPAs are dropped. Example: instruments a@x mapped to 7 and b@x
        // mapped to 9, with payments p1 from a@x and p2 from c@x, give rows: header a@x, p1 (type
        // 1, instrument 7), header b@x, empty row, and p2 is skipped. Group order follows HashMap
        // iteration, not the reply's order.
        Map<String, List<PendingPaymentResponse.PendingPayment>> map = new HashMap<>();
        for (String vpa : instruments.keySet()) {
            map.put(vpa, new ArrayList<PendingPaymentResponse.PendingPayment>());
        }
        pendingPayments = new ArrayList<>();
        // With no payment array, each VPA gets a header followed by an empty row.
        if (payments == null) {
            for (String key : instruments.keySet()) {
                PendingPaymentResponse.PendingPayment payment =
                        new PendingPaymentResponse.PendingPayment();
                payment.payerVpa = key;
                payment.itemType = 0;
                pendingPayments.add(payment);
                payment = new PendingPaymentResponse.PendingPayment();
                payment.itemType = 2;
                pendingPayments.add(payment);
            }
        } else {
            for (PendingPaymentResponse.PendingPayment payment : payments) {
                if (map.containsKey(payment.payerVpa)) {
                    // Records the instrument id so a tap on this row can start the transaction
                    // with it.
                    payment.instrumentId = instruments.get(payment.payerVpa);
                    List<PendingPaymentResponse.PendingPayment> payments1 = map.get(payment.payerVpa);
                    payments1.add(payment);
                }
            }
            for (Map.Entry<String, List<PendingPaymentResponse.PendingPayment>> map1 :
                    map.entrySet()) {
                PendingPaymentResponse.PendingPayment header = new PendingPaymentResponse.PendingPayment();
                header.itemType = 0;
                header.payerVpa = map1.getKey();
                pendingPayments.add(header);
                if (map1.getValue().size() == 0) {
                    header = new PendingPaymentResponse.PendingPayment();
                    header.itemType = 2;
                    pendingPayments.add(header);
                } else {
                    for (PendingPaymentResponse.PendingPayment payment : map1.getValue()) {
                        payment.itemType = 1;
                        pendingPayments.add(payment);
                    }
                }
            }
        }
    }

    private void showList() {
        // Each call builds a fresh layout manager and adapter, including after a refresh.
        dismissLoading();
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        paymentList.setLayoutManager(manager);
        adapter = new PendingPaymentAdapter(this, pendingPayments, this);
        paymentList.setAdapter(adapter);
    }

    @Override
    public void onPaymentClick(PendingPaymentResponse.PendingPayment payment) {
        // Copies the tapped row's payment and merchant fields into the parameters the collect
        // transaction needs.
        if (payment != null) {
            UPIPaymentParams params = new UPIPaymentParams();
            params.instrumentId = payment.instrumentId;
            params.mobileNo = mobileNo;
            params.emailId = emailId;
            params.amount = payment.amount;
            params.remarks = payment.remarks;
            params.expiry = payment.expiry;
            params.payerVpa = payment.payerVpa;
            params.payeeVpa = payment.payeeVpa;
            params.payeeName = payment.payeeName;
            params.gatewayTransactionId = payment.gatewayTransactionId;
            params.checksum = payment.checksum;
            params.customResponse = payment.customResponse;
            params.checksum = payment.checksum;
            params.transactionTimestamp = payment.transactionTimestamp;
            params.merchantId = payment.merchantId;
            params.merchantCustomerId = payment.merchantCustomerId;
            transactionHandler = new TransactionHandler(this, new TransactionHandler.Callback() {
                @Override
                public void onSuccess(TransactionHandler.Action action, Object o) {
                    // The list is fetched again so it reflects the paid request.
                    refreshList();
                }

                @Override
                public void onFailure(TransactionHandler.Action action, Object o) {
                    String error;
                    // A non-String failure result falls back to the generic failure message.
                    if (o instanceof String) {
                        error = (String) o;
                    } else {
                        error = getString(R.string.payment_failure_message);
                    }
                    refreshList();
                    // An error of exactly "USER_ABORTED" only refreshes the list; any other error
                    // is also shown in a dialog.
                    if (!"USER_ABORTED".equals(error)) {
                        showFailureDialog(error);
                    }
                }

                @Override
                public void onCancel(TransactionHandler.Action action, Object o) {
                    //Nothing to do here
                }
            });
            transactionHandler.execute(TransactionHandler.Action.COLLECT_TRANSACTION_INITIATE, params);
        }
    }

    /**
     * Clears the rows and notifies the adapter before fetching again, so old rows vanish during
     * loading; the adapter exists here because a row had to be tapped.
     */
    private void refreshList() {
        pendingPayments.clear();
        showLoading();
        adapter.notifyChanged();
        restClient.fetchPendingPayments(instrument, listCallback, "get_list");
    }

    private void showFailureDialog(String error) {
        // Only an OK button with no handler, so the screen stays open after the dialog.
        AlertDialog dialog = Utils.createThreeButtonDialog(this, getString(R.string.failure), error,
                getString(R.string.ok), null, null, null, null, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared RestManager and drops the handler reference as the screen goes away.
        restClient.release();
        transactionHandler = null;
        super.onDestroy();
    }
}
