/*
 * Lets the user type a pass code and submit it for registration, with a loading dialog shown while
 * the request runs. A register click passes the typed text to the repository, along with a weakly
 * referenced result callback and a fixed tag. onStop uses the same tag to cancel pending requests.
 * The callback dismisses the dialog. It then either opens the purchased-pass screen and pops this
 * fragment, or marks the input with an error message and logs a failure event. The repository is
 * fetched in onCreateView and nulled in onDestroyView, so registration and cancellation are
 * skipped while no view exists.
 */
package yoda.rearch.sharepass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.ui.activities.SharePassPurchasedActivity;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.AnalyticsTracker;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.models.ScreenInsets;

public class SharePassRegisterFragment extends BaseFragment implements View.OnClickListener, TextWatcher, BackPressListener {

    private EditText codeInput;
    private View deleteButton;
    private View errorLine;
    private TextView errorText;
    private BookingRepository passRepository;
    private View registerButton;
    private LoadingDialog loadingDialog;

    /**
     * Kept as a field so the fragment holds a strong reference to the callback. The repository
     * only receives a WeakReference to it, so without this field the callback could be collected
     * before the result arrives.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            // Results can arrive after the fragment is detached, and getString, getActivity and
            // the views are not usable then. Both callbacks therefore return early.
            if(!isAdded())
                return;

            loadingDialog.dismiss();

            // A null result or one that fails isValid does not open the purchased screen; it falls
            // to the generic failure message instead.
            NotifyPassPurchase results = (NotifyPassPurchase) o;
            if (results != null && results.isValid()) {
                Map<String, String> payload = new HashMap<>();
                payload.put("status", "success");
                AnalyticsTracker.trackEvent("SP Register Pass", payload);
                // After launching the purchased screen, exitScreen pops this fragment off the back
                // stack.
                SharePassPurchasedActivity.launch(getActivity(), results, false);
                exitScreen();
            } else {
                showError(getString(R.string.generic_failure_header));
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            if(!isAdded())
                return;

            loadingDialog.dismiss();
            // The mapped error's own text is shown when the mapper returns one with non-empty
            // text; otherwise the generic failure header is shown.
            HttpsErrorCodes errorCodes = ErrorMapper.getErrorCode(throwable);
            if(errorCodes!=null && !TextUtils.isEmpty(errorCodes.getText())) {
                showError(errorCodes.getText());
            }  else{
                showError(getString(R.string.generic_failure_header));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog is created once per fragment instance and reused. It is dismissed by both
        // callbacks and in onStop.
        loadingDialog = new LoadingDialog(getActivity());
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing once the repository is null, so the dialog is never shown without a request
     * behind it. The code is sent as typed, with no length or emptiness check here.
     */
    private void registerPass(String code) {
        if (passRepository != null) {
            loadingDialog.show();
            // This tag must equal the one passed to cancelRequests in onStop, or a pending request
            // would not be cancelled.
            passRepository.registerPass(new WeakReference<ResultCallback>(responseCallback), code,
                    "RegisterPassFragment");
        }

    }

    /**
     * Shared by the toolbar navigation, the back press and a successful registration. It hides the
     * keyboard before popping the back stack.
     */
    private void exitScreen() {
        StringUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    /**
     * Turns the message text and the underline red. Every call also sends a failure analytics
     * event whose reason is the shown message.
     */
    private void showError(String error) {
        errorText.setText(error);
        errorText.setTextColor(getResources().getColor(R.color.ola_red_error));
        errorText.setVisibility(View.VISIBLE);
        errorLine.setBackgroundResource(R.color.ola_red_error);
        Map<String, String> payload = new HashMap<>();
        payload.put("status", "failure");
        payload.put("reason", error);
        AnalyticsTracker.trackEvent("SP Register Pass", payload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.pass_registeration_fragment, container, false);
        Toolbar toolbar = (Toolbar) parent.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();
            }
        });
        codeInput = (EditText) parent.findViewById(R.id.enter_referral);
        deleteButton = parent.findViewById(R.id.delete_code);
        errorLine = parent.findViewById(R.id.line);
        errorText = (TextView) parent.findViewById(R.id.error_text);
        registerButton = parent.findViewById(R.id.register_now);
        deleteButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to the EditText's default handling.
                return false;
            }
        });
        // Fetched with the view so that it pairs with the nulling in onDestroyView.
        passRepository = BookingRepository.getInstance(AppComponent.from(getContext()));
        return parent;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The clear button is visible only while the input holds at least one character.
        if (codeInput.getText().toString().length() == 0) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        exitScreen();
        // Reports the back press as handled after this fragment has popped itself.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.delete_code:
                // Clearing the text also triggers afterTextChanged, which hides the button as
                // well.
                codeInput.setText("");
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.register_now:
                registerPass(codeInput.getText().toString());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // With the repository gone, registerPass and onStop skip all repository calls.
        passRepository = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (passRepository != null) {
            // Stopping cancels the in-flight registration. The dialog is dismissed even when no
            // repository exists.
            passRepository.cancelRequests("RegisterPassFragment");
        }
        loadingDialog.dismiss();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // screenInsets comes from BaseFragment. It is applied here because applyWindowInsets needs
        // getView to be non-null.
        applyWindowInsets(screenInsets);
    }

    /**
     * Only the top padding changes, to insets.top; a missing view or null insets leaves padding
     * untouched.
     */
    private void applyWindowInsets(ScreenInsets insets) {
        if (getView() != null && insets != null) {
            getView().setPadding(0, insets.top, 0, 0);
            getView().requestLayout();
        }
    }

}
