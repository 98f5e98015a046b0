/*
 * Flattens an OutstationCabOptionResponse into an Android Parcel and rebuilds it, acting as the
 * wrapper Android passes between components in place of the plain model. The static write and read
 * walk the fields in one fixed order. Each nested model (StripInfo, CabDetails, SlotType,
 * RideType) goes through its own static write or read with the same IdentityCollection, so an
 * object met twice is sent once and afterwards only by its identity number. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection, so shared identities reach only
 * within one parcel. Any field added, removed or moved must change write and read together, or
 * every later value is read from the wrong place.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.ParcelerRuntimeException;

/**
 * Holds one response instance and adapts it both to Parcelable and to Parceler's ParcelWrapper,
 * whose getParcel hands the instance back.
 */
public class OutstationCabOptionResponse$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<OutstationCabOptionResponse> {
    /**
     * The wrapped instance, set once by the constructor and sent out by writeToParcel.
     */
    private OutstationCabOptionResponse outstationCabOptionResponse$$0;

    public OutstationCabOptionResponse$$Parcelable(
        OutstationCabOptionResponse response) {
        outstationCabOptionResponse$$0 = response;
    }

    /**
     * Reads one response from the parcel's current position, consuming exactly what write produced
     * for it. It reads an identity int first and, only if that identity is new, then reads every
     * field in write's order. When identityMap already holds the identity it returns the instance
     * built earlier, so references that were shared when written stay shared after reading.
     */
    public static OutstationCabOptionResponse read(Parcel parcel,
        org.parceler.IdentityCollection identityMap) {
        HashMap<String, RideType> tripTypes = null;
        int identity = parcel.readInt();
        // an already known identity refers to an instance read earlier
        if (identityMap.containsKey(identity)) {
            // A known identity whose slot is still only reserved belongs to an object whose fields
            // are not finished yet, so it cannot be handed out; reading stops with
            // ParcelerRuntimeException instead.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationCabOptionResponse) identityMap.get(identity);
        }
        OutstationCabOptionResponse outstationCabOptionResponse;
        // Reserves a slot in identityMap and stores the empty instance there before any field is
        // read; the identity read from the parcel is bound to it only at the end.
        int reservedIdentity = identityMap.reserve();
        outstationCabOptionResponse = new OutstationCabOptionResponse();
        identityMap.put(reservedIdentity, outstationCabOptionResponse);
        HashMap<String, StripInfo> stripInfo;
        int i;
        ArrayList<CabDetails> availableCabs;
        int k;

        // a negative size marks a null collection
        int stripInfoSize = parcel.readInt();
        if (stripInfoSize < 0) {
            stripInfo = null;
        } else {
            // Presized from the element count so the map takes every entry without resizing; a
            // size of 0 still gives an empty map, not null.
            stripInfo = new HashMap<>(org.parceler.MapsUtil.initialHashMapCapacity(stripInfoSize));
            i = 0;
            while (i < stripInfoSize) {
                stripInfo.put(parcel.readString(),
                        StripInfo$$Parcelable.read(parcel, identityMap));
                i++;
            }
        }

        outstationCabOptionResponse.stripInfo = stripInfo;

        int availableCabsSize = parcel.readInt();
        if (availableCabsSize < 0) {
            availableCabs = null;
        } else {
            // A size of 0 gives an empty list, which stays distinct from the -1 case that restores
            // null.
            availableCabs = new ArrayList<>(availableCabsSize);
            k = 0;
            while (k < availableCabsSize) {
                availableCabs.add(CabDetails$$Parcelable.read(parcel, identityMap));
                k++;
            }
        }

        outstationCabOptionResponse.availableCabs = availableCabs;
        // Plain strings come back as written, null included, since Parcel.writeString and
        // readString carry null.
        outstationCabOptionResponse.tripSelectionTitle = parcel.readString();
        outstationCabOptionResponse.cabSelectionTitle = parcel.readString();

        // Same size-prefixed layout as above: for example ["a", "b"] arrives as 2, "a", "b", and a
        // null list arrives as a lone -1.
        ArrayList<String> stripSubtext = null;
        int stripSubtextSize = parcel.readInt();
        if (stripSubtextSize < 0) {
            stripSubtext = null;
        } else {
            stripSubtext = new ArrayList<>(stripSubtextSize);
            int m = 0;
            while (m < stripSubtextSize) {
                stripSubtext.add(parcel.readString());
                m++;
            }
        }
        outstationCabOptionResponse.stripSubtext = stripSubtext;
        outstationCabOptionResponse.defaultDropDays = parcel.readString();
        ArrayList<String> tripDisplaySequence = null;
        int tripDisplaySequenceSize = parcel.readInt();
        if (tripDisplaySequenceSize < 0) {
            tripDisplaySequence = null;
        } else {
            tripDisplaySequence = new ArrayList<>(tripDisplaySequenceSize);
            int i1 = 0;
            while (i1 < tripDisplaySequenceSize) {
                tripDisplaySequence.add(parcel.readString());
                i1++;
            }
        }
        outstationCabOptionResponse.tripDisplaySequence = tripDisplaySequence;
        ArrayList<String> slotSequence = null;
        int slotSequenceSize = parcel.readInt();
        if (slotSequenceSize < 0) {
            slotSequence = null;
        } else {
            slotSequence = new ArrayList<>(slotSequenceSize);
            int q = 0;
            while (q < slotSequenceSize) {
                slotSequence.add(parcel.readString());
                q++;
            }
        }
        outstationCabOptionResponse.slotSequence = slotSequence;
        // slots is a single nested object rather than a collection, so no size precedes it and
        // SlotType's reader consumes its own identity and fields.
        outstationCabOptionResponse.slots = SlotType$$Parcelable.read(parcel, identityMap);
        // Read as a long to match writeLong in write; reading a narrower type would shift every
        // field after it.
        outstationCabOptionResponse.defaultPickupTime = parcel.readLong();
        outstationCabOptionResponse.pickupModeText = parcel.readString();
        int tripTypesSize = parcel.readInt();
        if (tripTypesSize < 0) {
            tripTypes = null;
        } else {
            tripTypes = new HashMap<>(org.parceler.MapsUtil.initialHashMapCapacity(tripTypesSize));
            int p = 0;
            while (p < tripTypesSize) {
                tripTypes.put(parcel.readString(),
                        RideType$$Parcelable.read(parcel, identityMap));
                p++;
            }
        }
        outstationCabOptionResponse.tripTypes = tripTypes;
        outstationCabOptionResponse.calenderStartTime = parcel.readLong();
        // Binds the identity read at the start to the finished instance, so later references to
        // that identity in this parcel return this object.
        identityMap.put(identity, outstationCabOptionResponse);
        return outstationCabOptionResponse;
    }

