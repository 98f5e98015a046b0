package yoda.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Sends replies from native code to the page loaded in a web view: the page's function named
 * by {@code jsFunction} is called with the action and its data.
 */
public class JsBridge {

    protected JsBridge() {
    }

    public static void invokeJsCallback(WebView webView, String action, String jsFunction, String data) {
        if (webView == null || jsFunction == null) {
            return;
        }
        String script = "javascript:" + jsFunction + "(" + JSONObject.quote(action) + ","
                + JSONObject.quote(data) + ")";
        Runnable call = () -> webView.evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    public static void sendToWeb(WebView webView, String action, String jsFunction, String data) {
        invokeJsCallback(webView, action, jsFunction, data);
    }
}
