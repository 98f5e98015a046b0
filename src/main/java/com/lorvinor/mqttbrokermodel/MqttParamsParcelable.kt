/*
 * Carries an MqttParams through an Android Parcel, alone or nested inside
 * MqttBrokerModel$$Parcelable, by reading and writing its properties through InjectionUtil
 * reflection. read builds the object with the no-argument constructor and then overwrites every
 * property, vals included, so the constructor defaults only hold until the fields are set. The
 * stream is positional and its order differs from the constructor's: connectionRetryCount, uid,
 * keepAlive, pubQos, connectTimeout, suQos, cleanSession, autoReconnect, and read and write must
 * both keep to it. The IdentityCollection passed in links repeated references within one pass.
 */
package com.lorvinor.mqttbrokermodel

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `MqttParams$$Parcelable`(private val mqttParams: MqttParams?) : Parcelable, ParcelWrapper<MqttParams> {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A standalone write gets its own IdentityCollection; nested writes reuse the caller's.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(mqttParams, dest, flags, IdentityCollection())
    }

    override fun getParcel(): MqttParams? = mqttParams

    companion object {

        /**
         * CREATOR is the static factory Android calls to rebuild the wrapper from a Parcel, each
         * time with a fresh IdentityCollection.
         */
        @JvmField val CREATOR: Parcelable.Creator<`MqttParams$$Parcelable`> = object : Parcelable.Creator<`MqttParams$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `MqttParams$$Parcelable` {
                return `MqttParams$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`MqttParams$$Parcelable`?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): MqttParams? {
            // The leading int is the identity key written by write; a key already in the
            // collection means this instance was read earlier in the same pass.
            val temp: Int = parcel.readInt()
            if (identityCollection.containsKey(temp)) {
                // A reserved key with no finished instance signals a reference back into an object
                // still being read, which the code refuses with an exception.
                if (identityCollection.isReserved(temp)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                @Suppress("UNCHECKED_CAST")
                return identityCollection.get<Any>(temp) as MqttParams?
            } else {
                // Registering the default-built instance under a reserved key before its fields
                // are read lets a later back-reference to it be found.
                val pair: kotlin.Pair<Int, MqttParams> = identityCollection.reserve().to(MqttParams())
                identityCollection.put(pair.first, pair.second)
                // Nullable Int: a negative marker yields null, else the following int is the
                // value; e.g. the int -1 gives null and the ints 1, 60 give 60.
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "connectionRetryCount", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "uid", parcel.readString())
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "keepAlive", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "pubQos", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "connectTimeout", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "suQos", if (parcel.readInt() < 0) null else parcel.readInt())
                // Nullable Boolean: after a non-negative marker only the value 1 reads as true, so
                // 1, 0 gives false and 1, 1 gives true.
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "cleanSession", if (parcel.readInt() < 0) null else parcel.readInt() == 1)
                InjectionUtil.setField(MqttParams::class.java,
                        pair.second, "autoReconnect", if (parcel.readInt() < 0) null else parcel.readInt() == 1)
                // The instance is finally filed under the identity read at the start.
                identityCollection.put(temp, pair.second)
                return pair.second
            }
        }

        @JvmStatic
        fun write(inputClass: MqttParams?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // -1 from getKey means this object has not been written in the current pass.
            val temp: Int = identityCollection.getKey(inputClass)
            if (temp != -1) {
                parcel.writeInt(temp)
            } else {
                // put assigns and returns a new key, written as the identity ahead of the fields.
                parcel.writeInt(identityCollection.put(inputClass))
                // connectionRetryCount comes first in the stream even though it is declared near
                // the end of the constructor.
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "connectionRetryCount") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttParams::class.java,
                            inputClass, "connectionRetryCount") as Int)
                }
                // uid is a plain string with no marker; writeString and readString carry a null
                // themselves.
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        MqttParams::class.java,
                        inputClass, "uid"))
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "keepAlive") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttParams::class.java,
                            inputClass, "keepAlive") as Int)
                }
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "pubQos") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttParams::class.java,
                            inputClass, "pubQos") as Int)
                }
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "connectTimeout") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttParams::class.java,
                            inputClass, "connectTimeout") as Int)
                }
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "suQos") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttParams::class.java,
                            inputClass, "suQos") as Int)
                }
                // Booleans are stored as ints: -1 for null, otherwise 1 and then 1 for true or 0
                // for false.
                if (InjectionUtil.getField(Boolean::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "cleanSession") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaObjectType,
                                    MqttParams::class.java,
                                    inputClass, "cleanSession") as Boolean) 1 else 0)
                }
                if (InjectionUtil.getField(Boolean::class.javaObjectType,
                                MqttParams::class.java,
                                inputClass, "autoReconnect") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(if (InjectionUtil.getField(Boolean::class.javaObjectType,
                                    MqttParams::class.java,
                                    inputClass, "autoReconnect") as Boolean) 1 else 0)
                }
            }
        }
    }
}
