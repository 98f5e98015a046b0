/*
 * Hosts a PayU custom-browser checkout and turns its outcome into this activity's result. The
 * launching intent's form-encoded post data is parsed for the merchant key, transaction id, amount
 * and payment mode. A CustomBrowserConfig is then built from those values plus the notification
 * texts, and the custom browser is attached to this activity with a callback. Success returns
 * RESULT_OK with both response strings; failure, an approved back press and the two handled
 * browser errors return RESULT_CANCELED, and each then finishes the activity. parseIntentExtras
 * must run before configureBrowser, because the config reads the fields it fills.
 */
package com.lorvinor.olamoneyrest.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.AlertDialogHelper;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUSurePayWebViewClient;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;

public class PayUProcessPaymentActivity extends AppCompatActivity {
    /**
     * Raw amount text from the post data, inserted into the good-network and verified notification
     * bodies; it stays null if no amount pair is present.
     */
    private String amount;
    private CustomBrowserConfig browserConfig;
    /**
     * SurePay retry count passed to setEnableSurePay; it defaults to 1 when the extra is absent.
     */
    private int retryCount;
    /**
     * Pairs joined by '&', sent unchanged as the post body and also parsed for the fields below.
     */
    private String postData;
    private String merchantKey;
    private String paymentUrl;
    private String transactionId;
    /**
     * Set only when the pg pair is exactly NB; it turns on the wide viewport.
     */
    private boolean netBankingSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: configureBrowser reads the fields that this call fills.
        parseIntentExtras();
        configureBrowser();

