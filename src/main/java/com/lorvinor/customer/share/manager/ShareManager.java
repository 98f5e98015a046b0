package com.lorvinor.customer.share.manager;

import android.content.Context;

import com.android.volley.Request;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.customer.model.AddEditFavouriteResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.FavouritePromptResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RideSummaryResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.share.models.AddUserResponse;
import com.lorvinor.customer.share.models.GroupTypesResponse;
import com.lorvinor.customer.share.models.ResendEmailResponse;
import com.lorvinor.customer.share.models.SharePassResponse;
import com.lorvinor.customer.share.models.ShareCancelResponse;
import com.lorvinor.customer.share.models.ShareRatingResponse;
import com.lorvinor.customer.share.models.ShareTrackRideResponse;
import com.lorvinor.customer.share.network.ShareService;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share ride requests of the older share screens: the user's share passes
 * (SharePassResponse), the share groups (GroupTypesResponse), joining one, by official e-mail or
 * not, a share ride's summary and rating (RideSummaryResponse, ShareRatingResponse), asking for a new group's
 * domain and mailing the verification link again (AddUserResponse, ResendEmailResponse); requests
 * are cancelled by tag. The paths sit beside the share pass requests of
 * sharepass.data.BookingRepository (v3/share_pass/) and the share requests of ShareService
 * (v3/share/).
 */
public class ShareManager {

    private static final String PASS_BASE = BuildConfiguration.apiBaseUrl + "v3/share_pass/";
    private static final String SHARE_BASE = BuildConfiguration.apiBaseUrl + "v3/share/";

    private final Context context;

    public ShareManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The user's share passes, with the texts shown when there are none. */
    public void fetchSharePasses(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, PASS_BASE + "passes", new HashMap<String, String>(),
                SharePassResponse.class, callbackRef, tag);
    }

    /** The signed-in user (city, login e-mail) the share requests are made for. */
    public UserProfile getUserInfo() {
        return AppComponent.getInstance(context).getUserInfo();
    }

    /**
     * Joins the share group of the given type and category (a company or college) through the
     * user's official e-mail; the group mails a verification link to it.
     */
    public void registerShareEmailId(WeakReference<ResultCallback> callbackRef, String email, String groupType,
                                     String categoryName, String categoryLabel, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("group_type", groupType);
        params.put("category", categoryName);
        params.put("category_label", categoryLabel);
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "group/register", params,
                AddUserResponse.class, callbackRef, tag);
    }

    /** Asks for a new share group for an e-mail domain the service does not know, at the location given. */
    public void createDomain(WeakReference<ResultCallback> callbackRef, String email, String location, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("location", location);
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "group/domain", params,
                AddUserResponse.class, callbackRef, tag);
    }

    /** The share groups the user can join, by group type. */
    public void getAllGroupTypes(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, SHARE_BASE + "group/types", new HashMap<String, String>(),
                GroupTypesResponse.class, callbackRef, tag);
    }

    /** Joins a share group of the given type (OPEN: anyone) that needs no official e-mail. */
    public void addUserToGroup(WeakReference<ResultCallback> callbackRef, String registerBy, String groupType,
                               String categoryName, String categoryLabel, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("register_by", registerBy);
        params.put("group_type", groupType);
        params.put("category", categoryName);
        params.put("category_label", categoryLabel);
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "group/join", params,
                AddUserResponse.class, callbackRef, tag);
    }

    /** The summary of a finished share ride (fare, payment, driver), answered like the city ride's. */
    public void fetchRideSummary(WeakReference<ResultCallback> callbackRef, String bookingId, String category, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("category", category);
        CallbackRequests.send(context, Request.Method.GET, SHARE_BASE + "ride/summary", params,
                RideSummaryResponse.class, callbackRef, tag);
    }

    /** Rates a share ride, with the comment and the reasons ticked for a low rating. */
    public void submitRating(WeakReference<ResultCallback> callbackRef, String bookingId, String rating, String comment,
                             ArrayList<String> reasons, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("rating", rating);
        params.put("comment", comment);
        params.put("reasons", reasons != null ? android.text.TextUtils.join(",", reasons) : null);
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "ride/rate", params,
                ShareRatingResponse.class, callbackRef, tag);
    }

    /** Mails the verification link of the user's share group again. */
    public void resendEmailForShare(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "group/resend_email",
                new HashMap<String, String>(), ResendEmailResponse.class, callbackRef, tag);
    }

    /** The share ride's state as its track ride screen shows it; a share pass user's first poll says so. */
    public void fetchTrackRide(WeakReference<ResultCallback> callbackRef, String bookingId, boolean isSharePassUser, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("share_pass_user", String.valueOf(isSharePassUser));
        CallbackRequests.send(context, Request.Method.GET, SHARE_BASE + "ride/track", params,
                ShareTrackRideResponse.class, callbackRef, tag);
    }

    /** Cancels the share ride for the reason the rider chose. */
    public void cancelRide(WeakReference<ResultCallback> callbackRef, String bookingId, String reason, String tag) {
        new ShareService(context).cancelBooking(callbackRef, bookingId, false, reason, tag);
    }

    /** Acknowledges the driver's cancellation; confirmed when the rider ticked the confirmation (CRC). */
    public void confirmDriverCancellation(WeakReference<ResultCallback> callbackRef, String bookingId, boolean confirmed,
                                          String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("confirmed", String.valueOf(confirmed));
        CallbackRequests.send(context, Request.Method.POST, SHARE_BASE + "booking/driver_cancel_ack", params,
                ShareCancelResponse.class, callbackRef, tag);
    }

    /** Whether to offer saving the place at this position as a favourite, and how. */
    public void fetchFavouritePrompt(WeakReference<ResultCallback> callbackRef, String lat, String lng, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        CallbackRequests.send(context, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/favourites/prompt",
                params, FavouritePromptResponse.class, callbackRef, tag);
    }

    /** Saves a favourite place, given as the JSON of a Favourite. */
    public void addFavourite(WeakReference<ResultCallback> callbackRef, String favouriteJson, String tag) {
        Map<String, String> params = new Gson().fromJson(favouriteJson, new TypeToken<Map<String, String>>() {
        }.getType());
        CallbackRequests.send(context, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v4/favourites/create",
                params, AddEditFavouriteResponse.class, callbackRef, tag);
    }

    public ImageLoader getImageLoader() {
        return AppComponent.getInstance(context).getImageLoader();
    }

    /** The app config the share screens read: polling intervals, cancel reasons. */
    public CustomerSession getShareConfig() {
        return AppComponent.getInstance(context).getAppConfig();
    }

    /** A company rider whose company has ride reasons gives one for the share ride too. */
    public boolean isRideReasons() {
        List<String> reasons = getUserInfo().getCorpRideReasons();
        return reasons != null && !reasons.isEmpty();
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
