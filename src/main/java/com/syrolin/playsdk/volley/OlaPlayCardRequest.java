/*
 * Builds a Volley GET request for server-defined cards and turns the JSON reply into a
 * CardResponse. The constructor picks the staging or production URL from the PlaySdk singleton. It
 * then adds headers from the CardParam, and sets coordinate query parameters for each pickup, user
 * and drop value that is non-null. parseJson registers the inner CardDeserializer for PlayCard, so
 * Gson hands each top-level PlayCard object to it while reading CardResponse. The deserializer
 * maps the card's type string to a view type, tags the card with that type plus the running
 * counter in cardIndex, stamps it with the constructor's position, and copies each optional field
 * it finds.
 */
package com.syrolin.playsdk.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.analytics.Analytics;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.CardParam;
import com.syrolin.playsdk.models.CardResponse;
import com.syrolin.playsdk.models.ContentRating;
import com.syrolin.playsdk.models.Cta;
import com.syrolin.playsdk.models.FmConfig;
import com.syrolin.playsdk.models.LastPlayedData;
import com.syrolin.playsdk.models.LikedRadio;
import com.syrolin.playsdk.models.MediaCategories;
import com.syrolin.playsdk.models.MediaInformation;
import com.syrolin.playsdk.models.OlaPlayCardViewType;
import com.syrolin.playsdk.models.PartnerInfo;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.models.Screens;
import com.syrolin.playsdk.models.Track;
import com.syrolin.playsdk.models.WifiDetail;
import device.bluetooth.connection.state.BluetoothHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * CardRequest responsible for making the HTTP request to server to fetch the server based dynamic cards
 * populate them.
 */
public class OlaPlayCardRequest extends BaseRequest<CardResponse> {

    /**
     * Passed to every PlayCard the deserializer builds, so all cards parsed by one request share
     * the same position value.
     */
    private int position;
    /**
     * Starts at 0 and grows by one for each PlayCard the deserializer builds; nothing in this
     * class resets it, so tags stay distinct across one response's top-level cards.
     */
    private int cardIndex = 0;

    /**
     * position is kept for the parsed cards; cardParam supplies headers and coordinates, and each
     * header or query parameter is added only when its getter returns non-null.
     */
    public OlaPlayCardRequest(final int position,final CardParam cardParam,
                            Response.Listener<CardResponse> listener,
                            Response.ErrorListener errorListener) {
        super(listener, errorListener);
        // The staging flag is read once here, so changing it after construction does not move a
        // request that is already built.
        if (PlaySdk.getInstance().isStaging())
            setUrl("http://stg-proxy.example/api/v1/byodcards/");
        else
            setUrl("https://apps.example/api/v1/byodcards/");


        setMethod(Request.Method.GET);
        this.position = position;
        // Both values are computed up front and used only when the source is non-null; e.g. an
        // authorization of "a b c" becomes "b c", and a CRN of either "CRN42" or "42" becomes
        // "CRN42".
        String auth = cardParam.getAuthorization() != null ? formatAuthorization(cardParam.getAuthorization()) : null;
        String crn = cardParam.getCrn() != null ? "CRN" + stripCrnPrefix(cardParam.getCrn()) : null;
        if (cardParam.getAuthorization() != null)
            setHeader("authorization", auth);
        if (cardParam.getCrn() != null)
            setHeader("crn", crn);
        if (cardParam.getOs() != null)
            setHeader("os", cardParam.getOs());
        if (cardParam.getAppVersion() != null)
            setHeader("app-version", cardParam.getAppVersion());
        // Sent on every request: "2" when the SDK runs flow V2, "1" otherwise.
        setHeader("flow-version", PlaySdk.getInstance().isFlowV2() ? "2" : "1");
        // replaceQueryParam is called only for coordinates whose getter is non-null, so absent
        // pickup, user or drop values are not added to the URL here.
        if (cardParam.getPickupLat() != null)
            replaceQueryParam("pickup_lat", cardParam.getPickupLat());
        if (cardParam.getPickupLng() != null)
            replaceQueryParam("pickup_lng", cardParam.getPickupLng());
        if (cardParam.getUserLat() != null)
            replaceQueryParam("user_lat", cardParam.getUserLat());
        if (cardParam.getUserLng() != null)
            replaceQueryParam("user_lng", cardParam.getUserLng());
        if (cardParam.getDropLat() != null)
            replaceQueryParam("drop_lat", cardParam.getDropLat());
        if (cardParam.getDropLng() != null)
            replaceQueryParam("drop_lng", cardParam.getDropLng());
    }

