package com.lorvinor.customer.shuttle.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * The QR code of a ticket or pass for the ticket screen: the image comes Base64-encoded.
 */
public class ShuttleTicketQrResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private QrImage response;

    public String getStatus() {
        return status;
    }

    public QrImage getResponse() {
        return response;
    }

    public static class QrImage {

        @SerializedName("qr_code")
        private String qrCode;

        /** The decoded image bytes, for BitmapFactory. */
        public byte[] getImageData() {
            return Base64.decode(qrCode, Base64.DEFAULT);
        }
    }
}
