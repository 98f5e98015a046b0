/*
 * Holds the dialog object of an auth_capture answer as DialogData.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

public class AuthCaptureSuccess {

    @SerializedName("dialog")
    public DialogData dialogData;
}
