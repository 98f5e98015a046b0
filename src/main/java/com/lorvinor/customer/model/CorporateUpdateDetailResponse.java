/*
 * Gson-parsed reply to a corporate detail update: an envelope of reason, request type, status and
 * text, two top-level flags telling whether the email and report type changed, and a nested
 * Response with corp id, name, report-updated text and a same-email flag. Envelope and Response
 * fields are read through getters, the two flags directly.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class CorporateUpdateDetailResponse {

    String reason;

    @SerializedName("request_type")
    String requestType;

    Response response;

    String status;

    String text;

    /**
     * These flags sit on the envelope, not inside Response, and are false when their keys are
     * absent.
     */
    @SerializedName("is_email_id_updated")
    public boolean isEmailIdUpdated;

    @SerializedName("is_report_type_updated")
    public boolean isReportTypeUpdated;

    public String getReason() {
        return reason;
    }

    public String getRequestType() {
        return requestType;
    }

    public Response getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }


    public static class Response {
            @SerializedName("corp_id")
            String corpId;

            @SerializedName("name")
            String name;

            @SerializedName("report_updated")
            String reportUpdated;

            @SerializedName("ola_user_same_email")
            boolean olaUserSameEmail;

            public String getCorpId() {
                return corpId;
            }

            public String getName() {
                return name;
            }

            public String getReportUpdated() {
                return reportUpdated;
            }

            public boolean isOlaUserSameEmail() {
                return olaUserSameEmail;
            }
    }
}
