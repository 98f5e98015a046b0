/*
 * Stand-in for the document upload SDK (fileupload.sdk.core / upload.lib.core), which is not in the tree and not
 * served: the capture and review screens of com.lorvinor.fileupload read its request models, helpers and resource
 * holders. Written from those callers.
 */
package fileupload.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/** What the camera preview of a step shows and allows. */
public class PreviewData {
    @SerializedName("info_text")
    private String infoText;

    @SerializedName("mask_header")
    private String maskHeader;

    @SerializedName("can_use_torch")
    private boolean enableTorch;

    @SerializedName("can_use_gallery")
    private boolean enableGallery;

    @SerializedName("info_sheet_header")
    private String infoSheetHeader;

    @SerializedName("info_sheet_messages")
    private String[] infoSheetMessages;

    public String getInfoText() {
        return infoText;
    }

    public String getMaskHeader() {
        return maskHeader;
    }

    public boolean getEnableTorch() {
        return enableTorch;
    }

    public boolean getEnableGallery() {
        return enableGallery;
    }

    public String getInfoSheetHeader() {
        return infoSheetHeader;
    }

    public String[] getInfoSheetMessages() {
        return infoSheetMessages;
    }
}
