/*
 * Hosts one WebView with JavaScript and DOM storage turned on. On first creation it loads the page
 * chosen from the arguments, and after recreation it restores the saved history. An activity that
 * implements BottomViewListener is kept from attach to detach and told on each resume whether to
 * show its bottom navigation. Native code settles page promises through resolvePromiseFromWeb, and
 * back presses are routed through handleBackPress.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A wallet web page shown inside the host, such as the insurance and personal-loan bottom tabs.
 * Arguments: "url" (else the wallet web base url followed by "type"), "access_token" (sent as a
 * request header), and "from_navigation_bar" (keeps the host's bottom navigation shown).
 */
public class WebFragment extends Fragment {

    public static final String TAG = "WebFragment";

    /**
     * Implemented by a host that shows a bottom navigation bar.
     */
    public interface BottomViewListener {
        void setBottomNavVisibility(boolean isBottomNavEnabled, View containerView);

        void navigateTo(String url, Bundle bundle);
    }

    private WebView webView;
    private BottomViewListener bottomViewListener;
    private boolean fromNavigationBar;

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Settles the page's promise promiseId with the status and extra JSON. Does nothing once the
     * page is gone.
     */
    public static void resolvePromiseFromWeb(WebFragment fragment, String promiseId, String statusJson, String extraJson) {
        if (fragment == null || fragment.webView == null || !fragment.isAdded()) {
            return;
        }
        // Only the promise id is quoted as a JavaScript string, while statusJson and extraJson are
        // inserted unchanged and must already be valid script values. For example, id p1 with
        // {"ok":true} and null gives window.resolvePromise("p1",{"ok":true},null).
        final String script = "window.resolvePromise(" + JSONObject.quote(promiseId) + "," + statusJson + "," + extraJson + ")";
        // The script runs from the WebView's message queue, and the view is checked again because
        // onDestroyView may null it before the runnable runs.
        fragment.webView.post(() -> {
            if (fragment.webView != null) {
                fragment.webView.evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement the interface leaves the listener null, so onResume
        // skips the navigation call.
        if (context instanceof BottomViewListener) {
            bottomViewListener = (BottomViewListener) context;
        }
    }

    @Override
    public void onDetach() {
        bottomViewListener = null;
        super.onDetach();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so each key falls back to its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        fromNavigationBar = args.getBoolean("from_navigation_bar", false);
        String url = args.getString("url");
        if (TextUtils.isEmpty(url)) {
            String type = args.getString("type");
            // With no url, type is added as a path segment. For example, type insurance gives the
            // base web url plus /insurance, and an empty type leaves the base url unchanged.
            url = OlaClient.getInstance(requireContext()).getBaseWebUrl() + (TextUtils.isEmpty(type) ? "" : "/" + type);
        }
        Map<String, String> headers = new HashMap<>();
        String accessToken = args.getString("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("access_token", accessToken);
        }
        // After recreation the saved history is restored instead of loading again, so the
        // access_token header goes only with the first load.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this fragment applies its bottom navigation
        // setting again.
        if (bottomViewListener != null) {
            bottomViewListener.setBottomNavVisibility(fromNavigationBar, getView());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the destroyed WebView lets resolvePromiseFromWeb and handleBackPress see that
        // the page is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Back goes through the page history first; at its start the fragment is popped, and a root
     * page sends the app to the background.
     */
    public void handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().moveTaskToBack(true);
        }
    }
}