    /**
     * Splits on single spaces and, with more than two tokens, keeps only the second and third
     * joined by one space, dropping the first and anything after the third; e.g. "a b c d" gives
     * "b c". With two or fewer tokens the input is returned unchanged.
     */
    private String formatAuthorization(String auth) {
        String[] tokens = auth.split(" ");

        if(tokens.length>2){
            return tokens[1]+" "+tokens[2];
        }

        return auth;
    }

    /**
     * Removes every occurrence of "CRN", not only a leading one; e.g. "CRN7" gives "7". The
     * pattern has no regex metacharacters, so replaceAll matches it literally.
     */
    private String stripCrnPrefix(String crn) {
        return crn.replaceAll("CRN", "");
    }

    /**
     * Logs the raw body, then builds a fresh Gson on each call with the card adapter, so each
     * PlayCard read as part of CardResponse goes through CardDeserializer while the rest uses
     * default mapping; parse errors from fromJson propagate to the caller.
     */
    @Override
    protected CardResponse parseJson(String response) throws Exception {
        Logger.log("Card Response", response);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(PlayCard.class, new CardDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, CardResponse.class);
    }

    /**
     * Non-static inner class so it can read position and advance cardIndex on the enclosing
     * request.
     */
    private class CardDeserializer implements JsonDeserializer<PlayCard>
    {

        @Override
        public PlayCard deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // Plain Gson without the card adapter, used for nested objects such as CTAs, partner
            // info, last-played data and wifi details.
            Gson gson = new Gson();
            JsonObject jsonObject = json.getAsJsonObject();

            // type is required: if the key is missing, get returns null and this call throws
            // NullPointerException, failing the whole parse.
            String cardType = jsonObject.get("type").getAsString();
            PlayCard card;
            // The tag is formed before the increment, so the first card gets suffix 0; e.g. a
            // media_card followed by a big_ad yields media_card0 and big_ad1.
            String cardIdTag = cardType + cardIndex;
            ++cardIndex;
            // Any type string not listed falls to UNKNOWN, and that card is still built and
            // returned.
            switch (cardType)
            {
                case "media_card":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.MEDIA);
                    // Each media or browsing card parsed sends a "loaded" analytics event whose
                    // value is the SDK's last-played count at parse time.
                    int mediaCount=PlaySdk.getInstance().getLastPlayedCount();
                    Analytics.sendEvent("last_played", "", "", String.valueOf(mediaCount), "", "", "loaded");
                    break;
                case "small_ad":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.AD_SMALL);
                    break;

