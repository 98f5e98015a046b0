/*
 * Sends a PUT whose JSON body carries one entry holding app id, content id and rating under either
 * contentRating or playlistRating, with the other key holding an empty array. The endpoint follows
 * the SDK's staging flag, and the SDK's crn and auth token go in headers. getBody rebuilds the
 * body from the four stored fields on each call. parseJson yields null, so a success listener
 * receives null.
 */
package com.syrolin.playsdk.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.util.Logger;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeContentRequest extends BaseRequest {

    private static final String TAG = LikeContentRequest.class.getSimpleName();

    private String ratingType;
    private String contentId;
    private String appId;
    private String rating;

    public LikeContentRequest(String rating,
                       String ratingType,
                       String contentId,
                       String appId,
                       Response.Listener listener,
                       Response.ErrorListener errorListener) {

        super(listener, errorListener);
        this.appId = appId;
        this.contentId = contentId;
        this.ratingType = ratingType;
        this.rating = rating;

        if(PlaySdk.getInstance().isStaging()) {
            setUrl("http://stg-consumer-proxyapi.service-dev.example/media/cortex/contentLikeByod");
        } else {
            setUrl("https://apps.service.example/media/cortex/contentLikeByod");
        }
        setMethod(Request.Method.PUT);
        // The token is sent only when both the token and crn are non-null.
        if (PlaySdk.getInstance() != null && PlaySdk.getInstance().getAuthToken() != null
                && PlaySdk.getInstance().getCrn() != null) {
            setHeader("authorization", PlaySdk.getInstance().getAuthToken());
        }
        // Set in every case; a null crn removes the header through setHeader.
        setHeader("crn", PlaySdk.getInstance().getCrn());

        JSONObject jsonObjRating = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjParams = new JSONObject();
        try {
            jsonObjRating.put("app_id", appId);
            jsonObjRating.put("id", contentId);
            jsonObjRating.put("rating", rating);
            jsonArray.put(jsonObjRating);

            JSONArray dummyArray = new JSONArray();
            jsonObjParams.put("contentRating", dummyArray);
            jsonObjParams.put("playlistRating", jsonArray);
            replaceParam("playlistRating", jsonObjParams);

        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * The reply body is not read, so Volley delivers null to the listener.
     */
    @Override
    protected Object parseJson(String jsonString) throws Exception {
        return null;
    }

    /**
     * ratingType must be non-null here, because equalsIgnoreCase is called on it.
     */
    @Override
    public byte[] getBody() {

        JSONObject jsonObjRating = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObjParams = new JSONObject();
        try {
            jsonObjRating.put("app_id", appId);
            jsonObjRating.put("id", contentId);
            jsonObjRating.put("rating", rating);
            jsonArray.put(jsonObjRating);

            // Case-insensitive: CONTENTRATING gives {contentRating:[{app_id,id,rating}],
            // playlistRating:[]}, and any other value swaps which key holds the entry.
            if(ratingType.equalsIgnoreCase("contentRating")) {
                jsonObjParams.put("contentRating", jsonArray);
                JSONArray dummyArray = new JSONArray();
                jsonObjParams.put("playlistRating", dummyArray);
            } else {

                JSONArray dummyArray = new JSONArray();
                jsonObjParams.put("contentRating", dummyArray);
                jsonObjParams.put("playlistRating", jsonArray);
            }

        } catch (JSONException e) {
            // A JSON failure is logged, and whatever had been put so far is still sent.
            Logger.error(TAG, e.getMessage());
        }
        return jsonObjParams.toString().getBytes(Charset.defaultCharset());
    }

    /**
     * Every pair of these requests compares as equal.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
