/*
 * Parcels an OutstationPreBookResponseV2 for Android using the same identity-numbered layout as
 * the other wrappers in this package. For a first-seen instance, write sends an identity int, then
 * strings, the nested Note and FareBreakupPreview through their own wrappers, two size-prefixed
 * lists and a boolean stored as an int, and read consumes them in exactly that order. A repeated
 * instance within one IdentityCollection is written as a bare identity and read back as the object
 * built earlier. writeToParcel and CREATOR each start a new IdentityCollection.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

public class OutstationPreBookResponseV2$$Parcelable implements Parcelable,
    org.parceler.ParcelWrapper<OutstationPreBookResponseV2> {
    private OutstationPreBookResponseV2 outstationPreBookResponseV2$$0;

    public OutstationPreBookResponseV2$$Parcelable(
        OutstationPreBookResponseV2 response) {
        outstationPreBookResponseV2$$0 = response;
    }

    /**
     * Builds the response from the parcel, returning the instance already registered for its
     * identity when there is one.
     */
    public static OutstationPreBookResponseV2 read(Parcel parcel,
            org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // Known but only reserved means that object is still being read, so deserialization
            // stops with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException(
                        "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OutstationPreBookResponseV2) identityMap.get(identity);
        }
        OutstationPreBookResponseV2 outstationPreBookResponseV2;
        // The empty instance is stored under a reserved slot before any nested read runs, and
        // under the read identity once all fields are set.
        int reservedIdentity = identityMap.reserve();
        outstationPreBookResponseV2 = new OutstationPreBookResponseV2();
        identityMap.put(reservedIdentity, outstationPreBookResponseV2);

        outstationPreBookResponseV2.surchargeReason = parcel.readString();

        outstationPreBookResponseV2.surchargeAmount = parcel.readString();

        // note comes before the lists, matching write, which sends it right after surchargeAmount.
        outstationPreBookResponseV2.note = Note$$Parcelable.read(parcel, identityMap);

        ArrayList<SectionDetails> fareBreakupDetails = null;
        // -1 restores null and 0 an empty list; for two sections the parcel holds 2 followed by
        // two SectionDetails records.
        int fareBreakupSize = parcel.readInt();
        if (fareBreakupSize < 0) {
            fareBreakupDetails = null;
        } else {
            fareBreakupDetails = new ArrayList<>(fareBreakupSize);
            int i = 0;
            while (i < fareBreakupSize) {
                fareBreakupDetails.add(SectionDetails$$Parcelable.read(parcel, identityMap));
                i++;
            }
        }

        outstationPreBookResponseV2.fareBreakupDetails = fareBreakupDetails;
        ArrayList<TravelDetails> travelDetails = null;
        int travelDetailsSize = parcel.readInt();
        // Tested as >= 0 rather than < 0, with the same outcome as the list above: any negative
        // size leaves travelDetails null.
        if (travelDetailsSize >= 0) {
            travelDetails = new ArrayList<>(travelDetailsSize);
            int k = 0;
            while (k < travelDetailsSize) {
                travelDetails.add(TravelDetails$$Parcelable.read(parcel, identityMap));
                k++;
            }
        }
        outstationPreBookResponseV2.travelDetails = travelDetails;
        outstationPreBookResponseV2.rateCardId = parcel.readString();
        outstationPreBookResponseV2.dynamicPricingText = parcel.readString();
        outstationPreBookResponseV2.carModelText = parcel.readString();
        outstationPreBookResponseV2.categoryText = parcel.readString();
        // The boolean travels as an int: write sends 1 for true and 0 for false, and any value
        // other than 1 reads as false.
        outstationPreBookResponseV2.dynamicPricingFlow = parcel.readInt() == 1;

        String dynamicPricingLevel = parcel.readString();
        outstationPreBookResponseV2.dynamicPricingLevel = dynamicPricingLevel;

        String surchargeType = parcel.readString();
        outstationPreBookResponseV2.surchargeType = surchargeType;

        // A single nested object read with the shared identityMap and no size prefix.
        outstationPreBookResponseV2.fareBreakupPreview = FareBreakupPreview$$Parcelable.read(
                parcel, identityMap);

        String categoryId = parcel.readString();
        outstationPreBookResponseV2.categoryId = categoryId;
        // outstationFareEstimate is the last value written, so it is read last.
        outstationPreBookResponseV2.outstationFareEstimate = parcel.readString();

        // Binds the identity read first to the finished object, so later repeats of it in this
        // parcel return this instance.
        identityMap.put(identity, outstationPreBookResponseV2);
        return outstationPreBookResponseV2;
    }

    public static void write(OutstationPreBookResponseV2 response,
                             Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this IdentityCollection; any other
        // value is its earlier number, and only that number is sent.
        int identity = identityMap.getKey(response);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Registered before its fields are written, so nested writers that meet this same
            // instance emit only its identity.
            int newIdentity = identityMap.put(response);
            parcel.writeInt(newIdentity);

            parcel.writeString(response.surchargeReason);


            parcel.writeString(response.surchargeAmount);


            Note$$Parcelable.write(
                    response.note, parcel, flags, identityMap);

            List<SectionDetails> fareBreakupDetails = response.fareBreakupDetails;
            if (fareBreakupDetails == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(fareBreakupDetails.size());
                for (SectionDetails sectionDetails : response.fareBreakupDetails) {
                    SectionDetails$$Parcelable.write(
                            sectionDetails, parcel, flags, identityMap);
                }
            }
            List<TravelDetails> travelDetailsList = response.travelDetails;
            if (travelDetailsList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(travelDetailsList.size());
                for (TravelDetails travelDetails : response.travelDetails) {
                    TravelDetails$$Parcelable.write(
                            travelDetails, parcel, flags, identityMap);
                }
            }

            String rateCardId = response.rateCardId;
            parcel.writeString(rateCardId);

            String dynamicPricingText = response.dynamicPricingText;
            parcel.writeString(dynamicPricingText);

            String carModelText = response.carModelText;
            parcel.writeString(carModelText);

            String categoryText = response.categoryText;
            parcel.writeString(categoryText);
            parcel.writeInt(response.dynamicPricingFlow ? 1 : 0);

            String dynamicPricingLevel = response.dynamicPricingLevel;
            parcel.writeString(dynamicPricingLevel);

            String surchargeType = response.surchargeType;
            parcel.writeString(surchargeType);

            // Passed without a null check, so encoding a null fareBreakupPreview is left to
            // FareBreakupPreview's own write.
            FareBreakupPreview$$Parcelable.write(
                    response.fareBreakupPreview, parcel, flags,
                    identityMap);

            String categoryId = response.categoryId;
            parcel.writeString(categoryId);
            // Follows categoryId here and in read; moving either one breaks decoding of this
            // record.
            parcel.writeString(response.outstationFareEstimate);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per call numbers identities from scratch, matching the fresh
        // one CREATOR uses when reading.
        write(outstationPreBookResponseV2$$0, parcel, flags,
                new org.parceler.IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OutstationPreBookResponseV2 getParcel() {
        return outstationPreBookResponseV2$$0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild the wrapper, calling read with a new
     * IdentityCollection.
     */
    public static final Creator<OutstationPreBookResponseV2$$Parcelable> CREATOR = new Creator<OutstationPreBookResponseV2$$Parcelable>() {

        @Override
        public OutstationPreBookResponseV2$$Parcelable createFromParcel(Parcel parcel) {
            return new OutstationPreBookResponseV2$$Parcelable(
                    read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public OutstationPreBookResponseV2$$Parcelable[] newArray(int size) {
            return new OutstationPreBookResponseV2$$Parcelable[size];
        }
    };
}