    /**
     * Writes the response at the parcel's current position for read to decode. identityMap.getKey
     * gives -1 for an instance not yet written; any other value means this same instance is
     * already in the parcel, so only its identity int is written.
     */
    public static void write(OutstationCabOptionResponse response,
        Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(response);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registers the instance before its fields are written, so a nested object that refers
            // back to it is written as a bare identity instead of being written again.
            int newIdentity = identityMap.put(response);
            parcel.writeInt(newIdentity);

            Map<String, StripInfo> stripInfo = response.stripInfo;
            if (stripInfo == null) {
                // -1 marks a null map, which read turns back into null; an empty map writes 0 and
                // comes back empty.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(stripInfo.size());
                // Entries go out in the map's own iteration order and read puts them into a new
                // HashMap, so only the key-value pairs carry over, not that order.
                for (Map.Entry<String, StripInfo> entry : response.stripInfo.entrySet()) {
                    parcel.writeString(entry.getKey());
                    StripInfo$$Parcelable.write(entry.getValue(), parcel,
                            flags, identityMap);
                }
            }
            List<CabDetails> availableCabs = response.availableCabs;
            if (availableCabs == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(availableCabs.size());
                for (CabDetails cabDetails : response.availableCabs) {
                    CabDetails$$Parcelable.write(cabDetails, parcel, flags, identityMap);
                }
            }
            parcel.writeString(response.tripSelectionTitle);
            parcel.writeString(response.cabSelectionTitle);
            List<String> stripSubtextList = response.stripSubtext;
            if (stripSubtextList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(stripSubtextList.size());
                for (String stripSubtext : response.stripSubtext) {
                    parcel.writeString(stripSubtext);
                }
            }
            parcel.writeString(response.defaultDropDays);
            List<String> tripDisplaySequence = response.tripDisplaySequence;
            if (tripDisplaySequence == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(tripDisplaySequence.size());
                for (String tripType : response.tripDisplaySequence) {
                    parcel.writeString(tripType);
                }
            }
            List<String> slotSequence = response.slotSequence;
            if (slotSequence == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(slotSequence.size());
                for (String slot : response.slotSequence) {
                    parcel.writeString(slot);
                }
            }
            // Written with no null check and no size here, so how a null slots value is encoded is
            // left to SlotType's own write.
            SlotType$$Parcelable.write(response.slots, parcel,
                    flags, identityMap);
            parcel.writeLong(response.defaultPickupTime);
            parcel.writeString(response.pickupModeText);
            Map<String, RideType> tripTypes = response.tripTypes;
            if (tripTypes == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(tripTypes.size());
                for (Map.Entry<String, RideType> entry : response.tripTypes.entrySet()) {
                    parcel.writeString(entry.getKey());
                    RideType$$Parcelable.write(entry.getValue(), parcel,
                            flags, identityMap);
                }
            }
            // Last value of the record; read also fills calenderStartTime last.
            parcel.writeLong(response.calenderStartTime);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each call starts a new IdentityCollection, so identities are numbered from scratch for
        // every parcel, matching the fresh collection CREATOR uses on the reading side.
        write(outstationCabOptionResponse$$0, parcel, flags,
                new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        // 0 means the written data carries no file descriptors.
        return 0;
    }

    @Override
    public OutstationCabOptionResponse getParcel() {
        return outstationCabOptionResponse$$0;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild the wrapper from a parcel.
     */
    public static final Creator<OutstationCabOptionResponse$$Parcelable> CREATOR = new Creator<OutstationCabOptionResponse$$Parcelable>() {
        @Override
        public OutstationCabOptionResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new OutstationCabOptionResponse$$Parcelable(
                    read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public OutstationCabOptionResponse$$Parcelable[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; every slot starts out null.
            return new OutstationCabOptionResponse$$Parcelable[size];
        }
    };
}
