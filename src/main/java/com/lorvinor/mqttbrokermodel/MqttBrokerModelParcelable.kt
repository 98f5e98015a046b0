/*
 * Moves a whole MqttBrokerModel through an Android Parcel by reflection, handing the two
 * BrokerDetails fields and mqttParams to their own wrappers' read and write. One
 * IdentityCollection runs through the entire pass and is passed to those nested calls, so an
 * object reached twice, such as the same BrokerDetails set as both primary and secondary broker,
 * is written in full once, then only by its identity, and is read back as one shared instance.
 * write and read must list fields in the same order because the stream is positional: three
 * nullable numbers, the metadata map, secondaryBroker, primaryBroker, stopConnection, then
 * mqttParams.
 */
package com.lorvinor.mqttbrokermodel

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `MqttBrokerModel$$Parcelable`(private val mqttBrokerModel: MqttBrokerModel?) : Parcelable, ParcelWrapper<MqttBrokerModel> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Starts a fresh IdentityCollection per top-level write, matching the fresh one
        // createFromParcel gives read.
        write(mqttBrokerModel, dest, flags, IdentityCollection())
    }

    override fun getParcel(): MqttBrokerModel? = mqttBrokerModel

    companion object {

        /**
         * Static CREATOR that Android uses to rebuild the wrapper; each rebuild reads with its own
         * IdentityCollection.
         */
        @JvmField val CREATOR: Parcelable.Creator<`MqttBrokerModel$$Parcelable`> = object : Parcelable.Creator<`MqttBrokerModel$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `MqttBrokerModel$$Parcelable` {
                return `MqttBrokerModel$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`MqttBrokerModel$$Parcelable`?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): MqttBrokerModel? {
            var temp: Int
            // An identity key always comes first; fields follow only for an instance the writer
            // had not met before in this pass.
            val identity: Int = parcel.readInt()
            if (identityCollection.containsKey(identity)) {
                // A known but reserved key belongs to an instance whose fields are still being
                // read, so the code stops with an exception rather than return it half built.
                if (identityCollection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                @Suppress("UNCHECKED_CAST")
                return identityCollection.get<Any>(identity) as MqttBrokerModel?
            } else {
                // The empty model is registered before its fields are read, so nested broker or
                // params reads that point back to it can find it.
                val pair: kotlin.Pair<Int, MqttBrokerModel> = identityCollection.reserve().to(MqttBrokerModel())
                identityCollection.put(pair.first, pair.second)
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "connectionRetryCount", if (parcel.readInt() < 0) null else parcel.readInt())
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "bufferMaxDuration", if (parcel.readInt() < 0) null else parcel.readInt())
                // validTill uses the same null marker as the Int fields, but its value is read
                // with readLong because write stores it with writeLong.
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "validTill", if (parcel.readInt() < 0) null else parcel.readLong())
                // A count of -1 means the map was null, 0 gives an empty HashMap, and a count of 2
                // is followed by four strings, key then value for each entry.
                var metadataCount: Int = parcel.readInt()
                val metadata: java.util.HashMap<String?, String?>? = if (metadataCount < 0) null else java.util.HashMap<String?, String?>(org.parceler.MapsUtil.initialHashMapCapacity(metadataCount))
                temp = 0
                while (temp < metadataCount) {
                    // The !! cannot fail here: the loop body runs only when metadataCount is at
                    // least 1, and in that case metadata was created.
                    metadata!!.put(parcel.readString(), parcel.readString())
                    temp++
                }
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "metadata", metadata)
                // Nested reads share identityCollection, so if secondaryBroker and primaryBroker
                // were the same object when written, both fields receive one instance here.
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "secondaryBroker", `BrokerDetails$$Parcelable`.read(parcel, identityCollection))
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "primaryBroker", `BrokerDetails$$Parcelable`.read(parcel, identityCollection))
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "stopConnection", parcel.readString())
                InjectionUtil.setField(MqttBrokerModel::class.java,
                        pair.second, "mqttParams", `MqttParams$$Parcelable`.read(parcel, identityCollection))
                // The finished model is also stored under the identity read from the parcel.
                identityCollection.put(identity, pair.second)
                return pair.second
            }
        }

        @JvmStatic
        fun write(inputClass: MqttBrokerModel?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            val identityKey: Int = identityCollection.getKey(inputClass)
            // When getKey gives anything but -1, only that int is written and no fields follow it.
            if (identityKey != -1) {
                parcel.writeInt(identityKey)
            } else {
                parcel.writeInt(identityCollection.put(inputClass))
                // Each nullable number is written as -1 when null, or as 1 followed by the value;
                // e.g. connectionRetryCount 3 becomes the ints 1, 3.
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttBrokerModel::class.java,
                                inputClass, "connectionRetryCount") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttBrokerModel::class.java,
                            inputClass, "connectionRetryCount") as Int)
                }
                if (InjectionUtil.getField(Int::class.javaObjectType,
                                MqttBrokerModel::class.java,
                                inputClass, "bufferMaxDuration") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(InjectionUtil.getField(Int::class.javaObjectType,
                            MqttBrokerModel::class.java,
                            inputClass, "bufferMaxDuration") as Int)
                }
                if (InjectionUtil.getField(Long::class.javaObjectType,
                                MqttBrokerModel::class.java,
                                inputClass, "validTill") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeLong(InjectionUtil.getField(Long::class.javaObjectType,
                            MqttBrokerModel::class.java,
                            inputClass, "validTill") as Long)
                }
                // The metadata map is written as -1 when null, else as its size followed by key
                // and value for each entry in the map's iteration order.
                if ((InjectionUtil.getField(InjectionUtil.GenericType<HashMap<String, String>>(),
                                MqttBrokerModel::class.java, inputClass, "metadata")) == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt((InjectionUtil.getField(InjectionUtil.GenericType<HashMap<String, String>>(),
                            MqttBrokerModel::class.java, inputClass, "metadata")).size)
                    for (element in (InjectionUtil.getField(InjectionUtil.GenericType<HashMap<String, String>>(),
                            MqttBrokerModel::class.java, inputClass, "metadata")).entries) {
                        parcel.writeString(element!!.key)
                        parcel.writeString(element.value)
                    }
                }
                // Brokers go through BrokerDetails$$Parcelable with the same identityCollection;
                // secondaryBroker precedes primaryBroker, matching read.
                `BrokerDetails$$Parcelable`.write((InjectionUtil.getField(BrokerDetails::class.java, MqttBrokerModel::class.java, inputClass,
                        "secondaryBroker")),
                        parcel, flags, identityCollection)
                `BrokerDetails$$Parcelable`.write((InjectionUtil.getField(BrokerDetails::class.java, MqttBrokerModel::class.java, inputClass,
                        "primaryBroker")),
                        parcel, flags, identityCollection)
                parcel.writeString(InjectionUtil.getField(String::class.java,
                        MqttBrokerModel::class.java,
                        inputClass, "stopConnection"))
                // mqttParams is written last, through MqttParams$$Parcelable with the shared
                // identityCollection.
                `MqttParams$$Parcelable`.write((InjectionUtil.getField(MqttParams::class.java, MqttBrokerModel::class.java, inputClass,
                        "mqttParams")),
                        parcel, flags, identityCollection)
            }
        }
    }
}
