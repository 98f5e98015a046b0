/*
 * Collects a phone number in a dialog, then loads a wallet web page in a WebView with the bill and
 * phone in the query string, and returns the page's payment result to the caller. The dialog keeps
 * a fixed +91 prefix and enables Continue only at full length; dismissing it without continuing
 * closes the activity. An SMS receiver registered in onCreate watches for messages from matching
 * senders, takes the first digit run as an OTP, fills it into the page and clicks its button. The
 * page reports completion through a JavaScript interface, and onDestroy unregisters the receiver
 * and cancels the loading timeout.
 */
package com.lorvinor.olamoneyrest.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lorvinor.olamoneyrest.R;

import java.net.URLEncoder;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Progress dialog shown while the page loads; it is dismissed by the 20-second timer, by any
     * incoming SMS, or in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * A single handler shared with onDestroy so that its pending timeout can be removed there.
     */
    private final Handler loadingHandler = new Handler();
    private EditText phoneInput;
    /**
     * The grey '+91 ' prefix that the input is reset to whenever the user deletes any part of it.
     */
    private Spannable phonePrefix;
    /**
     * Bill text from the "bill" extra, which gets encoded into the page URL.
     */
    private String billData;

    private Dialog phoneDialog;
    private Button continueButton;
    private boolean continueEnabled;
    /**
     * Tells the Continue dismissal apart from any other, so the dismiss listener finishes the
     * activity only when the user left without continuing.
     */
    private boolean userContinued = false;

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String currentValue = editable.toString();

            // The listener is detached while resetting the text, otherwise setText would re-enter
            // this callback; the cursor is then placed after the prefix.
            if (!currentValue.startsWith("+91 ")) {
                phoneInput.removeTextChangedListener(this);
                phoneInput.setText(phonePrefix);
                phoneInput.setSelection(phoneInput.getText().length());
                phoneInput.addTextChangedListener(this);
                setContinueEnabled(false);
            } else if (currentValue.length() == 14 && !continueEnabled) {
                setContinueEnabled(true);
            } else if (currentValue.length() < 14 && continueEnabled) {
                setContinueEnabled(false);
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Set before dismiss so the dismiss listener sees it and does not finish the activity.
            userContinued = true;

            if (null != phoneDialog && phoneDialog.isShowing())
                phoneDialog.dismiss();

            // The WebView was hidden for as long as the phone dialog was up.
            webView.setVisibility(View.VISIBLE);

            // Drop the "+91 " prefix before passing the number on
            loadWebPage(billData, phoneInput.getText()
                    .toString()
                    .substring(4));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_om_webview);

        if (null != getIntent()) {
            billData = getIntent().getStringExtra("bill");
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Exposed to page JavaScript under the name below; the page calls onPaymentDone with a
        // string that becomes the result intent's data URI, and the activity then finishes with
        // RESULT_OK.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onPaymentDone(final String jsonString) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(jsonString));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, "OlaMoney");

        // Registered here and unregistered in onDestroy, so these two calls must stay paired; the
        // broadcast arrives only if the app holds the SMS receive permission.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter);
        // JavaScript is needed both by the page and by the OTP-filling script run through loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);

        showPhoneDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces the soft keyboard open each time the activity resumes, for the phone input.
        showKeyboard();
    }

    private void showPhoneDialog() {
        webView.setVisibility(View.GONE);

        phoneDialog = new Dialog(this, R.style.ProgressDialogTheme);

        phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        phoneDialog.setContentView(R.layout.dialog_phonenumber);
        phoneDialog.setCanceledOnTouchOutside(false);
        // A back press, or any dismissal other than through Continue, ends the activity.
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!userContinued) {
                    finish();
                }
            }
        });

        phoneInput = (EditText) phoneDialog.findViewById(R.id.phone_number_input);

        phonePrefix = new SpannableString("+91 ");
        // The span covers exactly the four prefix characters and is exclusive at both ends, so
        // text typed after it does not take the grey color.
        phonePrefix.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_text)), 0, phonePrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneInput.setText(phonePrefix);
        phoneInput.requestFocus();
        phoneInput.setSelection(phoneInput.getText().length());
        phoneInput.addTextChangedListener(phoneTextWatcher);

        continueButton = (Button) phoneDialog.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(continueClickListener);
        // Starts disabled because only the prefix is present.
        setContinueEnabled(false);

        phoneDialog.show();
    }

    /**
     * Keeps the button's enabled state, its text color and the continueEnabled flag in step; the
     * text watcher reads that flag to avoid redundant calls.
     */
    private void setContinueEnabled(boolean enabled) {
        if (enabled) {
            continueButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            continueButton.setTextColor(getResources().getColor(R.color.disabled_button_text));
        }

        continueButton.setEnabled(enabled);
        continueEnabled = enabled;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Loads the page and shows the loading dialog, which a timer closes after 20 seconds if no SMS
     * arrives first.
     */
    private void loadWebPage(String billData, String phone) {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(buildWebUrl(billData, phone));
        loadingDialog = showLoadingDialog();

        final Handler handler = loadingHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        }, 20 * 1000L);
    }

    /**
     * The bill is Base64-encoded without line breaks and then URL-encoded so it survives the query
     * string; the phone is the ten characters after the prefix, and olaDebug picks the staging
     * base URL.
     */
    private String buildWebUrl(String billData, String phone) {
        String baseUrl = OlaMoneySdk.olaDebug
                ? "http://stage.example/wallet"
                : "https://wallet.example/wallet";
        StringBuffer builder = new StringBuffer(baseUrl)
                .append("/webview/index.html")
                .append("?bill=" + URLEncoder.encode(Base64.encodeToString(billData.getBytes(), Base64.NO_WRAP)))
                .append("&phone=" + URLEncoder.encode(phone));

        return builder.toString();
    }

    /**
     * Every SMS broadcast with extras dismisses the loading dialog, even one from an unrelated
     * sender, before its PDUs are checked one by one.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (null != bundle) {
                if (null != loadingDialog)
                    loadingDialog.dismiss();

                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];

                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String address = messages[i].getOriginatingAddress();

                    // Only messages whose sender contains one of the two fixed marker strings, in
                    // either letter case, are treated as OTP messages.
                    if (address.contains("EXAMPL") || address.contains("exampl")) {
                        String body = messages[i].getMessageBody();
                        String otp = extractOtp(body);

                        if (null != otp) {
                            // Fill the OTP into the page and submit it
                            String script = "javascript: " +
                                    "document.getElementById('sample2').value = '" + otp + "';" +
                                    "document.getElementsByClassName('mdl-button')[0].click();";
                            // The WebView runs the javascript: URL as script in the loaded page,
                            // setting the field's value and clicking the first element with that
                            // class.
                            if (null != webView) {
                                webView.loadUrl(script);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Splits on runs of non-digits and returns the first non-empty piece. For example, 'Your OTP
     * is 4821. Valid 10 min' splits to '', '4821' and '10', giving 4821. A body with no digits
     * returns null.
     */
    private String extractOtp(String body) {
        String otp = null;
        String[] split = body.split("\\D+");
        if (split.length != 0) {
            for (String s : split) {
                if (s.matches("^[0-9]+$")) {
                    otp = s;
                    break;
                }
            }
        }

        return otp;
    }

    private Dialog showLoadingDialog() {
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_webview);

        ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
        progressBar.setIndeterminate(true);

        // Tints the indeterminate spinner brand green with SRC_IN.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ola_brand_green), PorterDuff.Mode.SRC_IN);

        progressDialog.show();

        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the handler's pending callbacks stop SMS handling and the
        // delayed dismiss from acting on the finished activity.
        unregisterReceiver(smsReceiver);
        loadingHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
