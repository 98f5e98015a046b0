/*
 * Carries what a screen needs before a cancellation: titles, reasons, call-to-action items, images
 * and the data for the final confirmation popup, all bound from JSON by Gson.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.List;

import yoda.utils.ObjectsUtils;

public class PreCancelResponse implements Validatable {
    @SerializedName("title")
    public String title;

    @SerializedName("header")
    public String header;

    @SerializedName("sub_header")
    public String subHeader;

    @SerializedName("cancellation_id")
    public String cancellationId;

    @SerializedName("reasons")
    public List<ReasonList> reasons;

    @SerializedName("cta_action_items")
    public List<com.lorvinor.customer.model.trackride.ActionItem> actionItems;

    @SerializedName("driver_img_url")
    public String driverImgUrl;

    @SerializedName("static_text")
    public String staticText;

    @SerializedName("car_category_img_url")
    public String carImgUrl;

    @SerializedName("final_popup_data")
    public com.lorvinor.customer.model.trackride.CancellationWorkflowCancelConfirmData finalPopupData;

    /**
     * Only header and reasons decide validity, as checked by ObjectsUtils. Title, cancellationId,
     * the action items and the popup data can be absent and the response still passes.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(header) && ObjectsUtils.isNotEmptyList(reasons);
    }
}
