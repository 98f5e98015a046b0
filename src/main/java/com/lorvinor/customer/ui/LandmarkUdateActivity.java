/*
 * Lets the user edit the landmark text for a booking and send it to the server. onCreate reads the
 * current landmark, booking id, state id and category from the launching Intent. bindViews
 * pre-fills the field and attaches a TextWatcher that keeps the character counter and the submit
 * button's clickable state in step with the text. A tap on the right button with non-blank text
 * shows a loading dialog, hands the update to the app component with a weakly held callback, and
 * logs an analytics event. A "SUCCESS" status returns the new landmark to the caller and finishes;
 * any other outcome shows a blocking dialog whose OK button also finishes the screen.
 */
package com.lorvinor.customer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import com.squareup.phrase.Phrase;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class LandmarkUdateActivity extends Activity implements View.OnClickListener {

    /**
     * Also passed as the request tag in submitLandmark.
     */
    public static final String TAG = LandmarkUdateActivity.class.getSimpleName();

    private Toolbar toolbar;

    private Button rightButton;

    private EditText landmarkEditText;

    private TextView characterCountView;

    private LoadingDialog progressHelper;

    private AppComponent component;

    /**
     * Starts as the value passed in the Intent and is overwritten with the submitted text on
     * success, just before it is returned to the caller.
     */
    private String landmark;

    private String bookingId;

    /**
     * Defaults to 2 when the extra is absent; it is only used to label the analytics event.
     */
    private int stateId;

    private String categoryId;

    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.button_right:
                // The trim check drops whitespace-only input, which the watcher still treats as
                // non-empty (for example "   " has length 3 and enables the button).
                if (landmarkEditText.getText().toString().trim().length() > 0) {
                    submitLandmark();
                    // Runs whatever the update's later outcome, so the event counts attempts, not
                    // successes.
                    trackSubmit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_landmark_update);
        landmark = getIntent().getStringExtra("arg_landmark");
        bookingId = getIntent().getStringExtra("arg_booking_id");
        stateId = getIntent().getIntExtra("arg_state_id", 2);
        categoryId = getIntent().getStringExtra("arg_category_id");
        progressHelper = new LoadingDialog(this);
        component = ((OlaApp) getApplication()).getComponent();
        bindViews();
    }

    private void trackSubmit() {
        HashMap<String, String> analyticsMap = new HashMap<>();
        // state id 2 is the default, before the client was located
        analyticsMap.put("State", stateId == 2 ? "Before client located" : "After client located");
        // A null or empty category is reported as "NA".
        analyticsMap.put("category", StringUtils.isNotEmpty(categoryId) ? categoryId : "NA");
        Analytics.trackEvent("Submit Share Directions", analyticsMap);
    }

    private void submitLandmark() {
        progressHelper.show();
        // The WeakReference does not keep the callback alive by itself; responseCallback is a
        // field, so this activity's own reference holds it. The untrimmed text is sent.
        component.updateLandmark(new WeakReference<ResultCallback>(responseCallback), bookingId, landmarkEditText.getText().toString(), TAG);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightButton = (Button) findViewById(R.id.button_right);
        landmarkEditText = (EditText) findViewById(R.id.landmark_edit_text);
        characterCountView = (TextView) findViewById(R.id.character_count);
        // The watcher is attached before setText so the pre-filled text triggers onTextChanged,
        // which formats the counter and enables the button.
        landmarkEditText.addTextChangedListener(landmarkWatcher);
        if (StringUtils.isNotEmpty(landmark)) {
            landmarkEditText.setText(landmark);
            // Posted so the cursor is moved to the end only after setText has been applied, on a
            // later pass of the view's message queue.
            landmarkEditText.post(new Runnable() {
                @Override
                public void run() {
                    landmarkEditText.setSelection(landmark.length());
                }
            });
        } else {
            // With nothing pre-filled the watcher never fires, so the counter is formatted here
            // once from the field's current length.
            Phrase characterCountMsgFormatter = Phrase.from(getString(R.string.total_character_count));
            characterCountMsgFormatter.put("arg_one", String.valueOf(landmarkEditText.getText().length()));
            String formattedString = characterCountMsgFormatter.format().toString();
            characterCountView.setText(formattedString);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightButton.setOnClickListener(this);
    }

    private final TextWatcher landmarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Phrase characterCountMsgFormatter = Phrase.from(getString(R.string.total_character_count));
            characterCountMsgFormatter.put("arg_one", String.valueOf(charSequence.length()));
            String formattedString = characterCountMsgFormatter.format().toString();
            characterCountView.setText(formattedString);
            // Example: typing "Gate 2" gives length 6, which clears the hint and enables and
            // colours the button; deleting back to length 0 restores the hint and disables it.
            if (charSequence.length() > 0) {
                landmarkEditText.setHint("");
                rightButton.setClickable(true);
                rightButton.setTextColor(getResources().getColor(R.color.track_ride_support));
            } else {
                landmarkEditText.setHint(getResources().getString(R.string.update_landmark_hint));
                rightButton.setClickable(false);
                rightButton.setTextColor(getResources().getColor(R.color.ola_text_disabled_state_black));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void showErrorDialog(String title, String message) {
        // A null or empty title or message falls back to the generic failure strings, so
        // showErrorDialog(null, null) shows the generic error.
        title = !StringUtils.isNotEmpty(title) ? getString(R.string.generic_failure_header) : title;
        message = !StringUtils.isNotEmpty(message) ? getString(R.string.generic_failure_desc) : message;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View errorView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(errorView);
        final AlertDialog d = builder.create();
        ((TextView) errorView.findViewById(R.id.item_header)).setText(title);
        ((TextView) errorView.findViewById(R.id.item_message)).setText(message);
        errorView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                finish();
            }
        });
        // Not cancelable, so OK is the only way out, and it also finishes the activity: every
        // error path that reaches this dialog ends the screen.
        d.setCancelable(false);
        d.show();
    }

    private ResultCallback responseCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable e) {
            // Skips all UI work when the result arrives after the activity has begun finishing,
            // for example after the toolbar's back action.
            if (!isFinishing()) {
                OLog.log("UpdateLandmarkRequester failed", e);
                progressHelper.hide();
                if (e != null) {
                    // A non-null failure is expected to be a VolleyError; any other Throwable type
                    // throws ClassCastException at this cast.
                    handleError((VolleyError) e);
                } else {
                    showErrorDialog(null, null);
                }
            }
        }

        @Override
        public void onSuccess(Object o) {
            if (!isFinishing()) {
                progressHelper.hide();
                UpdateResponse response = (UpdateResponse) o;
                // The comparison ignores case, and a null status fails equalsIgnoreCase, so it
                // falls to the error dialog.
                if ("SUCCESS".equalsIgnoreCase(response.status)) {
                    // The field is read again at response time rather than reusing the string that
                    // was sent.
                    landmark = landmarkEditText.getText().toString();
                    Intent data = new Intent();
                    data.putExtra("arg_landmark", landmark);
                    // Result code 22 with the "arg_landmark" extra carries the saved landmark back
                    // to the caller.
                    setResult(22, data);
                    finish();
                } else {
                    showErrorDialog(response.header, response.text);
                }
            }
        }
    };

    /**
     * Decodes the HTTP error body as JSON into HttpsErrorCodes to get a server title and message.
     * The bytes are turned into a String with the platform default charset. Malformed JSON is
     * caught and leaves the result null, which gives the generic dialog. A non-null network
     * response with a null body shows no dialog.
     */
    private void handleError(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            NetworkResponse response = error.networkResponse;
            if (response.data != null) {
                String data = new String(response.data);
                HttpsErrorCodes httpsErrorCodes = null;
                try {
                    httpsErrorCodes = new Gson().fromJson(data, HttpsErrorCodes.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (httpsErrorCodes != null) {
                    showErrorDialog(httpsErrorCodes.getHeader(), httpsErrorCodes.getText());
                    // The dialog is shown first, then the force-logout command runs with this
                    // activity as its context.
                    if (httpsErrorCodes.isForceLogout()) {
                        new ForceLogoutCommand(true).execute(this);
                    }
                } else {
                    showErrorDialog(null, null);
                }
            }
        } else {
            showErrorDialog(null, null);
        }
    }
}
