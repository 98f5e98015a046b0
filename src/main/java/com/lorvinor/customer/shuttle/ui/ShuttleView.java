package com.lorvinor.customer.shuttle.ui;

import android.graphics.Bitmap;

import com.lorvinor.customer.shuttle.model.TrackResponse;
import com.lorvinor.customer.shuttle.model.TripStatusResponse;

/**
 * The shuttle track screen as its presenter sees it: the answers of the presenter's requests.
 */
public interface ShuttleView {

    /** The ride's route, stops and vehicle; owner is the number the call button dials. */
    void onTrackLoaded(TrackResponse trackResponse, String owner);

    /** A poll of the trip is on its way. */
    void onTripRefresh();

    void onTripUpdate(TripStatusResponse tripStatusResponse);

    /** The trip is over: polling has stopped. */
    void onShuttleEnded();

    void onCallFailed(String errorTitle, String errorMessage);

    /** A message of the server; OK closes the screen when finishOnOk, else refreshes the trip. */
    void showServerMessage(boolean finishOnOk, String title, String message);

    /** The ride could not be loaded: the screen closes. */
    void showErrorAndExit(String title, String message);

    void onStopImageLoaded(Bitmap bitmap);
}
