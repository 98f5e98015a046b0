package in.dortarix.hypersdk.ui;

import in.dortarix.hypersdk.data.DortarixResponseHandler;

import org.json.JSONObject;

/** Receives the payment SDK's events (initiate_result, process_result, hide_loader...). */
public abstract class HyperPaymentsCallbackAdapter {
    public abstract void onEvent(JSONObject data, DortarixResponseHandler handler);
}
