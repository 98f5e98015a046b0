/*
 * Gson model for a driver rating reply. JSON keys are bound to fields through SerializedName. The
 * nested Metadata and ReasonMetadata classes hold booking and safety details, and isValid decides
 * whether the parsed reply is usable.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;
import yoda.rearch.models.track.GuardianDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.utils.ObjectsUtils;

public class DriverRatingResponse implements Validatable {
    @SerializedName("request_type")
    public String requestType;
    public String status;
    /**
     * Has no SerializedName, so Gson fills it from a JSON key named exactly response; the same
     * holds for status.
     */
    public HashMap<String, ArrayList<String>> response;
    @SerializedName("metadata")
    public Metadata metadata;
    /**
     * Package-private, so callers outside the package reach it through getReasonMetadata.
     */
    @SerializedName("reason_metadata")
    ReasonMetadata reasonMetadata;
    @SerializedName("mandatory_error_text")
    public String mandatoryErrorText;
    @SerializedName("mandatory_ratings")
    public ArrayList<Integer> mandatoryRatings;
    @SerializedName("reason_map")
    public HashMap<String, String> reasonMap;

    /**
     * Validity rests on status alone, checked with ObjectsUtils.isNotEmpty, so a reply can pass
     * while metadata, response and every other field stayed null.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    public ReasonMetadata getReasonMetadata() {
        return reasonMetadata;
    }

    public static class Metadata {
        @SerializedName("booking_state")
        public String bookingState;
        @SerializedName("comments_enabled")
        public List<String> commentsEnabled;
        /**
         * A primitive, so it reads false when the key is absent, unlike isSafetyEnabled below.
         */
        @SerializedName("guardian_enabled")
        public boolean guardianEnabled;
        @SerializedName("guardian_details")
        public GuardianDetail guardianDetails;
        @SerializedName("default_support_cta")
        public String defaultSupportCta;
        @SerializedName("sos_text")
        public String sosText;
        @SerializedName("sos_number")
        public String sosNumber;
        @SerializedName("default_text")
        public String defaultText;
        /**
         * Boxed Boolean that is null when safety_enabled is missing, so check for null before
         * unboxing it.
         */
        @SerializedName("safety_enabled")
        public Boolean isSafetyEnabled;
    }

    /**
     * Holds the safety reason block; its fields are package-private and read through getters, and
     * safety is null when the key is absent.
     */
    public static class ReasonMetadata {
        @SerializedName("safety")
        Safety safety;

        public Safety getSafety() {
            return safety;
        }

        public static class Safety {
            @SerializedName("reasons")
            List<String> reasons;
            @SerializedName("param")
            String param;
            @SerializedName("support_cta")
            String supportCta;
            @SerializedName("tag")
            String tag;
            @SerializedName("text")
            String text;

            public String getParam() {
                return param;
            }

            public List<String> getReasons() {
                return reasons;
            }

            public String getSupportCta() {
                return supportCta;
            }

            public String getTag() {
                return tag;
            }

            public String getText() {
                return text;
            }
        }
    }


}
