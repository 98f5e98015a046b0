/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package upload.lib.core.model;

import com.google.gson.annotations.SerializedName;

/** One step of a capture request: its id in the result and the texts of its review. */
public class FileAttributes {
    @SerializedName("sequence_id")
    private int sequenceId;

    @SerializedName("step_text")
    private String stepText;

    @SerializedName("confirmation_data")
    private ConfirmationData confirmationData;

    public int getSequenceId() {
        return sequenceId;
    }

    public String getStepText() {
        return stepText;
    }

    public ConfirmationData getConfirmationData() {
        return confirmationData;
    }
}
