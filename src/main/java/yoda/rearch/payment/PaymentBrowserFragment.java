/*
 * Fragment that shows a payment page in a WebView, posts the form-encoded "params" argument to the
 * "url" argument and reports the page's verification result to a ResultListener. onCreate reads
 * the arguments and sets up the view model, and onCreateView builds the views and starts loading,
 * so the arguments are ready before loading begins. The page's callback is accepted only when the
 * page shown has the same scheme, host and port as the URL or the params' "TermUrl", checked on
 * the UI thread. Results go out as code 0 (success), 1 (other reply) or 105 (back press), and the
 * fragment then pops the back stack. A status from the view model sends the stored result again
 * with code 0.
 */
package yoda.rearch.payment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.payments.models.PaymentVerifyResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.lorvinor.customer.ui.BackPressListener;

import yoda.rearch.payment.vm.PaymentBrowserViewModel;
import yoda.utils.StringUtils;

public class PaymentBrowserFragment extends Fragment implements BackPressListener {

    /**
     * Codes passed here are 0, 1 and 105; for 105 the bundle is null.
     */
    public interface ResultListener {
        void onResult(int responseCode, Bundle res);
    }

    private String url;

    private String requestId;

    private HashMap params;

    private ProgressBar progressBar;

    private WebView webView;

    /**
     * Holds the last parsed verification reply so that onPaymentStatus can send it again; it stays
     * null until a reply arrives.
     */
    private Bundle resultBundle;
    private ViewStub errorStub;

    private ResultListener resultListener;

    private PaymentBrowserViewModel viewModel;

    private Observer connectivityObserver = (o1, o2) -> onConnectivityChanged(o1, o2);

    private TextView errorText;

