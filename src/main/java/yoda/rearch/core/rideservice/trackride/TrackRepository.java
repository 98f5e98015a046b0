/*
 * Wraps the ride-tracking and waypoint HTTP services for the track-ride screen. Each public call
 * builds a request, enqueues it and returns a LiveData that first holds a loading Resource and
 * later a success or failure Resource from the callback. bookingId and tenant come in through
 * their setters and are added to the query of the two track calls, so they must be set before
 * those calls to take effect. Voice-note and pickup-note calls also log request and result events
 * through RideNoteAnalytics.
 */
package yoda.rearch.core.rideservice.trackride;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.UpdateDropLocationResponse;
import com.lorvinor.customer.utils.FileBytesReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.api.RideTrackingService;
import yoda.rearch.models.track.PickupNotesRequest;
import yoda.rearch.models.track.PickupNotesResponse;
import yoda.rearch.models.track.RePricingRequest;
import yoda.rearch.models.track.RePricingResponse;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.track.UploadFileModel;
import yoda.rearch.models.track.VoiceNoteResponse;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.WayPointsApi;
import yoda.waypoints.model.UpdateWayPointsRequest;

public class TrackRepository {

    /**
     * Service for ride tracking, notes, cancel, repricing and the waypoint update used by
     * updateDropLocation.
     */
    private final RideTrackingService rideApi;
    /**
     * Separate waypoint service, used only by updateDrop.
     */
    private final WayPointsApi waypointsApi;
    /**
     * Holds the most recent request started by fetchTrack; no other method here assigns it.
     */
    NetworkRequest<TrackResponseModel, HttpsErrorCodes> trackCall;
    /**
     * Optional values copied into track queries when non-empty; a null or empty value leaves the
     * caller's parameters untouched.
     */
    private String bookingId;
    private String tenant;

    public TrackRepository() {
        // Both services are created once here and reused by every call on this instance.
        this.rideApi = BookingRepository.getInstance().createService(RideTrackingService.class);
        this.waypointsApi = BookingRepository.getInstance().createService(WayPointsApi.class);
    }

