/*
 * Abstract ride duration with a header and a value string, whose concrete classes are generated;
 * typeAdapter hands Gson a generated adapter, and the SerializedName keys name the JSON fields.
 */
package yoda.pedal.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

public abstract class RideDuration implements Parcelable {
    @SerializedName("header")
    public abstract String getHeader();

    @SerializedName("value")
    public abstract String getValue();

    /**
     * Takes the Gson instance so the generated adapter can use it.
     */
    public static TypeAdapter<RideDuration> typeAdapter(Gson gson) {
        return new $AutoValue_RideDuration.GsonTypeAdapter(gson);
    }
}
