/*
 * Builds a POST that reports a list of analytics events to a tracker endpoint chosen by the SDK's
 * staging flag, with the auth token, device id and user agent as headers. The constructor stores
 * the advertising id, the tracking flag and the serialized events as params, in that order.
 * getBody turns them into one JSON object. The events param must stay last, because getBody copies
 * every earlier param as a string and parses only the final one back into an array. Gson decodes
 * the reply into a TrackerResponse.
 */
package com.syrolin.playsdk.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.AnalyticsEvent;
import com.syrolin.playsdk.models.TrackerResponse;
import com.syrolin.playsdk.utils.DeviceInfo;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTrackerRequest extends BaseRequest<TrackerResponse> {

    public AnalyticsTrackerRequest(List<AnalyticsEvent> eventList,
                                   Response.Listener<TrackerResponse> listener,
                                   Response.ErrorListener errorListener) throws JSONException {
        super(listener, errorListener);

        if(PlaySdk.getInstance().isStaging()) {
            setUrl("http://stg-consumer-proxyapi.service-dev.example/api/v1/byodcards/tracker");
        } else {
            setUrl("https://apps.service.example/api/v1/byodcards/tracker");
        }
        // BaseRequest.getMethod returns this stored value, so the GET passed by the two-argument
        // constructor is replaced here.
        setMethod(Request.Method.POST);
        // A null token, device id or http.agent property removes that header instead of failing,
        // because setHeader treats a null value as removal.
        setHeader("authorization", PlaySdk.getInstance().getAuthToken());
        setHeader("device_id", DeviceInfo.getInstance().getDeviceId());
        setHeader("user-agent", System.getProperty("http.agent"));

        Gson gson = new Gson();
        // Gson renders the list as JSON text, which is parsed into a JSONArray; replaceParam later
        // stores it as text again through String.valueOf.
        JSONArray jsonObjEvents = new JSONArray(gson.toJson(eventList));
        // replaceParam drops a null value, so a missing advertising id leaves out the key rather
        // than sending a null field.
        replaceParam("advertising_id", DeviceInfo.getInstance().getAdvertisingId());
        // The boolean is stored as the text true or false, so it reaches the body as a JSON
        // string.
        replaceParam("limited_tracking_enabled", DeviceInfo.getInstance().isLimitedTrackingEnabled());

        // Added last on purpose: replaceParam appends, and getBody treats the final param as the
        // events array.
        replaceParam("events", jsonObjEvents);
    }

    @Override
    protected TrackerResponse parseJson(String jsonString) throws Exception {
        return new Gson().fromJson(jsonString, TrackerResponse.class);
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        if (params.isEmpty()) {
            return null;
        }
        JSONObject jsonLabel = new JSONObject();
        try {
            // Stops one short of the end: with params [advertising_id, limited_tracking_enabled,
            // events], indices 0 and 1 become string fields and index 2 is left for the array
            // step.
            for(int i=0;i< params.size()-1;i++)
                jsonLabel.put(params.get(i).getName(), params.get(i).getValue());
        } catch (JSONException e) {
            // A failed put ends the loop early, but the events array is still added and a body is
            // still returned.
            Logger.error("MediaPlayerApp", e.getMessage());
        }
        // The last param holds the events array as JSON text
        NameValuePair pair = params.get(params.size() - 1);
        try {
            // Parsing the stored text again makes events a nested JSON array, not a quoted string.
            jsonLabel.put(pair.getName(), new JSONArray(pair.getValue()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encoded with the platform default charset, not the UTF-8 fallback BaseRequest uses when
        // decoding replies.
        return jsonLabel.toString().getBytes(Charset.defaultCharset());
    }
}