    /**
     * Sends a delete-document request with the given query and logs its outcome as a voice-note
     * delete; the caller gets no result back, and on failure only the error message is logged.
     */
    public void uploadVoice(Map<String, String> queryParams, String callName) {
        NetworkRequest<BasicResponse, HttpsErrorCodes> call = rideApi.deleteDocument(queryParams, callName);
        RideNoteAnalytics.logVoiceNoteDeleteRequest();
        call.enqueue("VOICE_UPLOAD", new ResponseCallback<BasicResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                // error.getMessage() is logged as it is and may be null.
                RideNoteAnalytics.logVoiceNoteDeleteResult("failure", error.getMessage());
            }

            @Override
            public void onSuccess(BasicResponse response) {
                RideNoteAnalytics.logVoiceNoteDeleteResult("success", null);
            }
        });
    }

    /**
     * Reads the audio file into memory, wraps the bytes in an UploadFileModel serialised to JSON
     * by Gson, and sends it through putUrl to the signed URL; the success Resource carries the
     * response body string.
     */
    public LiveData<Resource<String, HttpsErrorCodes>> uploadVoiceFile(String signedUrl, String audioFilePath, String callName) {
        MutableLiveData<Resource<String, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        final File file = new File(audioFilePath);
        // A missing file fails at once with an empty HttpsErrorCodes and no request is sent;
        // because setValue has already replaced loading synchronously, an observer that attaches
        // later sees only the failure.
        if (!file.exists()) {
            liveData.setValue(Resource.failure(new HttpsErrorCodes()));
            return liveData;
        }
        byte[] fileBytes;
        try {
            // java.nio.file is only available from API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                fileBytes = Files.readAllBytes(Paths.get(audioFilePath));
            else
                fileBytes = FileBytesReader.readFileBytes(audioFilePath);
        } catch (IOException e) {
            // A read error arrives as a failure Resource, and no request is made.
            liveData.setValue(Resource.failure(new HttpsErrorCodes()));
            return liveData;
        }

        UploadFileModel uploadFileModel = new UploadFileModel(fileBytes);
        String jsonBody = new Gson().toJson(uploadFileModel);
        // The body is declared as application/json because the bytes travel inside the Gson JSON
        // rather than as raw audio.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody);
        NetworkRequest<String, HttpsErrorCodes> call = rideApi.putUrl(signedUrl, body);
        RideNoteAnalytics.logVoiceNoteUploadRequest();
        call.enqueue("VOICE_UPLOAD", new ResponseCallback<String, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                error.printStackTrace();
                RideNoteAnalytics.logVoiceNoteUploadResult("failure", error.getMessage());
                // Failure hands on the error codes from the callback, not the empty ones used for
                // local file errors.
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(String response) {
                RideNoteAnalytics.logVoiceNoteUploadResult("success", null);
                liveData.setValue(Resource.success(response));
            }
        });
        // The returned LiveData still holds loading here; the callback later replaces it with
        // success or failure.
        return liveData;
    }

    /**
     * Fetches a voice-note download response for the given query and passes on the whole
     * VoiceNoteResponse, unlike fetchUploadUrl, which keeps only the link.
     */
    public LiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>>downloadVoice(Map<String, String> queryParams, String callName){
        MutableLiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>> liveData = new MutableLiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>>();
        liveData.setValue(Resource.loading());
        RideNoteAnalytics.logVoiceNoteDownloadRequest();
        NetworkRequest<VoiceNoteResponse, HttpsErrorCodes> call = rideApi.downloadLink(queryParams, callName);
        call.enqueue("VOICE_DOWNLOAD", new ResponseCallback<VoiceNoteResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                RideNoteAnalytics.logVoiceNoteDownloadResult("failure", error.getMessage());
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(VoiceNoteResponse response) {
                RideNoteAnalytics.logVoiceNoteDownloadResult("success", null);
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * Asks for a voice-note upload link through the same uploadLink endpoint as fetchUploadUrl,
     * but returns the full response and logs analytics.
     */
    public LiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>>uploadVoiceMeta(Map<String, String> queryParams, String callName){
        MutableLiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        RideNoteAnalytics.logVoiceNoteUploadLinkRequest();
        NetworkRequest<VoiceNoteResponse, HttpsErrorCodes> call = rideApi.uploadLink(queryParams, callName);
        call.enqueue("VOICE_UPLOAD", new ResponseCallback<VoiceNoteResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                RideNoteAnalytics.logVoiceNoteUploadLinkResult("failure", error.getMessage());
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(VoiceNoteResponse response) {
                RideNoteAnalytics.logVoiceNoteUploadLinkResult("success", null);
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * Requests the upload link of an in-trip document and hands on the link alone.
     */
    public LiveData<Resource> fetchUploadUrl(String documentId, String documentType, String callName) {
        MutableLiveData<Resource> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        // Builds a fresh query map, so documentId "d1" and documentType "audio" give
        // document_id=d1 and document_type=audio and nothing else.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("document_id", documentId);
        queryParams.put("document_type", documentType);
        NetworkRequest<VoiceNoteResponse, HttpsErrorCodes> call = rideApi.uploadLink(queryParams, callName);
        call.enqueue("UPLOAD_URL", new ResponseCallback<VoiceNoteResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                // No analytics are logged for this lookup, unlike in uploadVoiceMeta.
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(VoiceNoteResponse response) {
                // A null response gives a success Resource with a null link rather than a failure,
                // so observers must check the value.
                liveData.setValue(Resource.success(response != null ? response.getLink() : null));
            }
        });
        return liveData;
    }

    /**
     * Returns whatever was last passed to setBookingId, or null if it was never set.
     */
    public String getBookingId() {return bookingId;}

    /**
     * Same flow as fetchTrack, but through the trackPip endpoint, and the request is not kept in
     * trackCall.
     */
    public LiveData<Resource<TrackResponseModel, HttpsErrorCodes>> fetchPipTrack(@NonNull Map<String, String> queryParams, String callName) {
        // Writes into the caller's map, so the same map reused for another call still holds
        // booking_id and tenant; a booking_id already in the map is overwritten when one is set
        // here.
        if (ObjectsUtils.isNotEmpty(this.bookingId)) queryParams.put("booking_id", this.bookingId);
        if (ObjectsUtils.isNotEmpty(this.tenant)) queryParams.put("tenant", this.tenant);
        MutableLiveData<Resource<TrackResponseModel, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        NetworkRequest<TrackResponseModel, HttpsErrorCodes> call = rideApi.trackPip(queryParams, callName);
        // Loading is set after the request is built but before it is enqueued, so observers see it
        // first.
        liveData.setValue(Resource.loading());
        call.enqueue("TRACK_PIP_CALL", new ResponseCallback<TrackResponseModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                if (error instanceof HttpException && errorCodes != null)
                    errorCodes.httpStatusCode = ((HttpException) error).code();
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(TrackResponseModel response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    public LiveData<Resource<TrackResponseModel, HttpsErrorCodes>> fetchTrack(@NonNull Map<String, String> queryParams, String callName) {
        if (ObjectsUtils.isNotEmpty(this.bookingId)) queryParams.put("booking_id", this.bookingId);
        if (ObjectsUtils.isNotEmpty(this.tenant)) queryParams.put("tenant", this.tenant);
        MutableLiveData<Resource<TrackResponseModel, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        // Replaces any earlier request in trackCall before the new one is enqueued.
        this.trackCall = rideApi.track(queryParams, callName);
        liveData.setValue(Resource.loading());
        trackCall.enqueue("TRACK_CALL", new ResponseCallback<TrackResponseModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                if (error instanceof HttpException && errorCodes != null)
                    errorCodes.httpStatusCode = ((HttpException) error).code();
                // errorCodes may be null here, in which case the failure Resource carries null.
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(TrackResponseModel response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    public LiveData<Resource<PickupNotesResponse, HttpsErrorCodes>> updatePickupNote(PickupNotesRequest pickupNotesRequest, String callName) {
        MutableLiveData<Resource<PickupNotesResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        RideNoteAnalytics.logPickupNoteRequest();
        // The request object is sent as given; analytics logs the request before enqueueing and
        // the outcome in each callback.
        NetworkRequest<PickupNotesResponse,HttpsErrorCodes> call = rideApi.addPickupNotes(pickupNotesRequest, callName);
        call.enqueue("UPDATE_PICKUP_NOTE", new ResponseCallback<PickupNotesResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                RideNoteAnalytics.logPickupNoteResult("failure", error.getMessage());
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(PickupNotesResponse response) {
                RideNoteAnalytics.logPickupNoteResult("success", null);
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * Passes the query to the pre-cancel endpoint unchanged; bookingId and tenant from this
     * repository are not added here.
     */
    public LiveData<Resource<PreCancelResponse, HttpsErrorCodes>> preCancelRide(@NonNull Map<String, String> queryParams, String callName) {
        MutableLiveData<Resource<PreCancelResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        // The call is chained, so this class keeps no reference to the request.
        rideApi.preCancel(queryParams, callName).enqueue("PRE_CANCEL_RIDE", new ResponseCallback<PreCancelResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(PreCancelResponse response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * The bookingId argument is used for this call only and does not touch the stored bookingId
     * field.
     */
    public LiveData<Resource<RePricingResponse, HttpsErrorCodes>> repriceRide(@NonNull RePricingRequest repricingRequest, String bookingId) {
        MutableLiveData<Resource<RePricingResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        rideApi.repricing(repricingRequest, bookingId).enqueue("RE-PRICING", new ResponseCallback<RePricingResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(RePricingResponse response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * Takes effect on the next fetchTrack or fetchPipTrack; a null or empty value stops booking_id
     * from being added.
     */
    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Like setBookingId, this affects only track calls started afterwards.
     */
    public void setTenant(String tenant) {this.tenant = tenant;}

    /**
     * Sends the waypoint update through the separate WayPointsApi, without a call name.
     */
    public LiveData<Resource<UpdateDropLocationResponse, HttpsErrorCodes>> updateDrop(@NonNull UpdateWayPointsRequest updateDropLocationRequest) {
        MutableLiveData<Resource<UpdateDropLocationResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        NetworkRequest<UpdateDropLocationResponse,HttpsErrorCodes> call = waypointsApi.updateWayPoints(updateDropLocationRequest);
        liveData.setValue(Resource.loading());
        call.enqueue("UPDATE_DROP", new ResponseCallback<UpdateDropLocationResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(UpdateDropLocationResponse response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }

    /**
     * Sends the same request type through the ride service with a call name, instead of through
     * WayPointsApi.
     */
    public LiveData<Resource<UpdateDropLocationResponse, HttpsErrorCodes>> updateDropLocation(@NonNull UpdateWayPointsRequest updateDropLocationRequest, String callName) {
        MutableLiveData<Resource<UpdateDropLocationResponse, HttpsErrorCodes>> liveData = new MutableLiveData<>();
        liveData.setValue(Resource.loading());
        rideApi.updateWaypoints(updateDropLocationRequest,callName).enqueue("UPDATE_DROP_LOCATION", new ResponseCallback<UpdateDropLocationResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
                liveData.setValue(Resource.failure(errorCodes));
            }

            @Override
            public void onSuccess(UpdateDropLocationResponse response) {
                liveData.setValue(Resource.success(response));
            }
        });
        return liveData;
    }
}
