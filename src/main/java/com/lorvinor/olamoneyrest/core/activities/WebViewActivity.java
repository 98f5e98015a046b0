/*
 * Collects a phone number in a dialog, then opens a payment page in a WebView for the bill id from
 * the launching intent, and returns the page's result to the caller. onCreate registers an SMS
 * receiver and shows the phone dialog. Submitting hides the dialog, shows the WebView and loads
 * the page with a loading dialog on top. A matching SMS fills and submits the page's code field by
 * injected script, and the page ends the flow through the JavaScript bridge, which sets RESULT_OK
 * with a data Uri and finishes. Dismissing the dialog without submitting finishes the activity.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.net.URLEncoder;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private Dialog phoneDialog;
    private Dialog loadingDialog;
    /**
     * Read from the "bill" intent extra in onCreate and handed to startPayment when the number is
     * submitted.
     */
    private String billId;
    private EditText phoneInput;
    private Button submitButton;
    /**
     * Coloured "+91 " span, kept so the watcher can put the field back to the bare prefix.
     */
    private Spannable prefixText;
    /**
     * Mirrors the submit button's enabled state, so the watcher calls updateSubmitButton only when
     * the state has to flip.
     */
    private boolean phoneValid;

    // Set once the phone number is submitted, so dismissing the phone dialog does not finish the activity
    private boolean paymentDone = false;

    /**
     * Runs the loading-dialog timeout; onDestroy clears its callbacks so the timeout cannot fire
     * after the activity is gone.
     */
    private final Handler loadingHandler = new Handler();

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            // The prefix is mandatory: if an edit removes or alters "+91 ", the field is reset to
            // the bare prefix, dropping any digits typed, and the button is disabled. The watcher
            // is detached around setText so the reset does not re-enter this method.
            if (!newText.startsWith("+91 ")) {
                phoneInput.removeTextChangedListener(this);
                phoneInput.setText(prefixText);
                phoneInput.setSelection(phoneInput.getText().length());
                phoneInput.addTextChangedListener(this);
                updateSubmitButton(false);
            } else if (newText.length() == 14 && !phoneValid) {
                // Exactly 14 characters is the 4-character prefix plus ten digits; the button is
                // enabled only on the change from invalid to valid.
                updateSubmitButton(true);
            } else if (newText.length() < 14 && phoneValid) {
                // Going below 14 disables it again; a length above 14 matches no branch and leaves
                // the current state as it is.
                updateSubmitButton(false);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Must be set before dismiss, because dismiss runs onPhoneDialogDismissed, which would
            // otherwise finish the activity.
            paymentDone = true;
            if (phoneDialog != null && phoneDialog.isShowing()) {
                phoneDialog.dismiss();
            }

            webView.setVisibility(View.VISIBLE);
            // substring(4) strips the "+91 " prefix, leaving ten digits when the field holds
            // exactly 14 characters.
            startPayment(billId, phoneInput.getText().toString().substring(4));

        }
    };

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] msgs;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Any SMS broadcast with extras closes the loading dialog, before the sender is
                // checked.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Each PDU is one message segment; segments are parsed and checked one by one, so
                // every matching segment injects its own code.
                Object[] pdu = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdu.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
                    String source = msgs[i].getOriginatingAddress();
                    // Only senders whose address contains "WALLET" in all capitals or all lower
                    // case are used; mixed case such as "Wallet" does not match.
                    if (source.contains("WALLET") || source.contains("wallet")) {
                        String smsText = msgs[i].getMessageBody();
                        String token = findNumericToken(smsText);
                        if (token != null) {
                            // A javascript: URL runs in the page already loaded: it writes the
                            // token into the element with id sample2 and clicks the first element
                            // with class mdl-button.
                            String jsCmd = "javascript: document.getElementById('sample2').value = '" + token
                                    + "';" + "document.getElementsByClassName('mdl-button')[0].click();";
                            if (webView != null) {
                                webView.loadUrl(jsCmd);
                            }
                        }
                    }
                }
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityWebView);
        if (getIntent() != null) {
            // getStringExtra gives null when the "bill" extra is missing.
            billId = getIntent().getStringExtra("bill");
        }

        webView = findViewById(ViewIds.webView);
        webView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Exposes onPaymentDone to page script under the name given below; the page passes a URI
        // string, which becomes the data of the result Intent.
        webView.addJavascriptInterface(new PaymentBridge() {
            @Override
            @JavascriptInterface
            public void onPaymentDone(String intentData) {
                Intent data = new Intent();
                data.setData(Uri.parse(intentData));
                setResult(RESULT_OK, data);
                finish();
            }
        }, "OlaMoney");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        // Script is needed both by the page and by the javascript: URLs the SMS receiver loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView stays hidden until a number is submitted.
        showPhoneDialog();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(smsReceiver);
        loadingHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Touching outside cannot cancel the dialog, but the back key can, and any dismissal goes to
     * onPhoneDialogDismissed.
     */
    private void showPhoneDialog() {
        webView.setVisibility(View.GONE);
        phoneDialog = new Dialog(this);
        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.setContentView(LayoutIds.dialogPhoneNumber);
        phoneDialog.setCanceledOnTouchOutside(false);
        phoneDialog.setOnDismissListener(dialogInterface -> onPhoneDialogDismissed(dialogInterface));

        phoneInput = phoneDialog.findViewById(ViewIds.phoneNumberInput);
        // Setting +91 and a spannable prefix
        prefixText = new SpannableString("+91 ");
        prefixText.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.prefixText)), 0, prefixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setText(prefixText);
        Utils.setupEditText(phoneInput);
        // The cursor goes after the prefix, and the watcher is attached only after the prefix is
        // set, so the initial text does not trigger it.
        phoneInput.setSelection(phoneInput.getText().length());
        phoneInput.addTextChangedListener(phoneWatcher);

        submitButton = phoneDialog.findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(submitClickListener);
        // Starting disabled also sets phoneValid to false.
        updateSubmitButton(false);
        phoneDialog.show();

    }

    /**
     * The bill id is Base64-encoded with NO_WRAP, so no line breaks are added, and then
     * URL-encoded, since Base64 output can contain +, / and =. The phone number is URL-encoded
     * too. The http staging prefix is used when the session reports debuggable, the https one
     * otherwise.
     */
    private String buildPageUrl(String billId, String phoneNumber) {
        String urlPrefix = OMSessionInfo.getInstance().isDebuggable() ? "http://stage-lb" +
                ".example/wallet" : "https://payments.example/wallet";
        return new StringBuffer(urlPrefix).append("/webview/index.html")
                .append("?bill=" + URLEncoder.encode(Base64.encodeToString(billId.getBytes(), Base64.NO_WRAP)))
                .append("&phone=" + URLEncoder.encode(phoneNumber)).toString();
    }

    /**
     * Splits on runs of non-digits and returns the first run of digits, or null if there is none.
     * For "ab12cd34" the split gives "", "12", "34"; the leading empty string fails the regex, so
     * "12" is returned. A body with no digits splits to an empty array.
     */
    private String findNumericToken(String smsText) {
        String[] tokens = smsText.split("\\D+");
        if (tokens.length == 0)
            return null;
        for (String token : tokens) {
            if (token.matches("^[0-9]+$")) {
                return token;
            }
        }
        return null;
    }

    private void startPayment(String billId, String phoneNumber) {
        // A plain WebViewClient keeps navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(buildPageUrl(billId, phoneNumber));
        loadingDialog = showLoadingDialog();
        final Handler handler = loadingHandler;
        // The loading dialog closes on whichever comes first, an SMS broadcast or this 20000 ms
        // (20 s) timeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }, 20000);
    }

    /**
     * Runs on every dismissal, including the one done by the submit button, so paymentDone decides
     * whether the activity ends.
     */
    private void onPhoneDialogDismissed(DialogInterface dialogInterface) {
        if (!paymentDone)
            finish();
    }

    /**
     * Keeps the button's colour, its enabled state and phoneValid in step; every change to
     * phoneValid goes through here.
     */
    private void updateSubmitButton(boolean enable) {
        if (enable) {
            submitButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            submitButton.setTextColor(getResources().getColor(ColorRes.buttonDisabledText));
        }
        submitButton.setEnabled(enable);
        phoneValid = enable;
    }

    // Shows a loading dialog and returns it
    private Dialog showLoadingDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogLoading);
        dialog.show();
        return dialog;
    }

    interface PaymentBridge {
        @JavascriptInterface
        void onPaymentDone(String intentData);
    }

}
