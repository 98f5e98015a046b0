/*
 * Shows a payment code taken from the tokens stored in the session, shrinks it to fit the code
 * view's width and counts down its remaining time. After the first layout, the view width is
 * measured and the best stored token is shown; if none is still valid, a progress bar appears and
 * new tokens are requested through the client. Both request callbacks stamp each returned token
 * with a local expiry time, save the tokens to the session and redisplay. A timer refreshes the
 * expiry label every minute and asks for new tokens once the code has expired.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.PaymentToken;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PaymentTokensResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaymentCodeFragment extends Fragment {
    private TextView codeText;
    private TextView expiryText;
    private ProgressBar progressBar;
    private int viewWidth;
    private float textSizeStep;
    private float defaultTextSize;
    private float density;
    private Timer refreshTimer;
    private PaymentToken currentToken;
    private OlaClient client;
    private boolean tabChangeTracked = false;
    private OMSessionInfo sessionInfo;
    private boolean pinShownTracked = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself so it runs only once, on the first layout pass, when the
            // view has a real width.
            codeText.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            viewWidth = codeText.getWidth();
            // A false result means no token is stored or the chosen token is already past its
            // expiry, so fresh tokens are fetched.
            if(!showLatestToken()) {
                showProgress();
                setExpiryText("--:--");
                client.deletePaymentTokens(null, tokensCallback);
            }
        }
    };

    private OlaMoneyCallback tokensCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            // The response can arrive after the fragment is detached, when its views and resources
            // must not be touched.
            if(isAdded()) {
                showLatestToken();
            }
        }

        @Override
        public void onSuccess(OlaResponse response) {
            if(isAdded()) {
                if(response.data instanceof PaymentTokensResponse) {
                    long mTime;
                    mTime = Calendar.getInstance().getTimeInMillis();
                    List<PaymentToken> tokens = Arrays.asList(((PaymentTokensResponse)response.data).tokens);
                    for (PaymentToken token: tokens) {
                        // validUpto is treated as remaining milliseconds counted from when the
                        // response arrives, less a 5 s margin. For example, validUpto 300000
                        // received at time T gives an expiry of T + 295000.
                        token.expiryTime = token.validUpto + mTime - 5000L;
                    }
                    sessionInfo.savePaymentTokens(tokens);
                }
                showLatestToken();
            }
        }
    };

    private OlaMoneyCallback regenerateCallback =  new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            if(isAdded()) {
                // On failure, only the code view is restored; the stored tokens and the running
                // timer stay as they were.
                showCode();
            }
        }

        @Override
        public void onSuccess(OlaResponse response) {
            if(isAdded()) {
                if(response.data instanceof PaymentTokensResponse) {
                    List<PaymentToken> tokens = Arrays.asList(((PaymentTokensResponse)response.data).tokens);
                    long mTime;
                    mTime = Calendar.getInstance().getTimeInMillis();
                    for (PaymentToken token: tokens) {
                        token.expiryTime = token.validUpto + mTime - 5000L;
                    }
                    sessionInfo.savePaymentTokens(tokens);
                }
                showLatestToken();
            }
        }
    };

    private void requestNewTokens() {
        // Stays null when the session holds no tokens, which matches the request made on first
        // layout.
        PaymentToken[] tokens = null;
        List<PaymentToken> storedTokens = sessionInfo.getPaymentTokens();

        if(storedTokens != null) {
            for (PaymentToken token: storedTokens) {
                // Every stored token is flagged expired before it is sent, so the request carries
                // all current codes for deletion.
                token.expired = true;
            }
            tokens = new PaymentToken[storedTokens.size()];
            storedTokens.toArray(tokens);
        }
        client.deletePaymentTokens(tokens, regenerateCallback);
    }

    public static PaymentCodeFragment newInstance() {
        return new PaymentCodeFragment();
    }

    private void onRegenerateClicked(View v) {
        OMSessionInfo.getInstance().tagEvent("pin regenerate clicked event");
        showProgress();
        requestNewTokens();
    }

    private void trackPinShown() {
        // The event is tagged at most once per fragment instance.
        if(pinShownTracked) {
            return;
        }
        OMSessionInfo.getInstance().tagEvent("pin shown");
        pinShownTracked = true;
    }

    // Shrinks the text size until the code fits into the measured view width.
    private void fitCodeText(String text) {
        // viewWidth comes from the layout listener, so this depends on the first layout having
        // happened. Sizes here are in pixels, like getTextSize and textSizeStep. For example, 168
        // px shrinking in 6 px steps until the code fits at 150 px ends at 144 px, because one
        // extra step is taken after the loop for a margin. Text that already fits keeps its size.
        TextPaint textPaint = new TextPaint();
        int targetWidth = viewWidth;
        float size = codeText.getTextSize();

        textPaint.set(codeText.getPaint());
        textPaint.setTextSize(size);
        int mTextWidth = (int) textPaint.measureText(text, 0, text.length());

        if(mTextWidth > targetWidth) {
            while (mTextWidth > targetWidth) {
                size -= textSizeStep;
                textPaint.setTextSize(size);
                mTextWidth = (int) textPaint.measureText(text, 0, text.length());
            }
            size-=textSizeStep;
        }
        // If shrinking drives the size to zero or below, it falls back to the 56sp default.
        if(size <= 0) {
            size = defaultTextSize;
        }
        // The pixel size is divided by density before being handed to setTextSize.
        codeText.setTextSize(size / density);
        codeText.setText(text);
    }

    private boolean showLatestToken() {
        List<PaymentToken> tokens = sessionInfo.getPaymentTokens();
        showCode();
        if(tokens != null && !tokens.isEmpty()) {
            // The tokens use PaymentToken's own natural ordering, and the first one after sorting
            // is shown.
            Collections.sort(tokens);
            currentToken = tokens.get(0);
            setExpiryText(Utils.formatRemainingTime(currentToken.expiryTime));
            fitCodeText(currentToken.paymentCode);
            if(!pinShownTracked) {
                trackPinShown();
            }
            // Any earlier timer is cancelled so only one countdown runs at a time.
            if(refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            // The first tick comes after 60 s and then every 60 s. The task keeps this token's
            // expiry time.
            refreshTimer.schedule(new CountdownTask(currentToken.expiryTime), 60000L, 60000L);
            // The code is shown even when expired; only the return value tells the caller to fetch
            // again.
            return currentToken.expiryTime > Calendar.getInstance().getTimeInMillis();
        }
        return false;
    }

    private void setExpiryText(String value) {
        if(!isAdded()) {
            return;
        }
        // A null or empty value means expired and switches the label to the expired icon and
        // colour. A placeholder such as "--:--" still uses the active style.
        if(!TextUtils.isEmpty(value)) {
            expiryText.setCompoundDrawables(null, null, null, null);
            expiryText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.activeText));
            expiryText.setText(getString(StringIds.codeExpiresIn, value));
        } else {
            expiryText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), ResourceIdTable.expiredIcon), null, null, null);
            expiryText.setTextColor(ContextCompat.getColor(getContext(), ColorRes.expiredText));
            expiryText.setText(StringIds.codeExpired);
        }
    }

    public void showCode() {
        progressBar.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        codeText.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout listener, the regenerate path and the countdown task all use this client.
        client = OlaClient.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionInfo = OMSessionInfo.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentPaymentCode, container, false);
        codeText = (TextView) v.findViewById(ViewIds.paymentCode);
        expiryText = (TextView) v.findViewById(ViewIds.paymentCodeExpiry);
        progressBar = (ProgressBar) v.findViewById(ViewIds.paymentCodeProgress);
        TextView regenerateButton = (TextView) v.findViewById(ViewIds.regenerateCode);
        regenerateButton.setOnClickListener(view -> onRegenerateClicked(view));
        codeText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The step (2sp) and the fallback size (56sp) are converted to pixels so they compare with
        // measured text sizes.
        textSizeStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, metrics);
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 56, metrics);
        density = metrics.density;
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks from posting label updates or new requests after the view
        // is gone.
        if(refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // The label is refreshed at once when the tab becomes visible, instead of waiting up
            // to a minute for the next tick.
            if(currentToken != null) {
                setExpiryText(Utils.formatRemainingTime(currentToken.expiryTime));
            }
            Utils.hideKeyboard(getActivity());
            if(!tabChangeTracked) {
                OMSessionInfo.getInstance().tagEvent("tab changed p2m by pin event");
                tabChangeTracked = true;
            }
        }
    }

    /**
     * Runs on the Timer's background thread and passes all UI work to the main thread.
     */
    private class CountdownTask extends TimerTask {

        private long expiryTime;

        CountdownTask(long time) {
            expiryTime = time;
        }

        @Override
        public void run() {
            // The remaining time is worked out off the main thread, and only the string is carried
            // over to the UI update.
            final String text = Utils.formatRemainingTime(expiryTime);
            // Without an activity, the tick does nothing and no UI work is posted.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setExpiryText(text);
                        // A null text is treated as expiry. The fragment shows progress and
                        // fetches new tokens, and the callback's showLatestToken then replaces
                        // this timer.
                        if(text == null) {
                            showProgress();
                            client.deletePaymentTokens(null, tokensCallback);
                        }
                    }
                });
            }
        }
    }
}
