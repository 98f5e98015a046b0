/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package upload.lib.core.model;

import com.google.gson.annotations.SerializedName;

/** The upload server's answer: the id under which it keeps the file. */
public class UploadResponse {
    @SerializedName("id")
    private UploadId id;

    public UploadId getId() {
        return id;
    }
}
