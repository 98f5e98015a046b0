/*
 * Lets the user type a pass code and register it through the booking repository, with a loading
 * dialog shown while the request runs. On success the purchased-pass screen opens and this screen
 * pops itself from the back stack. On failure the mapped error text, or a generic message when
 * there is none, is shown in red and tracked. A text watcher shows the delete button only while
 * the field holds text. The repository is set in onCreateView and cleared in onDestroyView, and
 * pending requests are cancelled with a fixed tag in onStop.
 */
package com.lorvinor.customer.share.ui.fragments;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.network.errors.ErrorMapper;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.ui.activities.SharePassPurchasedActivity;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
public class RegisterPassFragment extends Fragment implements View.OnClickListener, TextWatcher, BackPressListener {

    private EditText codeInput;
    private View deleteButton;
    private TextView errorText;
    private View dividerLine;
    private BookingRepository couponManager;
    private LoadingDialog loadDialog;

    private View registerButton;

    public static RegisterPassFragment newInstance() {
        RegisterPassFragment fragment = new RegisterPassFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing once the view is destroyed, because couponManager is null then; otherwise the
     * loading dialog stays up until a callback or onStop dismisses it.
     */
    private void registerPass(String code) {
        if (couponManager != null) {
            loadDialog.show();
            couponManager.registerPass(new WeakReference<ResultCallback>(callback), code, "RegisterPassFragment");
        }
    }

    private void closeScreen() {
        StringUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }


    /**
     * The message is also sent as the analytics reason, so the event carries the same text the
     * user sees.
     */
    private void showError(String message) {
        errorText.setText(message);
        errorText.setTextColor(getResources().getColor(R.color.ola_red_error));
        errorText.setVisibility(View.VISIBLE);
        dividerLine.setBackgroundResource(R.color.ola_red_error);

        Map<String, String> map = new HashMap<>();

        map.put("status", "failure");
        map.put("reason", message);
        Analytics.trackEvent("SP Register Pass", map);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "A" shows the delete button, and clearing the field back to length zero
        // hides it again.
        if (codeInput.getText().toString().length() == 0) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //empty
    }

    
    @Override
    public boolean onBackPressed() {
        closeScreen();
        return true;
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_now:
                registerPass(codeInput.getText().toString());
                break;
            case R.id.delete_code:
                codeInput.setText("");
                // setText("") already fires afterTextChanged, which hides the button; this
                // explicit call gives the same result.
                deleteButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // getActivity can be used here because onCreate runs after the fragment is attached.
        loadDialog = new LoadingDialog(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pass_registeration_fragment, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeScreen();
            }
        });
        codeInput = rootView.findViewById(R.id.enter_referral);
        deleteButton = rootView.findViewById(R.id.delete_code);
        dividerLine = rootView.findViewById(R.id.line);
        errorText = rootView.findViewById(R.id.error_text);
        registerButton = rootView.findViewById(R.id.register_now);

        deleteButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        codeInput.addTextChangedListener(this);

        // Lets every key event sent to the code field pass through
        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        final AppComponent component = AppComponent.get(getContext());
        couponManager = BookingRepository.getInstance(component);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the repository here makes registerPass and onStop skip it between onDestroyView
        // and the next onCreateView.
        couponManager = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (couponManager != null) {
            // Uses the same literal tag that registerPass sends.
            couponManager.cancelRequests("RegisterPassFragment");
        }
        // The loading dialog is dismissed on stop, whether or not a response came back.
        loadDialog.dismiss();
    }

    /**
     * Held in a field so the weak reference given to the repository keeps pointing at it while the
     * fragment exists.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onFailure(final Throwable error) {
            if (!isAdded()) {
                return;
            }
            loadDialog.dismiss();
            HttpsErrorCodes errorCodes = ErrorMapper.map(error);
            // A null mapping and an empty text both fall back to the generic failure string.
            if (errorCodes != null && !TextUtils.isEmpty(errorCodes.getText())) {
                showError(errorCodes.getText());
            } else {
                showError(getString(R.string.generic_failure_header));
            }
        }

        @Override
        public void onSuccess(final Object response) {
            if (!isAdded()) {
                return;
            }
            loadDialog.dismiss();

            NotifyPassPurchase resp = (NotifyPassPurchase) response;
            // A missing or invalid response is treated as a failure, with the generic message and
            // a failure event.
            if (resp == null || !resp.isValid()) {
                showError(getString(R.string.generic_failure_header));
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("status", "success");
            Analytics.trackEvent("SP Register Pass", map);
            // The activity is launched before closeScreen pops this fragment, while getActivity is
            // still set.
            SharePassPurchasedActivity.launch(getActivity(), resp, false);
            closeScreen();
        }

    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //empty
    }

}
