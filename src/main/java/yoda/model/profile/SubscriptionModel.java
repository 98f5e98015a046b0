/*
 * Gson-mapped title and url pair whose validity depends only on the url.
 */
package yoda.model.profile;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class SubscriptionModel implements Validatable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    @Override
    public boolean isValid() {
        // Valid only when url is non-empty as ObjectsUtils judges it; the title may still be null
        // or blank.
        return ObjectsUtils.isNotEmpty(url);
    }
}
