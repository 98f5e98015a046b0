package yoda.rearch.models.outstation;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

/**
 * One popular outstation destination: its name, position and picture.
 */
public class DestinationItemModel implements Validatable {

    @SerializedName("name")
    public String name;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;

    @SerializedName("image_url")
    public String imageUrl;

    /**
     * A destination without a name cannot be shown.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(name);
    }
}
