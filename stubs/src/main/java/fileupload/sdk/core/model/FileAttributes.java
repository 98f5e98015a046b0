/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/** One step of a capture request: its frame and the texts shown while taking it. */
public class FileAttributes {
    @SerializedName("sequence_id")
    private int sequenceId;

    @SerializedName("step_text")
    private String stepText;

    @SerializedName("frame_type")
    private String frameType;

    @SerializedName("preview_data")
    private PreviewData previewData;

    public int getSequenceId() {
        return sequenceId;
    }

    public String getStepText() {
        return stepText;
    }

    public String getFrameType() {
        return frameType;
    }

    public PreviewData getPreviewData() {
        return previewData;
    }
}
