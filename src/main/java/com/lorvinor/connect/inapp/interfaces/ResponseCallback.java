package com.lorvinor.connect.inapp.interfaces;

public interface ResponseCallback {
    /**
     * callback handing over the inapp view and the inapp object
     * @param view inapp
     * @param inAppMarker the inapp object
     */
    void onResponse(ViewMarker view, InAppMarker inAppMarker);
}
