/*
 * Describes the current phone for Gson serialization, with a fixed type of "phone", and gives it
 * value equality over all six fields. deviceInfo builds one from android.os.Build values and an id
 * from BaseUtils.getDeviceId.
 */
package com.razorpay.upi

import android.content.Context
import android.os.Build
import com.google.gson.annotations.SerializedName

class Device(
    @SerializedName("name") private val name: String,
    @SerializedName("model") private val model: String,
    @SerializedName("id") private val id: String,
    @SerializedName("version") private val version: String,
    @SerializedName("manufacturer") private val manufacturer: String
) {
    /**
     * Not a constructor parameter, so every instance has this value, yet it is still compared,
     * hashed and serialized.
     */
    @SerializedName("type") private val type: String = "phone"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device) return false
        return name == other.name &&
                model == other.model &&
                id == other.id &&
                type == other.type &&
                version == other.version &&
                manufacturer == other.manufacturer
    }

    /**
     * Combines the same six fields as equals with the multiplier 31, so equal devices get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = result * 31 + model.hashCode()
        result = result * 31 + id.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + version.hashCode()
        result = result * 31 + manufacturer.hashCode()
        return result
    }

    override fun toString(): String {
        return "Device(name=$name, model=$model, id=$id, type=$type, version=$version, manufacturer=$manufacturer)"
    }

    companion object {
        /**
         * The version has no separator; for example, release 14 becomes "Android14".
         */
        fun deviceInfo(context: Context) = Device(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            name = Build.DEVICE,
            id = BaseUtils.getDeviceId(context),
            version = "Android" + Build.VERSION.RELEASE
        )
    }
}
