/*
 * Carries the fields of a corporate profile update, including a string-to-string map for the
 * preferred instrument, with Gson writing each field under its snake-case key.
 */
package yoda.rearch.models.corp;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CorpProfileUpdateRequest {

    @SerializedName("corp_id")
    public String corpId;

    @SerializedName("corp_email_id")
    public String corpEmailId;

    @SerializedName("corp_type")
    public String corpType;

    @SerializedName("preferred_instrument")
    public Map<String, String> preferredInstrument;

    @SerializedName("report_updated")
    public String reportUpdated;

    @SerializedName("user_id")
    public String userId;
}
