/*
 * Lets the user pick a bank for a netbanking payment. onCreate unwraps a PaymentPayload from the
 * intent, copies its fields into a GetBillResponse and asks PayUWrapper for the netbanking banks
 * while a loading dialog shows. The callback's map of bank names to codes is split into popular
 * and other banks and handed to two adapters. A bank chosen through OnBankSelectedListener is
 * tracked and then starts a payment. Any result coming back to this screen is passed on to the
 * caller, and the screen closes.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import com.lorvinor.customer.analytics.PaymentAnalytics;
import com.lorvinor.customer.payments.ui.cards.OnBankSelectedListener;
import com.lorvinor.customer.payments.ui.cards.BankItem;
import com.lorvinor.customer.payments.ui.cards.OtherBanksAdapter;
import com.lorvinor.customer.payments.ui.cards.PopularBanksAdapter;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.progress.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class ChooseYourBankActivity extends FragmentActivity implements OnBankSelectedListener {


    private RecyclerView popularBanksList;
    private TextView popularBankText;

    private RecyclerView otherBanksList;
    private TextView otherBankText;
    private View divider;

    private PopularBanksAdapter popularBanksAdapter;
    private OtherBanksAdapter otherBanksAdapter;

    private LoadingDialog loadingDialog;
    private DialogHelper dialogHelper;

    /**
     * Read from the intent extras and used only to build paymentTracker.
     */
    private String sourceScreen, flowType;

    /**
     * Keyed by the bank name from the service, with the bank code as the value; the callback
     * replaces the whole map.
     */
    private Map<String, String> netbankingBanks = new HashMap<>();
    /**
     * Both lists are only ever appended to, by categorizeBanks.
     */
    private List<BankItem> popularBanks = new ArrayList<>();
    private List<BankItem> otherBanks = new ArrayList<>();

    /**
     * These four fields are copied from the payload and stay null if the intent has no "EXTRA"
     * bundle or the payload is null.
     */
    private String merchantKey;
    private String amount;
    private String transactionId;
    private GetBillResponse billResponse;
    private PaymentAnalytics paymentTracker;

    /**
     * Only called from the netbanking callback, once a non-empty map has arrived.
     */
    private void updateBankViews() {

        //Divide the bank into popular bank view and other bank view
        categorizeBanks();

        //update other bank ui
        if (otherBanks.size() > 0) {
            otherBanksList.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            otherBankText.setVisibility(View.VISIBLE);
            otherBanksAdapter.setBanks(otherBanks);
        } else {
            otherBanksList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            otherBankText.setVisibility(View.GONE);
        }

        //update popular bank ui
        if (popularBanks.size() > 0) {
            popularBanksAdapter.setBanks(popularBanks);
        } else {
            // Only the header is hidden here; the popular list keeps its layout visibility and its
            // adapter is left as it was.
            popularBankText.setVisibility(View.GONE);
        }

    }

    /**
     * Routes the toolbar arrow through onBackPressed so it sets the same 105 result as the back
     * key.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Used as the dialog dismiss action; false keeps the screen open.
     */
    private void finishIfRequested(boolean val) {
        if (val) {
            finish();
        }
    }

    /**
     * Same as launch.
     */
    public static void start(Activity activity, PaymentPayload payload, String sourceScreen, String flowType) {
        launch(activity, payload, sourceScreen, flowType);
    }

    /**
     * onCreate reads the payload back with the same keys: a Parceler-wrapped object under "PARCEL"
     * inside the "EXTRA" bundle. The caller gets its result under request code 112.
     */
    public static void launch(Activity activity, PaymentPayload payload, String sourceScreen, String flowType) {
        Intent intent = new Intent(activity, ChooseYourBankActivity.class);
        intent.putExtra("source_screen", sourceScreen);
        intent.putExtra("flow_type", flowType);
        Bundle b = new Bundle();
        b.putParcelable("PARCEL", Parcels.wrap(payload));
        intent.putExtra("EXTRA",b);
        activity.startActivityForResult(intent, 112);
    }

    private OlaMoneyCallback netbankingCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            // Once the activity is finishing, the dialog is not touched and the response is
            // ignored.
            if (isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
            // Only responses whose which is 108 fill the lists. Any other value just dismisses the
            // dialog, so both sections keep their layout defaults.
            if (olaResponse.which == 108) {
                if (olaResponse.data != null && olaResponse.data instanceof Map) {
                    // An unchecked cast that assumes both keys and values are strings. An empty
                    // map leaves the views untouched.
                    netbankingBanks = (Map<String, String>) olaResponse.data;
                    if (netbankingBanks.size() > 0) {
                        updateBankViews();
                    }
                }
            }
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            if (isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
            // exit is false, so closing the error dialog leaves the user on this screen.
            showError(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc), false);
        }
    };

    /**
     * Iterates a HashMap, so the order within each list is not fixed. Names are matched exactly
     * and case-sensitively. Both Axis spellings give the same popular item, and any name not
     * listed goes to otherBanks. For example, "Yes Bank" becomes a popular item with its own label
     * and icon.
     */
    private void categorizeBanks() {
        for (Map.Entry<String, String> bank : netbankingBanks.entrySet()) {

            String bankCode = bank.getValue();

            switch (bank.getKey()) {
                case "AXIS Bank NetBanking":
                case "Axis Bank NetBanking":
                    popularBanks.add(new BankItem(getString(R.string.axis_name), R.drawable.axis_banking, bankCode));
                    break;
                case "ICICI Netbanking":
                    popularBanks.add(new BankItem(getString(R.string.icici_name), R.drawable.icici_banking, bankCode));
                    break;
                case "State Bank of India":
                    popularBanks.add(new BankItem(getString(R.string.sbi_name), R.drawable.sbi_banking, bankCode));
                    break;
                case "HDFC Bank":
                    popularBanks.add(new BankItem(getString(R.string.hdfc_name), R.drawable.hdfc_banking, bankCode));
                    break;
                case "Canara Bank":
                    popularBanks.add(new BankItem(getString(R.string.canara_name), R.drawable.canara_banking, bankCode));
                    break;
                case "Yes Bank":
                    popularBanks.add(new BankItem(getString(R.string.yes_name), R.drawable.yes_banking, bankCode));
                    break;
                default:
                    // Drawable 0 marks no icon resource, and the service's own name is used as the
                    // label.
                    otherBanks.add(new BankItem(bank.getKey(), 0, bankCode));
                    break;
            }
        }
    }

    @Override
    public void onBankSelected(String bankCode) {
        // The dialog is not dismissed here; the screen finishes when a result comes back.
        loadingDialog.show();
        paymentTracker.trackBankSelected(bankCode);
        // amount must be numeric text; parseDouble throws on null or non-numeric input.
        PayUWrapper.initiateNbPayment(this, bankCode, Double.parseDouble(amount), transactionId, billResponse, merchantKey);
    }

    public void showError(String message, String desc, boolean exit) {
        if (!isFinishing()) {
            dialogHelper.showMessage(message,desc);
            // The dismiss action is set right after showing, so exit decides whether closing the
            // dialog also finishes the activity.
            dialogHelper.setOnDismissAction(() -> finishIfRequested(exit));

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the incoming requestCode as this screen's result code with the same data; the
        // incoming resultCode is not forwarded.
        setResult(requestCode,data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the caller sees 105 for a user cancel.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_your_bank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Created even without a payload, so the PayUWrapper calls below always get a non-null
        // object.
        billResponse = new GetBillResponse();

        if(getIntent().hasExtra("EXTRA")){
            PaymentPayload payload = (PaymentPayload) Parcels.unwrap(getIntent().getBundleExtra("EXTRA").getParcelable("PARCEL"));
            sourceScreen = getIntent().getStringExtra("source_screen");
            flowType = getIntent().getStringExtra("flow_type");

            if(payload != null){
                merchantKey = payload.merchantKey;
                amount = payload.amount;
                transactionId = payload.transactionId;

                billResponse.paymentRelatedDetailsForMobileSdk = payload.paymentRelatedDetailsForMobileSdk;
                billResponse.sUrl = payload.sUrl;
                billResponse.fUrl = payload.fUrl;

                billResponse.productInfo = payload.productInfo;
                billResponse.paymentHash = payload.paymentHash;

                billResponse.udf1 = payload.udf1;
                billResponse.udf2 = payload.udf2;
                billResponse.udf3 = payload.udf3;
                billResponse.udf4 = payload.udf4;
                billResponse.udf5 = payload.udf5;
            }
        }

        popularBanksList = findViewById(R.id.popular_banks);
        divider = findViewById(R.id.divider);
        otherBanksList = findViewById(R.id.other_banks);
        popularBankText = findViewById(R.id.popular_bank_text);
        otherBankText = findViewById(R.id.other_bank_text);

        // Shown before the bank request; the netbanking callback dismisses it on success or
        // failure.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        dialogHelper = new DialogHelper(this);

        // updateBankViews uses both adapters, which are created only after this call.
        PayUWrapper.loadNetbankingDetails(this,netbankingCallback, billResponse,merchantKey);

        popularBanksAdapter = new PopularBanksAdapter(this);
        otherBanksAdapter = new OtherBanksAdapter(this);

        popularBanksList.setAdapter(popularBanksAdapter);
        otherBanksList.setAdapter(otherBanksAdapter);

        // Built from the intent values; onBankSelected depends on it being set.
        paymentTracker = new PaymentAnalytics(sourceScreen, flowType);


    }
}
