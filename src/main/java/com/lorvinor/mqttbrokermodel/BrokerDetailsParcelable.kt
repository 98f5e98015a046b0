/*
 * Wraps a BrokerDetails so it can travel in an Android Parcel, writing and reading its fields by
 * reflection through InjectionUtil. write and read must keep exactly the same field order
 * (subTopic, uid, protocol, code, clientId, port, host, pubTopic, channelId), because the parcel
 * carries no field names. Both methods use an IdentityCollection supplied by their caller, so an
 * instance met a second time in the same pass is written as its identity int only and read back as
 * the same object. MqttBrokerModel$$Parcelable calls read and write directly for its two broker
 * fields.
 */
package com.lorvinor.mqttbrokermodel

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `BrokerDetails$$Parcelable`(private val brokerDetails: BrokerDetails?) : Parcelable, ParcelWrapper<BrokerDetails> {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each top-level write starts a fresh IdentityCollection, so identities are shared only among
     * objects written in this one call.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(brokerDetails, dest, flags, IdentityCollection())
    }

    override fun getParcel(): BrokerDetails? = brokerDetails

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`BrokerDetails$$Parcelable`> = object : Parcelable.Creator<`BrokerDetails$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `BrokerDetails$$Parcelable` {
                return `BrokerDetails$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`BrokerDetails$$Parcelable`?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): BrokerDetails? {
            // The first int is always an identity key; the fields follow only when write met this
            // instance for the first time.
            val identity: Int = parcel.readInt()
            if (identityCollection.containsKey(identity)) {
                // A key that is known but still only reserved belongs to an object whose fields
                // are still being read further up this same read, so rather than return a
                // half-filled instance the code throws.
                if (identityCollection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                @Suppress("UNCHECKED_CAST")
                return identityCollection.get<Any>(identity) as BrokerDetails?
            } else {
                // The new instance is registered under a reserved key before any field is read, so
                // nested reads that meet the same identity can resolve to it.
                val pair: kotlin.Pair<Int, BrokerDetails> = identityCollection.reserve().to(BrokerDetails())
                identityCollection.put(pair.first, pair.second)
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "subTopic", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "uid", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "protocol", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "code", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "clientId", parcel.readString())
                // Nullable Int: a negative marker means null, otherwise the next int is the value;
                // e.g. -1 reads as null and the ints 1, 42 read as 42.
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "port", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "host", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "pubTopic", parcel.readString())
                InjectionUtil.setField(BrokerDetails::class.java,
                        pair.second, "channelId", parcel.readString())
                // The finished instance is also filed under the identity read from the parcel, the
                // key that later back-references in the stream carry.
                identityCollection.put(identity, pair.second)
                return pair.second
            }
        }

        @JvmStatic
        fun write(inputClass: BrokerDetails?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey gives -1 for an instance not yet written in this pass; any other value is its
            // earlier key.
            val temp: Int = identityCollection.getKey(inputClass)
            if (temp != -1) {
                parcel.writeInt(temp)
            } else {
                // put registers the instance and returns its new key, written here as the identity
                // that read consumes first.
                parcel.writeInt(identityCollection.put(inputClass))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "subTopic"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "uid"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "protocol"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "code"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "clientId"))
                // Writes -1 for a null port, else 1 followed by the port; read relies on this
                // one-or-two-int shape.
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                BrokerDetails::class.java,
                                inputClass, "port") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            BrokerDetails::class.java,
                            inputClass, "port") as Int)
                }
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "host"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "pubTopic"))
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        BrokerDetails::class.java,
                        inputClass, "channelId"))
            }
        }
    }
}
