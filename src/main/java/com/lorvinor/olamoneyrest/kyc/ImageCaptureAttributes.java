/*
 * Gson model for one image-capture step, with nested objects for the crop, preview and
 * confirmation screens. Each field maps to a snake_case JSON key through @SerializedName. Keys
 * missing from the JSON leave Strings and nested objects null and booleans false. frame_type is
 * read twice: once here and once inside crop_data, and the two values are independent.
 */
package com.lorvinor.olamoneyrest.kyc;

import com.google.gson.annotations.SerializedName;

public class ImageCaptureAttributes {
    @SerializedName("step_text")
    public String stepText;

    @SerializedName("mask_header")
    public String maskHeader;

    @SerializedName("frame_type")
    public String frameType;

    // 0 = landscape, 1 = portrait, 2 = any other frame type
    public int getOrientation() {
        // Matching ignores case. A null frameType returns 2, because the literal is the receiver
        // of equalsIgnoreCase.
        if("Rect_landscape".equalsIgnoreCase(frameType)) {
            return 0;
        } else if("Rect_portrait".equalsIgnoreCase(frameType)) {
            return 1;
        } else {
            return 2;
        }
    }

    @SerializedName("crop_data")
    public CropAttributes cropData;

    @SerializedName("preview_data")
    public PreviewAttributes previewData;

    @SerializedName("confirmation_data")
    public ConfirmAttributes confirmationData;

    /**
     * Crop screen text; CropActivity uses cropHeader as its title.
     */
    public static class CropAttributes {
        @SerializedName("crop_header")
        public String cropHeader;

        @SerializedName("frame_type")
        public String frameType;
    }

    /**
     * Preview screen settings; every boolean defaults to false when its key is absent.
     */
    public static class PreviewAttributes {
        @SerializedName("info_text")
        public String infoText;

        @SerializedName("info_button_present")
        public boolean infoButtonShow;

        @SerializedName("can_use_gallery")
        public boolean enableGallery;

        @SerializedName("can_use_torch")
        public boolean enableTorch;

        @SerializedName("sub_info_text")
        public String subInfoText;

        @SerializedName("gallery_button_shown")
        public boolean showGalleryButton;

        @SerializedName("info_sheet_header")
        public String infoSheetHeader;

        @SerializedName("info_sheet_messages")
        public String[] infoSheetMessages;

        @SerializedName("mask_header")
        public String maskHeader;
    }

    /**
     * Texts for the confirmation screen and its two buttons.
     */
    public static class ConfirmAttributes {
        @SerializedName("confirmation_header")
        public String confirmationHeader;

        @SerializedName("confirmation_info")
        public String confirmationInfo;

        @SerializedName("positive_button_text")
        public String positiveButtonText;

        @SerializedName("negative_button_text")
        public String negativeButtonText;
    }
}
