/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package upload.lib.core.model;

import com.google.gson.annotations.SerializedName;

/** The header and the info line of a step's review. */
public class ConfirmationData {
    @SerializedName("confirmation_header")
    private String confirmationHeader;

    @SerializedName("confirmation_info")
    private String confirmationInfo;

    public String getConfirmationHeader() {
        return confirmationHeader;
    }

    public String getConfirmationInfo() {
        return confirmationInfo;
    }
}
