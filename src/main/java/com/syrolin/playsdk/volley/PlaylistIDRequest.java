/*
 * Builds a Volley GET request for the contents of one playlist and parses the reply into a
 * PlaylistResponse. The playlist id is substituted into the URL placeholder, and the headers match
 * those of the catalogue request. parseJson routes each ContentItem through
 * PlaylistItemDeserializer, which fills missing or null fields with 0 or an empty string.
 */
package com.syrolin.playsdk.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.PlaylistResponse;

import java.lang.reflect.Type;

public class PlaylistIDRequest extends BaseRequest<PlaylistResponse> {

    public PlaylistIDRequest(Response.Listener<PlaylistResponse> listener,
                             Response.ErrorListener errorListener,String id) {
        super(listener, errorListener);
        // The id text replaces [playlistId] as-is, e.g. id "p9" ends the URL with ?id=p9; a null
        // id makes replace throw NullPointerException.
        if (PlaySdk.getInstance().isStaging())
            setUrl("http://stg-proxy.example/labs/cortex/playlistContent?id=[playlistId]".replace("[playlistId]", id));
        else
            setUrl("https://apps.example/labs/cortex/playlistContent?id=[playlistId]".replace("[playlistId]", id));
        setMethod(Request.Method.GET);
        // authorization is added only when the SDK holds a token; crn is always taken from the
        // SDK.
        if (PlaySdk.getInstance() != null && PlaySdk.getInstance().getAuthToken() != null)
        setHeader("authorization", PlaySdk.getInstance().getAuthToken()); // Pass access token to set headers
        setHeader("content-type", " application/json");
        setHeader("crn", PlaySdk.getInstance().getCrn());
    }

    @Override
    protected PlaylistResponse parseJson(String response) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only ContentItem elements use the custom deserializer; the rest of PlaylistResponse uses
        // Gson's default mapping.
        gsonBuilder.registerTypeAdapter(ContentItem.class, new PlaylistItemDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, PlaylistResponse.class);
    }


    private class PlaylistItemDeserializer implements JsonDeserializer<ContentItem> {
        @Override
        public ContentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            JsonObject jsonObject = json.getAsJsonObject();

            // Numeric fields default to 0 and text fields to empty when missing or JSON null;
            // getAsInt also parses numeric strings, so "120" gives 120, while a non-numeric value
            // throws and fails the parse.
            int duration = (jsonObject.has("duration") && !jsonObject.get("duration").isJsonNull()) ? jsonObject.get("duration").getAsInt() : 0;
            int rank = (jsonObject.has("rank") && !jsonObject.get("rank").isJsonNull()) ? jsonObject.get("rank").getAsInt() : 0;
            int appId = (jsonObject.has("app_id") && !jsonObject.get("app_id").isJsonNull()) ? jsonObject.get("app_id").getAsInt() : 0;
            String id = (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) ? jsonObject.get("id").getAsString() : "";
            String name = (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) ? jsonObject.get("name").getAsString() : "";
            // The JSON key image is what ends up in the item's image via setImage below.
            String thumbnail = (jsonObject.has("image") && !jsonObject.get("image").isJsonNull()) ? jsonObject.get("image").getAsString() : "";

            ContentItem contentItem=new ContentItem();
            contentItem.setId(id);
            contentItem.setAppId(appId);
            contentItem.setImage(thumbnail);
            contentItem.setName(name);
            contentItem.setDuration(duration);
            contentItem.setRank(rank);

            return  contentItem;
        }
    }
}
