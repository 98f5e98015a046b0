/*
 * Sends a POST to a notify endpoint chosen by the SDK's staging flag, with optional auth,
 * app-version and OS headers. The constructor records crn, the ids, a fixed publisher name and the
 * uuid as params. getBody writes each param as a string field of one JSON object. Gson decodes the
 * reply into a ConnectResponse.
 */
package com.syrolin.playsdk.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.ConnectResponse;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class OlaConnectRequest extends BaseRequest<ConnectResponse> {

    public OlaConnectRequest(String cardId,
                             String advertiserId,
                             String ctaId,
                             String uuid,
                             String parentCampaignId,
                             Response.Listener<ConnectResponse> listener,
                             Response.ErrorListener errorListener) throws JSONException {

        super(listener, errorListener);
        if(PlaySdk.getInstance().isStaging()) {
            setUrl("http://stg-consumer-proxyapi.service-dev.example/api/v1/byod/notify");
        } else {
            setUrl("https://apps.service.example/api/v1/byod/notify");
        }
        setMethod(Request.Method.POST);
        // Each optional header is set only when the SDK supplies a value.
        if (PlaySdk.getInstance() != null) {
            if (PlaySdk.getInstance().getAuthToken() != null)
                setHeader("authorization", PlaySdk.getInstance().getAuthToken());
        }
        if(PlaySdk.getInstance() != null) {
            if(PlaySdk.getInstance().getAppVersion() != null) {
                setHeader("app-version", PlaySdk.getInstance().getAppVersion());
            }
        }
        if(PlaySdk.getInstance() != null) {
            if(PlaySdk.getInstance().getOs() != null) {
                setHeader("os", PlaySdk.getInstance().getOs());
            }
        }

        // crn is left out of the body when it is absent.
        if(PlaySdk.getInstance().getCrn() != null)
            replaceParam("crn", PlaySdk.getInstance().getCrn());

        // replaceParam skips nulls, so a null id is left out of the JSON rather than sent as null.
        replaceParam("cta_id", ctaId);
        replaceParam("parent_campaign_id", parentCampaignId);
        replaceParam("card_id", cardId);
        replaceParam("advertiser_id", advertiserId);
        // Constant and always added, so params is never empty once the constructor finishes.
        replaceParam("publisher_name", "byod");
        replaceParam("uuid", uuid);
    }

    @Override
    protected ConnectResponse parseJson(String jsonString) throws Exception {
        return new Gson().fromJson(jsonString, ConnectResponse.class);
    }

    @Override
    public byte[] getBody() {
        if (params.isEmpty()) {
            return null;
        }
        JSONObject jsonLabel = new JSONObject();
        try {
            // Unlike the tracker request, this copies every param, each as a JSON string: cta_id x
            // and uuid u give fields "cta_id":"x" and "uuid":"u".
            for(int i=0;i< params.size();i++)
                jsonLabel.put(params.get(i).getName(), params.get(i).getValue());
        } catch (JSONException e) {
            // A failed put stops the loop, and the fields already added are still sent.
            Logger.error("MediaPlayerApp", e.getMessage());
        }
        // Encoded in the platform default charset.
        return jsonLabel.toString().getBytes(Charset.defaultCharset());
    }

}
