/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package upload.lib.core.model;

import com.google.gson.annotations.SerializedName;

/** One capture request as the review screen reads it: the steps and where each file is uploaded. */
public class CameraData {
    @SerializedName("upload_url")
    private String uploadUrl;

    @SerializedName("file_attributes")
    private FileAttributes[] fileAttributes;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public FileAttributes[] getFileAttributes() {
        return fileAttributes;
    }
}