        CustomBrowser customBrowser = new CustomBrowser();
        // Loads paymentUrl with postData inside the custom browser, and every outcome comes back
        // through paymentCallback.
        customBrowser.addCustomBrowser(PayUProcessPaymentActivity.this, browserConfig, paymentCallback);
    }

    /**
     * Reads the post data and retry count from the intent extras, then extracts the key, txnid,
     * amount and pg values by splitting first on '&' and then on '='. With no extras or no
     * postData it sets RESULT_CANCELED and calls finish, returning before paymentUrl or any parsed
     * field is set.
     */
    private void parseIntentExtras() {
        Bundle bundle = getIntent().getExtras();

        if (null == bundle) {
            setResult(Activity.RESULT_CANCELED);
            finish();

            return;
        }

        postData = bundle.getString("postData");
        retryCount = bundle.getInt("retry_count", 1);

        if (postData == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();

            return;
        } else {
            // olaDebug selects the test endpoint instead of the secure one.
            paymentUrl = OlaMoneySdk.olaDebug ? "https://test.payu.in/_payment" : "https://secure.payu.in/_payment";

            String multipleParts[] = postData.split("&");

            String[] keyValueSplit;
            for (String keyValue : multipleParts) {
                // Only the text between the first and second '=' is kept, so key=abc gives abc. A
                // pair like amount= splits to one element because trailing empty strings are
                // dropped, and the length check then skips it.
                keyValueSplit = keyValue.split("=");

                if (keyValueSplit.length >= 2) {

                    // Names not listed here are ignored, and a repeated name overwrites the
                    // earlier value.
                    switch(keyValueSplit[0]) {
                        case "key":
                            merchantKey = keyValueSplit[1];
                            break;
                        case "txnid":
                            transactionId = keyValueSplit[1];
                            break;
                        case "amount":
                            amount = keyValueSplit[1];
                            break;
                        case "pg":
                            // Case-sensitive match: pg=NB sets the flag, but pg=nb does not.
                            if (keyValueSplit[1].contentEquals("NB")) {
                                netBankingSelected = true;
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * Builds browserConfig from the parsed fields; a missing key or txnid reaches the constructor
     * as null.
     */
    private void configureBrowser() {
        // Merchant key and transaction id
        browserConfig = new CustomBrowserConfig(merchantKey, transactionId);

        // Wide viewport only for net banking
        browserConfig.setViewPortWideEnable(netBankingSelected);

        // Set auto approve otp
        browserConfig.setAutoApprove(false);

        // Set auto select otp
        browserConfig.setAutoSelectOTP(false);

        // Set disable back button dialog
        browserConfig.setDisableBackButtonDialog(false);

        // Set merchant sms permission flag
        browserConfig.setMerchantSMSPermission(true);

        // SurePay retry count
        browserConfig.setEnableSurePay(retryCount);

        // Post URL String
        browserConfig.setPostURL(paymentUrl);

        // Post data String
        browserConfig.setPayuPostData(postData);

        // Icons and texts SurePay shows for good network, poor network, and verified or unverified
        // transaction states. Two bodies take the parsed amount as a format argument, and two are
        // empty strings.
        browserConfig.setSurePayNotificationIcon(R.drawable.ola_push);
        browserConfig.setSurePayNotificationIconLarge(R.mipmap.ic_launcher);
        browserConfig.setSurePayNotificationSmallIconBgColor(android.R.color.black);
        browserConfig.setSurePayNotificationGoodNetworkTitle(getString(R.string.good_network_surepay_title));
        browserConfig.setSurePayNotificationGoodNetWorkHeader(getString(R.string.good_network_surepay_header));
        browserConfig.setSurePayNotificationGoodNetWorkBody(getString(R.string.good_network_surepay_body, amount));
        browserConfig.setSurePayNotificationPoorNetWorkTitle(getString(R.string.poor_network_surepay_title));
        browserConfig.setSurePayNotificationPoorNetWorkHeader(getString(R.string.poor_network_surepay_header));
        browserConfig.setSurePayNotificationPoorNetWorkBody("");
        browserConfig.setSurePayNotificationTransactionNotVerifiedTitle(getString(R.string.transaction_unverified_surepay_title));
        browserConfig.setSurePayNotificationTransactionNotVerifiedHeader(getString(R.string.transaction_unverified_surepay_header));
        browserConfig.setSurePayNotificationTransactionNotVerifiedBody("");
        browserConfig.setSurePayNotificationTransactionVerifiedTitle(getString(R.string.transaction_verified_surepay_title));
        browserConfig.setSurePayNotificationTransactionVerifiedHeader(getString(R.string.transaction_verified_surepay_header));
        browserConfig.setSurePayNotificationTransactionVerifiedBody(getString(R.string.trasaction_verified_surepay_body, amount));
        // Points the browser back to this activity by its fully qualified class name, so renaming
        // or moving the class needs this string updated too.
        browserConfig.setMerchantCheckoutActivityPath("com.lorvinor.olamoneyrest.core.PayUProcessPaymentActivity");

        // Notification channels exist only from API 26, so older versions skip creating one; the
        // channel id is still set on the config below either way.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            if (null != manager) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel =
                        new NotificationChannel(getString(R.string.surepay_channel_id),
                                getString(R.string.surepay_channel_name), importance);
                channel.setDescription(getString(R.string.surepay_channel_description));
                // Creating a channel whose id already exists only refreshes its name and
                // description, so repeated onCreate calls do not add channels.
                manager.createNotificationChannel(channel);
            }
        }

        browserConfig.setSurePayNotificationChannelId(getString(R.string.surepay_channel_id));
    }

    /**
     * Receives the custom browser's outcome events; each branch that closes the activity calls
     * setResult before finish so the caller receives the result.
     */
    private PayUCustomBrowserCallback paymentCallback = new PayUCustomBrowserCallback() {

        @Override
        public void onPaymentSuccess(String payuResponse, String merchantResponse) {
            Intent intent = new Intent();
            // Result extras use keys taken from the library's own string resources, so the caller
            // must read them with those same keys.
            intent.putExtra(getString(com.payu.custombrowser.R.string.cb_result),
                    merchantResponse);
            intent.putExtra(getString(com.payu.custombrowser.R.string.cb_payu_response),
                    payuResponse);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPaymentFailure(String payuResponse, String merchantResponse) {
            Intent intent = new Intent();
            intent.putExtra(getString(com.payu.custombrowser.R.string.cb_result),
                    merchantResponse);
            intent.putExtra(getString(com.payu.custombrowser.R.string.cb_payu_response),
                    payuResponse);
            // Failure carries the same two responses as success; only the result code differs.
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void onPaymentTerminate() {
        }

        @Override
        public void onCBErrorReceived(int code, String errormsg) {
            // Only these two error messages are handled; any other code or message shows no dialog
            // and leaves the activity open.
            if ("OS_NOT_SUPPORTED".equals(errormsg)) {
                AlertDialogHelper.showSingleButtonDialog(PayUProcessPaymentActivity.this,
                        getString(R.string.error_title), getString(R.string.os_not_supported),
                        getString(R.string.got_it), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithCancel();
                            }
                        });
            } else if ("CHROME_NOT_PRESENT".equals(errormsg)) {
                AlertDialogHelper.showTwoButtonDialog(PayUProcessPaymentActivity.this,
                        getString(R.string.error_title), getString(R.string.chrome_not_present),
                        getString(R.string.get_chrome), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Tries the market: URI first; if no app handles it,
                                    // ActivityNotFoundException falls back to the https store page
                                    // for the same package.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome")));
                                }
                                // Cancels after either link opens, so the payment is abandoned
                                // once the user goes to install the browser.
                                finishWithCancel();
                            }
                        }, getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithCancel();
                            }
                        });
            }
        }

        // Shared cancel exit for the error dialogs; the isFinishing check skips a second finish
        // call when the activity is already closing.
        private void finishWithCancel() {
            setResult(RESULT_CANCELED);

            if (!isFinishing()) {
                finish();
            }
        }

        @Override
        public void setCBProperties(WebView webview, Bank payuWebChromeClient) {
            // Both clients wrap the library's Bank object so it sees page and chrome events; the
            // SurePay client also receives the merchant key.
            webview.setWebChromeClient(new PayUWebChromeClient(payuWebChromeClient));
            webview.setWebViewClient(new PayUSurePayWebViewClient(payuWebChromeClient, merchantKey));
        }

        @Override
        public void onBackApprove() {
            Intent intent = new Intent();
            // Uses a plain "result" key, unlike the library-resource keys used on success and
            // failure.
            intent.putExtra("result",
                    "Transaction canceled due to back pressed!");
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        @Override
        public void onBackDismiss() {
            // Keeps the library's default handling when the back dialog is dismissed.
            super.onBackDismiss();
        }

        @Override
        public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
            // Made non-cancelable so the user has to pick an answer; the message is set before the
            // default handling finishes the dialog.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(R.string.payu_cancel_message);
            super.onBackButton(alertDialogBuilder);
        }
    };
}
