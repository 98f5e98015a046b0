/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/** One capture request: the files to take, step by step, and where each is uploaded. */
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
