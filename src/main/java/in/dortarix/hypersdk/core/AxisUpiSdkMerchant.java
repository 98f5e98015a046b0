/*
 * Wraps an optional Axis UPI SDK so that commands from a webview can run on it and replies can
 * return to JavaScript. The constructor creates the SDK on the UI thread, but only when its class
 * is on the classpath. executeOnSdk parses the request, runs the command on the UI thread and
 * wraps the matching reply with request_id and command. reset destroys the SDK on the UI thread.
 * axisUpi and activity are shared state written on the UI thread, and every call posts to that
 * thread in order, so a command issued after construction runs after creation.
 */
package in.dortarix.hypersdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dortedex.axismerchantsdk.AxisUpi;
import com.dortedex.axismerchantsdk.interfaces.UpiSdkCallback;

import org.json.JSONObject;

public class AxisUpiSdkMerchant {
    private final String LOG_TAG = "AxisUpiSdkMerchant";
    private AxisUpi axisUpi;
    private Activity activity;
    private JBridge jBridge;

    /**
     * Unsolicited SDK responses reach this callback as a raw JSONObject in message.obj, while
     * executeOnSdk delivers a String.
     */
    AxisUpiSdkMerchant(Activity activity, JBridge jBridge, final Handler.Callback callback) {
        this.activity = activity;
        this.jBridge = jBridge;
        // The check is done by class name, so the app still runs when the SDK library is not
        // packaged.
        boolean available = PaymentUtils.isClassAvailable("com.dortedex.axismerchantsdk.AxisUpi");
        if (available) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           axisUpi = new AxisUpi(AxisUpiSdkMerchant.this.activity, new UpiSdkCallback() {
                                @Override
                                public void onResponseFromUpiSdk(JSONObject upiResponse, String command, String msgId) {
                                    Message message = Message.obtain();
                                    message.obj = upiResponse;
                                    callback.handleMessage(message);
                                }
                            });
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    void executeOnSdk(final String msgId, final String command, final String requestPayload, final Handler.Callback callback) {
        try {
            // A malformed requestPayload throws here and goes to the catch below. Only failures
            // raised before the runnable is posted are caught; errors inside the runnable happen
            // later on the UI thread.
            final JSONObject requestPayloadJson = new JSONObject(requestPayload);

            //Outer response being sent back to js
            final JSONObject newResponse = new JSONObject();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    axisUpi.executeOnUpiSdk(command, requestPayloadJson, msgId, activity, new UpiSdkCallback() {
                        @Override
                        public void onResponseFromUpiSdk(JSONObject response, String callbackCommand, String requestId) {

                            // Replies carrying another msgId are ignored. newResponse is shared by
                            // this callback, so a second matching reply overwrites the same
                            // fields.
                            if (msgId.equals(requestId)) {
                                try {
                                    newResponse.put("request_id", msgId);
                                    newResponse.put("command", callbackCommand);
                                    newResponse.put("response", response);
                                    Message sdkMessage = Message.obtain();
                                    sdkMessage.obj = newResponse.toString();
                                    callback.handleMessage(sdkMessage);

                                } catch (Exception e) { }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // The error envelope has the same shape as a success. For a payload of "abc", the
            // callback receives request_id and command with response
            // {"status":"FAILURE","errorCode":501,"errorDescription":<exception message>}.
            try {
                JSONObject response = new JSONObject();
                response.put("status", "FAILURE");
                response.put("errorCode", 501);
                response.put("errorDescription", e.getMessage());
                JSONObject newResponse = new JSONObject();
                newResponse.put("request_id", msgId);
                newResponse.put("command", command);
                newResponse.put("response", response);
                Message sdkMessage = Message.obtain();
                sdkMessage.obj = newResponse.toString();
                callback.handleMessage(sdkMessage);
            }catch (Exception ec){ }
        }
    }
    /**
     * Sends the string envelope to the named JavaScript callback through jBridge; returns false.
     */
    void executeOnSdk(final String msgId, final String command, final String requestPayload, final String callback) {
        executeOnSdk(msgId, command, requestPayload, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        jBridge.invokeCallbackInDUIWebview(callback, (String) msg.obj);
                        return false;
                    }});

    }

    /**
     * Runs on the UI thread so destruction comes after SDK calls that were already posted.
     * activity is cleared only when an SDK existed, so resetting without one keeps the activity
     * reference.
     */
    public void reset() {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(AxisUpiSdkMerchant.this.axisUpi != null){
                        AxisUpiSdkMerchant.this.axisUpi.destroySDK();
                        AxisUpiSdkMerchant.this.axisUpi = null;
                        AxisUpiSdkMerchant.this.activity = null;
                    }
                }
            });

        }
    }
}
