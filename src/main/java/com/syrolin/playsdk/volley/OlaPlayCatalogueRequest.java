/*
 * Builds a Volley GET request for a catalogue of playlists and parses the reply into a
 * CatalogueResponse. The constructor picks the staging or production URL from the PlaySdk
 * singleton and sets authorization, content-type and crn headers. parseJson registers
 * CatalogueItemDeserializer, so each Playlist inside the response is built by hand from five
 * string fields.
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
import com.syrolin.playsdk.models.CatalogueResponse;
import com.syrolin.playsdk.models.Playlist;

import java.lang.reflect.Type;

public class OlaPlayCatalogueRequest extends BaseRequest<CatalogueResponse> {

    public OlaPlayCatalogueRequest(Response.Listener<CatalogueResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(listener, errorListener);
        if (PlaySdk.getInstance().isStaging())
            setUrl("http://stg-proxy.example/labs/cortex/preTripCatalog");
        else
            setUrl("https://apps.example/labs/cortex/preTripCatalog");
        setMethod(Request.Method.GET);
        // authorization is added only when the SDK holds a token, while crn is set on every
        // request from the SDK.
        if (PlaySdk.getInstance() != null && PlaySdk.getInstance().getAuthToken() != null)
            setHeader("authorization", PlaySdk.getInstance().getAuthToken()); // Pass access token to set headers
        setHeader("content-type", " application/json");
        setHeader("crn", PlaySdk.getInstance().getCrn());
    }

    @Override
    protected CatalogueResponse parseJson(String response) throws Exception {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only Playlist elements go through the custom deserializer; the rest of CatalogueResponse
        // uses Gson's default mapping.
        gsonBuilder.registerTypeAdapter(Playlist.class, new CatalogueItemDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, CatalogueResponse.class);
    }

    private class CatalogueItemDeserializer implements JsonDeserializer<Playlist> {
        @Override
        public Playlist deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            JsonObject jsonObject = json.getAsJsonObject();

            // Each field falls back to an empty string when its key is missing or JSON null, so no
            // field is set to null here; e.g. {"id": 3} gives id "3" and the other four empty. A
            // value that is an object or array makes getAsString throw.
            String frequency = (jsonObject.has("frequency") && !jsonObject.get("frequency").isJsonNull()) ? jsonObject.get("frequency").getAsString() : "";
            String language = (jsonObject.has("language") && !jsonObject.get("language").isJsonNull()) ? jsonObject.get("language").getAsString() : "";
            String id = (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) ? jsonObject.get("id").getAsString() : "";
            String name = (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) ? jsonObject.get("name").getAsString() : "";
            String thumbnail = (jsonObject.has("thumbnail") && !jsonObject.get("thumbnail").isJsonNull()) ? jsonObject.get("thumbnail").getAsString() : "";

            Playlist playlist=new Playlist();
            playlist.setFrequency(frequency);
            playlist.setId(id);
            playlist.setName(name);
            playlist.setThumbnail(thumbnail);
            playlist.setLanguage(language);
            return playlist;
        }
    }
}
