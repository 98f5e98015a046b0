package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.UserVerificationResponse;
import com.lorvinor.customer.utils.MessageDialog;

import java.lang.ref.WeakReference;

import yoda.pedal.PinEditView;

/**
 * Confirms a changed mobile number with the code sent to it. The screen that asked for the change
 * passes the verification id and the new details ("verification_id", "type", "name",
 * "dialing_code", "mobile"); once the code is accepted, the signed-in user keeps the new number
 * and the screen closes with RESULT_OK.
 */
public class MobileVerificationActivity extends BaseAppcompatActivity {

    private static final String TAG = "MobileVerificationActivity";
    private static final int CODE_LENGTH = 4;

    private String verificationId;
    private String type;
    private String name;
    private String dialingCode;
    private String mobile;

    private PinEditView codeView;
    private Button verifyButton;
    private MessageDialog messageDialog;
    private DataManager dataManager;

    /**
     * Kept in a field, since the data manager holds the callback only weakly. A reply that comes
     * after the screen started finishing is dropped.
     */
    private final ResultCallback verifyCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable th) {
            if (isFinishing()) {
                return;
            }
            verifyButton.setEnabled(true);
            messageDialog.show(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) {
                return;
            }
            verifyButton.setEnabled(true);
            UserVerificationResponse response = (UserVerificationResponse) obj;
            if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                UserProfile profile = UserProfile.getInstance(MobileVerificationActivity.this);
                profile.setDialingCode(dialingCode);
                profile.setPhoneNumber(PhoneNumberUtils.stripSeparators(mobile));
                setResult(RESULT_OK);
                finish();
            } else {
                String header = response != null && response.getHeader() != null
                        ? response.getHeader() : getString(R.string.generic_failure_header);
                String text = response != null && response.getText() != null
                        ? response.getText() : getString(R.string.generic_failure_desc);
                messageDialog.show(header, text);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        verificationId = getIntent().getStringExtra("verification_id");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        dialingCode = getIntent().getStringExtra("dialing_code");
        mobile = getIntent().getStringExtra("mobile");

        dataManager = DataManager.getInstance(this);
        messageDialog = new MessageDialog(this);

        TextView sentToText = findViewById(R.id.verify_otp_sent_text);
        sentToText.setText(getString(R.string.otp_sent_to_number, dialingCode + " " + mobile));

        verifyButton = findViewById(R.id.verify_otp_button);
        verifyButton.setOnClickListener(v -> verify());

        codeView = findViewById(R.id.verification_code);
        codeView.setPinLength(CODE_LENGTH).buildPinFields();
        // The button is usable once the last digit is typed, and again not when it is deleted.
        codeView.setNumberEnteredListener(verifyButton::setEnabled);
    }

    private void verify() {
        String code = codeView.getPinNumber();
        if (code == null || code.length() < CODE_LENGTH) {
            return;
        }
        // Disabled while the request runs, so the code is not sent twice.
        verifyButton.setEnabled(false);
        dataManager.verifyUser(new WeakReference<>(verifyCallback), type, verificationId, code, name,
                dialingCode, mobile, type, TAG);
    }
}