                case "mediaBrowsingCard":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.PLAY_BROWSE_CARD);
                    int lastPlayedCount = PlaySdk.getInstance().getLastPlayedCount();
                    Analytics.sendEvent("browse_card", "", "", String.valueOf(lastPlayedCount), "", "", "loaded");
                    break;

                case "big_ad":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.AD_LARGE);
                    break;

                case "carousel_card":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.CAROUSEL);
                    break;

                case "onboarding_card":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.ON_BOARDING);
                    break;
                case "wifi_card":
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.FREE_WIFI);
                    break;
                case "bt_card":
                    // The Bluetooth card is shown only while Bluetooth is connected.
                    if (!BluetoothHelper.getInstance().isConnected()) {
                        // Connection state is read only at parse time; the view type is not
                        // updated if Bluetooth connects afterwards.
                        card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.UNKNOWN);
                    } else {
                        card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.BT_CARD);
                    }
                    break;
                default:
                    card = new PlayCard(cardIdTag, position, OlaPlayCardViewType.UNKNOWN);
                    break;
            }

            // The raw type string is stored even when the view type is UNKNOWN, so the server's
            // value stays visible on the card.
            card.setType(cardType);

            // Each field below is copied only when its key exists; for most of them a JSON null
            // makes getAsString throw, whereas description, title, last_played_information,
            // wifi_details and mediaInformation skip nulls explicitly.
            if (jsonObject.has("ad_img_url"))
            {
                String imageUrl = jsonObject.get("ad_img_url").getAsString();
                card.setAdImageUrl(imageUrl);
            }


            if (jsonObject.has("cta1"))
            {
                // getAsJsonObject throws if cta1 is present but not an object; the Cta itself is
                // filled by Gson's default reflection.
                Cta cta1 = gson.fromJson(jsonObject.getAsJsonObject("cta1"), Cta.class);
                card.setCta1(cta1);
            }
            if (jsonObject.has("cta2"))
            {
                Cta cta2 = gson.fromJson(jsonObject.getAsJsonObject("cta2"), Cta.class);
                card.setCta2(cta2);
            }

            if (jsonObject.has("description")) {
                JsonElement descriptionJson=jsonObject.get("description");
                if(!descriptionJson.isJsonNull()){
                    card.setDescription(descriptionJson.getAsString());
                }
            }


            if (jsonObject.has("brand_name")) {
                String brandName = jsonObject.get("brand_name").getAsString();
                card.setBrandName(brandName);
            }

            if (jsonObject.has("brand_logo_url")) {
                String brandLogoUrl = jsonObject.get("brand_logo_url").getAsString();
                card.setBrandLogoUrl(brandLogoUrl);
            }

            if (jsonObject.has("uuid")) {
                String uuid = jsonObject.get("uuid").getAsString();
                card.setUuid(uuid);
            }

            if (jsonObject.has("title")){
                JsonElement value=jsonObject.get("title");
                if(!value.isJsonNull()){
                    card.setTitle(value.getAsString());
                }
            }

            if (jsonObject.has("last_played_information")){
               JsonElement value=jsonObject.get("last_played_information");
               if(!value.isJsonNull()){
                   card.setLastPlayedInformation(gson.fromJson(value.getAsJsonObject(),LastPlayedData.class));
               }
            }



            if (jsonObject.has("footer_text")) {
                String footerText = jsonObject.get("footer_text").getAsString();
                card.setFooterText(footerText);
            }


            // getAsInt accepts a JSON number or a numeric string such as "3"; any other value
            // throws and fails the parse.
            if (jsonObject.has("campaign_rank")) {
                int campaignRank = jsonObject.get("campaign_rank").getAsInt();
                card.setCampaignRank(campaignRank);
            }

            if (jsonObject.has("footer_text")) {
                String footerText = jsonObject.get("footer_text").getAsString();
                card.setFooterText(footerText);
            }

            if (jsonObject.has("partner_info"))
            {
                PartnerInfo partnerInfo = gson.fromJson(jsonObject.getAsJsonObject("partner_info"), PartnerInfo.class);
                card.setPartnerInfo(partnerInfo);
            }

            if (jsonObject.has("screens"))
            {
                // The anonymous TypeToken subclass keeps the generic ArrayList<Screens> type at
                // runtime, so Gson builds Screens elements rather than generic maps.
                Type listType = new TypeToken<ArrayList<Screens>>(){}.getType();
                List<Screens> screens = new Gson().
                        fromJson(jsonObject.get("screens").getAsJsonArray(), listType);
                card.setScreens(screens);
            }

            if (jsonObject.has("cards"))
            {
                // Child cards are read with a new plain Gson, so they are mapped by default
                // reflection, not by this method, and they neither advance cardIndex nor receive a
                // tag, view type or position here.
                Type listType = new TypeToken<ArrayList<PlayCard>>(){}.getType();
                List<PlayCard> cards = new Gson().
                        fromJson(jsonObject.get("cards").getAsJsonArray(), listType);
                card.setCards(cards);
            }

            if (jsonObject.has("wifi_details")) {
                JsonElement wifiElement = jsonObject.get("wifi_details");
                if (!wifiElement.isJsonNull()) {
                    card.setWifiDetails(gson.fromJson(wifiElement.getAsJsonObject(), WifiDetail.class));
                }
            }

            // getAsString also accepts a numeric JSON value, giving e.g. "12" for 12; the same
            // holds for the other id fields below.
            if (jsonObject.has("campaign_id"))
            {
                String campaignId = jsonObject.get("campaign_id").getAsString();
                card.setCampaignId(campaignId);
            }

            if (jsonObject.has("advertiser_id"))
            {
                String advId = jsonObject.get("advertiser_id").getAsString();
                card.setAdvertiserId(advId);
            }

            if (jsonObject.has("parent_campaign_id"))
            {
                String parentCampId = jsonObject.get("parent_campaign_id").getAsString();
                card.setParentCampaignId(parentCampId);
            }

            // Must be a number or a numeric string; getAsInt throws otherwise.
            if (jsonObject.has("campaign_version"))
            {
                int campaignVersion = jsonObject.get("campaign_version").getAsInt();
                card.setCampaignVersion(campaignVersion);
            }

            if (jsonObject.has("ad_id"))
            {
                String adId = jsonObject.get("ad_id").getAsString();
                card.setAdId(adId);
            }

            if (jsonObject.has("card_id"))
            {
                String cardId = jsonObject.get("card_id").getAsString();
                card.setCardId(cardId);
            }

            if (jsonObject.has("right_footer"))
            {
                String rightFooter = jsonObject.get("right_footer").getAsString();
                card.setRightFooter(rightFooter);
            }

            // mediaInformation is rebuilt by hand into an FmConfig and a MediaCategories. When the
            // object is present but lacks fmConfig or categories_data, the card still gets a
            // MediaInformation holding empty lists and null default-label fields.
            if (jsonObject.has("mediaInformation"))
            {
                JsonElement mediaInfoElement=jsonObject.get("mediaInformation");
                if(!mediaInfoElement.isJsonNull()){
                    JsonObject mediaInfo =mediaInfoElement.getAsJsonObject();
                    List<Playlist> fmConfigList = new ArrayList<>();
                    MediaCategories mediaCategories = null;
                    MediaInformation mediaInformation = null;

                    String categoryDefaultLabelName = null;
                    String categoryDefaultLabelId = null;
                    List<Track> categoriesData = new ArrayList<>();

                    // Each fmConfig array element becomes one Playlist carrying its id, name and
                    // thumbnail, added in array order.
                    if (mediaInfo.has("fmConfig")){
                        final JsonArray array = mediaInfo.get("fmConfig").getAsJsonArray();
                        String id = null;
                        String name = null;
                        String thumbnail = null;
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject data = array.get(i).getAsJsonObject();
                            if (data.has("id"))
                                id = data.get("id").getAsString();
                            if (data.has("name"))
                                name = data.get("name").getAsString();
                            if (data.has("thumbnail"))
                                thumbnail = data.get("thumbnail").getAsString();

                            Playlist playlist = new Playlist();
                            playlist.setId(id);
                            playlist.setName(name);
                            playlist.setThumbnail(thumbnail);
                            fmConfigList.add(playlist);
                        }
                    }
                    // Built even when fmConfig was absent, in which case it wraps an empty list.
                    FmConfig fmConfig = new FmConfig(fmConfigList);
                    if (mediaInfo.has("categories_data")){
                        JsonObject home = mediaInfo.get("categories_data").getAsJsonObject();
                        // Only the Music entry under categories_data is read; any other category
                        // keys are ignored.
                        if(home.has("Music")) {
                            JsonObject music = home.get("Music").getAsJsonObject();
                            if(music.has("defaultLabel")){

                                JsonObject defaultLabel = music.get("defaultLabel").getAsJsonObject();
                                // Once defaultLabel exists, its name and id are required: a
                                // missing key makes get return null and the parse fails with
                                // NullPointerException.
                                categoryDefaultLabelName = defaultLabel.get("name").getAsString();
                                categoryDefaultLabelId = defaultLabel.get("id").getAsString();

                                // playlistData is read only when it is an array; otherwise
                                // categoriesData stays empty while the default label's name and id
                                // are still kept.
                                if (defaultLabel.has("playlistData") && defaultLabel.get("playlistData").isJsonArray()) {
                                    JsonArray playList_data = defaultLabel.get("playlistData").getAsJsonArray();
                                    String id = null;
                                    String name = null;
                                    String image = null;
                                    for (int i = 0; i < playList_data.size(); i++) {
                                        JsonObject data = playList_data.get(i).getAsJsonObject();
                                        if (data.has("id"))
                                            id = data.get("id").getAsString();
                                        if (data.has("name"))
                                            name = data.get("name").getAsString();
                                        if (data.has("image"))
                                            image = data.get("image").getAsString();

                                        Track track = new Track();
                                        track.setId(id);
                                        track.setName(name);
                                        track.setImage(image);
                                        categoriesData.add(track);
                                    }
                                }
                            }

                        }
                    }
                    // e.g. Music.defaultLabel {name "Top", id "5", playlistData with two items}
                    // yields a MediaCategories with two Tracks, label name "Top" and label id "5".
                    mediaCategories = new MediaCategories(categoriesData, categoryDefaultLabelName, categoryDefaultLabelId);
                    mediaInformation = new MediaInformation(fmConfig, mediaCategories);
                    card.setMediaInformation(mediaInformation);
                }
            }
            // When contentRating is present but not an array, the card gets an empty list and
            // nothing is passed to the SDK.
            if (jsonObject.has("contentRating")) {
                String id = null, appId = null, rating = null;
                List<ContentRating> contentRatings = new ArrayList<>();

                if (jsonObject.get("contentRating").isJsonArray()) {
                    JsonArray json = jsonObject.get("contentRating").getAsJsonArray();
                    if (!json.isJsonNull()) {
                        for (int i = 0; i < json.size(); i++) {
                            JsonObject data = json.get(i).getAsJsonObject();
                            if (data.has("id"))
                                id = data.get("id").getAsString();

                            if (data.has("app_id"))
                                appId = data.get("app_id").getAsString();

                            if (data.has("rating"))
                                rating = data.get("rating").getAsString();

                            // One ContentRating per array element, added in array order, and the
                            // list so far is handed to the SDK on each pass.
                            ContentRating contentRating = new ContentRating();

                            contentRating.setId(id);
                            contentRating.setAppId(appId);
                            contentRating.setRating(rating);

                            contentRatings.add(contentRating);

                            // keep the ratings in the SDK instance
                            PlaySdk.getInstance().saveContentRatings(contentRatings);
                        }
                    }
                }
                card.setContentRatings(contentRatings);
            }

            // Handled like contentRating, producing LikedRadio items that are passed to
            // savePlaylistRatings.
            if (jsonObject.has("playlistRating")) {
                String id = null, appId = null, rating = null;
                List<LikedRadio> likedRadios = new ArrayList<>();

                if (jsonObject.get("playlistRating").isJsonArray()) {
                    JsonArray json = jsonObject.get("playlistRating").getAsJsonArray();
                    if (!json.isJsonNull()) {
                        for (int i = 0; i < json.size(); i++) {
                            JsonObject data = json.get(i).getAsJsonObject();
                            if (data.has("id"))
                                id = data.get("id").getAsString();

                            if (data.has("app_id"))
                                appId = data.get("app_id").getAsString();

                            if (data.has("rating"))
                                rating = data.get("rating").getAsString();

                            LikedRadio likedRadio = new LikedRadio();

                            likedRadio.setId(id);
                            likedRadio.setAppId(appId);
                            likedRadio.setRating(rating);

                            likedRadios.add(likedRadio);

                            // keep the ratings in the SDK instance
                            PlaySdk.getInstance().savePlaylistRatings(likedRadios);
                        }
                    }
                }
                card.setPlaylistRatings(likedRadios);
            }

            // The remaining keys are copied as plain strings; a JSON null under any of them makes
            // getAsString throw.
            if (jsonObject.has("buttonOne"))
                card.setButtonOne(jsonObject.get("buttonOne").getAsString());

            if (jsonObject.has("buttonTwo"))
                card.setButtonTwo(jsonObject.get("buttonTwo").getAsString());

            if (jsonObject.has("preConnectedTC"))
                card.setPreConnectedTc(jsonObject.get("preConnectedTC").getAsString());

            if (jsonObject.has("postConnectedTC"))
                card.setPostConnectedTc(jsonObject.get("postConnectedTC").getAsString());

            if (jsonObject.has("preConnectedTCClickable"))
                card.setPreConnectedTcClickable(jsonObject.get("preConnectedTCClickable").getAsString());

            if (jsonObject.has("postConnectedTCClickable"))
                card.setPostConnectedTcClickable(jsonObject.get("postConnectedTCClickable").getAsString());

            if (jsonObject.has("preConnectedTcUrl"))
                card.setPreConnectedTcUrl(jsonObject.get("preConnectedTcUrl").getAsString());

            if (jsonObject.has("postConnectedTcUrl"))
                card.setPostConnectedTcUrl(jsonObject.get("postConnectedTcUrl").getAsString());

            // Keys absent from the JSON leave the PlayCard's own defaults in place.
            return card;
        }

    }
}
