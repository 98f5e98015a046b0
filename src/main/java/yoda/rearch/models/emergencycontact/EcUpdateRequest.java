/*
 * Carries an emergency contact's phone and name, an auto-share flag held as a string, the user id
 * and a version string, serialized by Gson under the annotated keys.
 */
package yoda.rearch.models.emergencycontact;

import com.google.gson.annotations.SerializedName;

public class EcUpdateRequest {

    @SerializedName("phone")
    public String ecPhone;

    @SerializedName("name")
    public String ecName;

    @SerializedName("enable_auto_share")
    public String enableAutoShare;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("version")
    public String version;
}
