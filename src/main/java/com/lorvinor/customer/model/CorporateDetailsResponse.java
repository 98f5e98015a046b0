/*
 * Gson-parsed reply to a corporate details request: an envelope of reason, request type, status
 * and text wraps a Response payload. Response carries summary, budget, spent and ride-count
 * strings, email, payment and currency fields, three key-value policy maps and a nested
 * ReportPolicy. ReportPolicy holds a selected report value and a list of ReportFrequency entries,
 * each with a text and sub text. Callers walk getResponse, then getReportPolicy, then
 * getReportFrequencies; any of these is null when the matching key is absent from the JSON.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CorporateDetailsResponse {

    /**
     * Fields without SerializedName are matched by their Java name, so the JSON keys here are
     * reason, response, status and text.
     */
    String reason;

    @SerializedName("request_type")
    String requestType;

    Response response;

    String status;

    String text;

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
        @SerializedName("corp_summary")
        String corpSummary;

        /**
         * Budget, spent and ride count arrive as strings and are handed out unparsed, so any
         * arithmetic must convert them first.
         */
        @SerializedName("corp_budget")
        String corpBudget;

        @SerializedName("corp_spent")
        String corpSpent;

        @SerializedName("corp_rides_count")
        String corpRidesCount;

        @SerializedName("corp_email_id")
        String corpEmail;

        @SerializedName("report_policy")
        ReportPolicy reportPolicy;

        @SerializedName("corp_payment_mode") public String corpPaymentMode;
        @SerializedName("corp_type") public String corpType;
        @SerializedName("currency_code") public String corpCurrencyCode;
        @SerializedName("currency_symbol") public String corpCurrency;
        /**
         * Gson fills these maps from JSON objects; values of order_policy must be integer numbers
         * or parsing fails.
         */
        @SerializedName("preferred_instrument") public Map<String,String> preferredInstrument;
        @SerializedName("ride_policy") public Map<String,String> ridePolicy;
        @SerializedName("order_policy") public Map<String,Integer> ridePolicyOrder;

        public ReportPolicy getReportPolicy() {
            return reportPolicy;
        }

        public String getCorpBudget() {
            return corpBudget;
        }

        public String getCorpRidesCount() {
            return corpRidesCount;
        }

        public String getCorpSummary() {
            return corpSummary;
        }

        public String getCorpSpent() {
            return corpSpent;
        }

        public String getCorpEmail() {
            return corpEmail;
        }
    }

    public static class ReportPolicy {
        /**
         * Primitive int, so it is 0 when report_selected is missing.
         */
        @SerializedName("report_selected")
        int reportSelected;

        @SerializedName("report_freq")
        List<ReportFrequency> reportFrequencies;

        public List<ReportFrequency> getReportFrequencies() {
            return reportFrequencies;
        }

        public int getReportSelected() {
            return reportSelected;
        }

        public static class ReportFrequency {
            @SerializedName("report_text")
            String reportText;

            @SerializedName("report_sub_text")
            String reportSubText;

            public String getReportSubText() {
                return reportSubText;
            }

            public String getReportText() {
                return reportText;
            }
        }
    }
}
