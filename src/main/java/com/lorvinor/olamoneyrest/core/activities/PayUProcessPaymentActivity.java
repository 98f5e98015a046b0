/*
 * Hosts a PayU custom-browser checkout. onCreate reads form-encoded post data from the launching
 * intent and pulls the amount, key, txnid and pg fields out of it. It builds a CustomBrowserConfig
 * from those values and from SurePay notification texts, then hands the config and the callback to
 * CustomBrowser. Payment outcomes come back through the callback, which puts the browser's result
 * strings into an intent and finishes with RESULT_OK or RESULT_CANCELED. Error codes open dialogs
 * whose buttons end the activity cancelled, and the last dialog shown is kept so onDestroy can
 * dismiss it.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.UiUtils;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUSurePayWebViewClient;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.R;
import com.payu.custombrowser.bean.CustomBrowserConfig;

import java.util.ArrayList;
import java.util.Collections;

import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.StringIds;

public class PayUProcessPaymentActivity extends AppCompatActivity {
    /**
     * Raw form body, such as "key=abc&txnid=t1". It is posted unchanged to PayU and is also parsed
     * to fill the fields below.
     */
    private String postData;
    private String merchantKey;
    private String transactionId;
    private CustomBrowserConfig browserConfig;
    private String amount;
    /**
     * Read from the "retry_count" extra with a default of 1, then passed to setEnableSurePay.
     */
    private int retryCount;
    private String postUrl;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Becomes true only when the pg value is exactly "NB". It then turns on the wide viewport in
     * configureBrowser.
     */
    private boolean netBanking = false;
    /**
     * The browser calls these methods as payment and navigation events happen. setCBProperties
     * reads merchantKey, so parseIntent must have run before the browser starts.
     */
    private PayUCustomBrowserCallback callback = new PayUCustomBrowserCallback() {

        @Override
        public void setCBProperties(WebView webview, Bank payuWebChromeClient) {
            webview.setWebChromeClient(new PayUWebChromeClient(payuWebChromeClient));
            webview.setWebViewClient(new PayUSurePayWebViewClient(payuWebChromeClient, merchantKey));
        }

        @Override
        public void onPaymentSuccess(String s, String s1) {
            // On success, s1 goes under the cb_result key and s under cb_payu_response, and the
            // result code is RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.cb_result), s1);
            intent.putExtra(getString(R.string.cb_payu_response), s);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPaymentFailure(String s, String s1) {
            // Failure uses the same two keys as success, so the caller tells the outcomes apart
            // only by RESULT_CANCELED.
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.cb_result), s1);
            intent.putExtra(getString(R.string.cb_payu_response), s);
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void onPaymentTerminate() {
            // No OP
        }

        @Override
        public void onBackApprove() {
            Intent intent = new Intent();
            // Uses the literal key "result", not the cb_result resource string used by the payment
            // outcomes.
            intent.putExtra("result", "Transaction canceled due to back pressed!");
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            // Because the builder is not cancelable, the user must answer the back-press dialog
            // with one of its buttons.
            builder.setCancelable(false);
            builder.setMessage(StringIds.payu_cancel_message);
            super.onBackButton(builder);
        }

        @Override
        public void onBackDismiss() {
            super.onBackDismiss();
        }

        @Override
        public void onCBErrorReceived(int i, String s) {
            String getString = s;
            // Only these two error codes open a dialog. Any other code is ignored and the activity
            // stays open.
            if ("OS_NOT_SUPPORTED".equals(getString)) {
                // Stored in the field so onDestroy can dismiss it if the activity is torn down
                // while it is showing.
                dialog =
                        DialogUtils.showSingleButtonDialog(PayUProcessPaymentActivity.this, getString(StringIds.error_title), getString(StringIds.os_not_supported), getString(StringIds.got_it), (dialog, which) -> onOsNotSupportedOk(dialog, which));
            } else if ("CHROME_NOT_PRESENT".equals(getString)) {

                // Both buttons end the activity cancelled. "Get Chrome" first opens the store
                // listing, while "Okay" just closes.
                dialog = DialogUtils
                        .showTwoButtonDialog(PayUProcessPaymentActivity.this, getString(StringIds.error_title), getString(StringIds.chrome_not_present), getString(StringIds.get_chrome),
                                (dialog, which) -> openChromeInstall(dialog, which), getString(StringIds.okay),
                                (dialog, which) -> onChromeMissingOkay(dialog, which));
            }
        }

        private void finishCancelled() {
            setResult(RESULT_CANCELED);
            // The check stops finish from being called again on an activity that is already
            // closing.
            if (!isFinishing()) {
                finish();
            }
        }

        private void onChromeMissingOkay(DialogInterface dialog, int which) {
            finishCancelled();
        }

        private void openChromeInstall(DialogInterface dialog, int which) {
            try {
                // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
                // triggers the web store page instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.android.chrome")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" + ".google" + "" + "" + ".com/store/apps/details?id=com.android.chrome")));
            }
            // Runs whichever launch succeeded, so the checkout always closes cancelled after the
            // store is opened.
            finishCancelled();
        }

        private void onOsNotSupportedOk(DialogInterface dialog, int which) {
            finishCancelled();
        }
    };

    /**
     * Reads the launch extras into the fields that configureBrowser needs. With no extras or no
     * postData, it sets RESULT_CANCELED and calls finish.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        postData = bundle.getString("postData");
        retryCount = bundle.getInt("retry_count", 1);
        if (postData == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // A debuggable session posts to PayU's test endpoint, and any other session posts to the
        // secure one.
        postUrl =
                OMSessionInfo.getInstance().isDebuggable() ? "https://test.payu.in/_payment" : "https://secure.payu.in/_payment";

        // Example: "key=abc&txnid=t1&amount=10.00&pg=NB" gives merchantKey abc, transactionId t1,
        // amount 10.00 and netBanking true.
        String[] split = postData.split("&");
        for (String pair : split) {
            String[] keyValPair = pair.split("=");
            // Pairs such as "flag" or "x=" split to a single element, because trailing empty
            // strings are dropped, so they are skipped. For "a=b=c" only "b" is kept.
            if (keyValPair.length < 2) {
                continue;
            }

            // If a key appears twice, the later pair overwrites the earlier value.
            switch (keyValPair[0]) {
                case "amount":
                    amount = keyValPair[1];
                    break;

                case "key":
                    merchantKey = keyValPair[1];
                    break;

                case "txnid":
                    transactionId = keyValPair[1];
                    break;

                case "pg":
                    if (keyValPair[1].contentEquals("NB")) {
                        netBanking = true;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void configureBrowser() {
        browserConfig = new CustomBrowserConfig(merchantKey, transactionId);
        // The wide viewport is enabled only for net-banking payments.
        browserConfig.setViewPortWideEnable(netBanking);
        browserConfig.setAutoApprove(false);
        browserConfig.setAutoSelectOTP(false);
        // Keeps the back-button confirmation dialog enabled, and the callback's onBackButton
        // customises that dialog.
        browserConfig.setDisableBackButtonDialog(false);
        browserConfig.setMerchantSMSPermission(true);
        browserConfig.setEnableSurePay(retryCount);
        browserConfig.setPostURL(postUrl);
        browserConfig.setPayuPostData(postData);

        browserConfig.setSurePayNotificationIcon(DrawableIds.ola_push);
        browserConfig.setSurePayNotificationIconLarge(OMSessionInfo.getInstance().getLauncherIconRes());
        browserConfig.setSurePayNotificationSmallIconBgColor(android.R.color.black);

        browserConfig.setSurePayNotificationGoodNetworkTitle(getString(StringIds.good_network_surepay_title));
        browserConfig.setSurePayNotificationGoodNetWorkHeader(getString(StringIds.good_network_surepay_header));
        // The parsed amount is formatted into the good-network and verified bodies. The
        // poor-network and not-verified bodies are left empty.
        browserConfig.setSurePayNotificationGoodNetWorkBody(getString(StringIds.good_network_surepay_body, amount));

        browserConfig.setSurePayNotificationPoorNetWorkTitle(getString(StringIds.poor_network_surepay_title));
        browserConfig.setSurePayNotificationPoorNetWorkHeader(getString(StringIds.poor_network_surepay_header));
        browserConfig.setSurePayNotificationPoorNetWorkBody("");

        browserConfig.setSurePayNotificationTransactionNotVerifiedTitle(getString(StringIds.transaction_unverified_surepay_title));
        browserConfig.setSurePayNotificationTransactionNotVerifiedHeader(getString(StringIds.transaction_unverified_surepay_header));
        browserConfig.setSurePayNotificationTransactionNotVerifiedBody("");

        browserConfig.setSurePayNotificationTransactionVerifiedTitle(getString(StringIds.transaction_verified_surepay_title));
        browserConfig.setSurePayNotificationTransactionVerifiedHeader(getString(StringIds.transaction_verified_surepay_header));
        browserConfig.setSurePayNotificationTransactionVerifiedBody(getString(StringIds.trasaction_verified_surepay_body, amount));

        // Points the browser back at this same activity class by its fully qualified name.
        browserConfig.setMerchantCheckoutActivityPath("com.lorvinor.olamoneyrest.core.activities.PayUProcessPaymentActivity");

        // Notification channels exist only on API 26 and above. Creating a channel that already
        // exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel(getString(StringIds.surepay_channel_id),
                        getString(StringIds.surepay_channel_name), NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(getString(StringIds.surepay_channel_description));
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        // The channel id is set on every API level, even where no channel was created above.
        browserConfig.setSurePayNotificationChannelId(getString(StringIds.surepay_channel_id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: parsing fills the fields that configureBrowser reads, and the config
        // must be complete before addCustomBrowser starts the payment.
        parseIntent();

        configureBrowser();

        CustomBrowser browser = new CustomBrowser();
        browser.addCustomBrowser(PayUProcessPaymentActivity.this, browserConfig, callback);
    }

    @Override
    protected void onDestroy() {
        // dialog stays null when no error dialog was ever shown. The singleton list is wrapped in
        // an ArrayList to match what dismissDialogs accepts.
        UiUtils.dismissDialogs(new ArrayList<>(Collections.singletonList(dialog)));
        super.onDestroy();
    }
}
