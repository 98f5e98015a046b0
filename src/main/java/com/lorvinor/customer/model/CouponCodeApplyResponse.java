/*
 * Holds a coupon-apply reply parsed by Gson and decides through isValid whether it is usable.
 * Private fields are read through getters; header, reason, status and text have setters, while
 * code and valid have none.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;
import yoda.utils.ObjectsUtils;

public class CouponCodeApplyResponse implements Validatable {

    private String code;
    @SerializedName("coupon_display_text") public String couponDisplayText;
    private String header;
    private String reason;
    private String status;
    private String text;
    private boolean valid;

    public String getCode() {
        return code;
    }

    public String getHeader() {
        return header;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public boolean getValid() {
        return valid;
    }

    /**
     * Valid when status is SUCCESS with a non-empty code, or FAILURE with non-empty header and
     * text, case ignored; for example status failure with header Oops and an empty text gives
     * false. getValid returns the parsed valid flag, which this check never consults.
     */
    @Override
    public boolean isValid() {
        // The && order checks status before equalsIgnoreCase, so the comparison runs only for a
        // non-empty status.
        if (ObjectsUtils.isNotEmpty(status) && (status.equalsIgnoreCase("SUCCESS")) && ObjectsUtils.isNotEmpty(code)) return true;
        if (ObjectsUtils.isNotEmpty(status) && (status.equalsIgnoreCase("FAILURE")) && ObjectsUtils.isNotEmpty(header) && ObjectsUtils.isNotEmpty(text)) return true;
        return false;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

}
