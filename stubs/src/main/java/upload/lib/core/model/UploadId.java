/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package upload.lib.core.model;

import com.google.gson.annotations.SerializedName;

public class UploadId {
    @SerializedName("document_id")
    private String documentId;

    public String getDocumentId() {
        return documentId;
    }
}