    /**
     * Does nothing when no listener is set, so results are then dropped.
     */
    private void notifyListener(int resultCode, Bundle bundle) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, bundle);
        }
    }

    private void cancelRequest() {
        if (requestId != null) {
            com.lorvinor.payments.RequestManager.getInstance().cancelRequest(requestId);
        }
    }

    /**
     * Same parsing as the activity version: a "success" status in any case, with empty header or
     * text, gets the card_added strings and code 0, while other statuses pass their fields through
     * with code 1. A null parse sends nothing but still pops the back stack.
     */
    private void handleVerifyResult(String result) {
        PaymentVerifyResponse verifyResponse = new Gson().fromJson(result, 
                                                    PaymentVerifyResponse.class);

        if (verifyResponse != null) {
            resultBundle = new Bundle();

            if ("SUCCESS".equalsIgnoreCase(verifyResponse.status)) {
                resultBundle.putString("header", TextUtils.isEmpty(verifyResponse.header) 
                                                ? getString(R.string.card_added) : verifyResponse.header);

                resultBundle.putString("message", TextUtils.isEmpty(verifyResponse.text)
                       ? getString(R.string.card_added_dialog_text) : verifyResponse.text);
                cancelRequest();
                notifyListener(0, resultBundle);
            } else {
                resultBundle.putString("header", verifyResponse.header);
                resultBundle.putString("message", verifyResponse.text);

                notifyListener(1, resultBundle);
            }
        }

        // popBackStack is queued, so the fragment is removed after this callback returns.
        getFragmentManager().popBackStack();
    }

    private void onConnectivityChanged(Observable observable, Object o) {
        final boolean hasInternet = (boolean) o;
        if (!hasInternet) {
            showError(getString(R.string.no_internet_error));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press reports 105 with no data, then leaves the screen.
        notifyListener(105, null);
        getFragmentManager().popBackStack();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url", "");
            params = (HashMap) bundle.getSerializable("params");
            bundle.getString("provider", "");
            requestId = bundle.getString("request_id", "");
        }

        // The factory is used only when no PaymentBrowserViewModel is stored for this fragment
        // yet; an existing one is reused across configuration changes.
        viewModel = ViewModelProviders.of(this,
                new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        return (T) new PaymentBrowserViewModel();
                    }
                }).get(PaymentBrowserViewModel.class);
        // Statuses are delivered only while the fragment is at least started, and the observer is
        // removed when it is destroyed.
        viewModel.getStatus().observe(this, r -> onPaymentStatus(r));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        errorStub.setVisibility(View.GONE);
        try {
            // When the check on params fails, an empty body is posted.
            String postData = StringUtils.isNonEmpty(params)
                    ? buildQuery(params) : "";

            // The page reports the verification outcome through this bridge.
            FragmentVerifyCardBridge verifyCardBridge = new FragmentVerifyCardBridge();
            webView.addJavascriptInterface(verifyCardBridge, "verifyCardResult");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new FragmentPaymentWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());

            // When the URL check fails, nothing is loaded and no error is shown, because
            // onCreateView has already hidden the error view.
            if (StringUtils.isValid(url)) {
                webView.postUrl(url, postData.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException exception) {
            OLog.d(exception.getMessage());
        }
    }

    /**
     * The response contents are ignored; this sends whatever resultBundle holds with code 0, which
     * may be null if no verification reply came first.
     */
    private void onPaymentStatus(PaymentStatusResponse response) {
        notifyListener(0, resultBundle);
    }

    private void showError(String error) {
        errorText.setText(error);
        errorStub.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty value becomes "" before form encoding, where a space becomes "+" and "&"
     * becomes "%26".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        String out = value;
        if (TextUtils.isEmpty(out)) {
            out = "";
        }
        return URLEncoder.encode(out, "UTF-8");
    }

    /**
     * Pairs are joined with "&" in HashMap iteration order.
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (data.length() > 0) {
                    data.append("&");
                }
                try {
                    data.append(String.format("%s=%s", encodeParam(param.getKey()),
                            encodeParam(param.getValue())));
                } catch (UnsupportedEncodingException exception) {
                    OLog.d("UTF-8 encoding not supported" + exception.getMessage());
                }
            }
        }
        return data.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_browser, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarPayment);
        webView = (WebView) view.findViewById(R.id.webViewPayment);
        errorStub = view.findViewById(R.id.stub_sad_error);
        // The stub is inflated on each onCreateView, so errorText always belongs to the current
        // view tree.
        View errorView = errorStub.inflate();
        errorText = (TextView) errorView.findViewById(R.id.no_internet_error_text);

        // The URL is checked before connectivity, so a bad URL shows error_occured even when
        // offline.
        if (StringUtils.isValid(url) && url.startsWith("http")) {
            if (com.lorvinor.mqttola.utils.NetworkUtils.isConnected(getContext().getApplicationContext())) {
                loadPaymentPage();
            } else {
                showError(getString(R.string.no_internet_error));
            }
        } else {
            showError(getString(R.string.error_occured));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    private class FragmentPaymentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null && request.isForMainFrame()) {
                    showError(getString(R.string.error_occured));
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("back:selfServe")) {
                // Leaves without calling the listener, unlike a back press, which reports 105.
                getFragmentManager().popBackStack();
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showError(getString(R.string.error_occured));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // This overload does not check isForMainFrame, so a failed subresource also replaces
            // the page with the error view.
            showError(getString(R.string.error_occured));
        }
    }

    /**
     * String.valueOf turns a null URL into "null", which parses with no host and so never matches.
     * The host comparison is case-sensitive, and a port written out (for example :443) does not
     * match an omitted one, which getPort reports as -1.
     */
    private static boolean isSameOrigin(String pageUrl, String ownUrl) {
        Uri page = Uri.parse(String.valueOf(pageUrl)), own = Uri.parse(String.valueOf(ownUrl));
        return own.getHost() != null && own.getHost().equals(page.getHost())
                && own.getScheme().equals(page.getScheme()) && own.getPort() == page.getPort();
    }

    private class FragmentVerifyCardBridge {
        // Called on a web view thread: the page shown is read on the UI thread, and only the loaded page's origin
        // or its 3-D secure return page's (TermUrl) reports the outcome.
        @JavascriptInterface
        public void verifyCardHandler(String resultData) {
            webView.post(() -> {
                // url is the address requested at load time, and TermUrl is read from the posted
                // params; if neither matches, the result is dropped and the fragment stays open.
                if (isSameOrigin(webView.getUrl(), url)
                        || (params != null && isSameOrigin(webView.getUrl(), (String) params.get("TermUrl")))) {
                    handleVerifyResult(resultData);
                }
            });
        }
    }
}
