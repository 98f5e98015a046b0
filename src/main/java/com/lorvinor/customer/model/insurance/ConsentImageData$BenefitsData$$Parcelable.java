/*
 * Serializes a ConsentImageData.BenefitsData, whose only content is benefitsList, as an identity
 * int, a length prefix, and then each BenefitsList entry via
 * ConsentImageData$BenefitsList$$Parcelable. The IdentityCollection passed in is shared with those
 * entry writes and reads, so an entry object that appears twice is written once and read back as
 * the same instance. The length prefix uses -1 for a null list, which keeps null and empty apart.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class ConsentImageData$BenefitsData$$Parcelable implements Parcelable, ParcelWrapper<ConsentImageData.BenefitsData> {

    private ConsentImageData.BenefitsData benefitsData;

    public ConsentImageData$BenefitsData$$Parcelable(ConsentImageData.BenefitsData data) {
        benefitsData = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(benefitsData, parcel, flags, new IdentityCollection());
    }

    public static void write(ConsentImageData.BenefitsData data, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // An instance already written is stored only as its identity
        int identity = identityCollection.getKey(data);
        if (identity != -1) {
              parcel.writeInt(identity);
        } else {
              identity = identityCollection.put(data);
              parcel.writeInt(identity);
              // A null list is written as size -1 with no entries, while an empty list writes 0,
              // so the reader can restore each case exactly.
              if (data.benefitsList == null) {
                  parcel.writeInt(-1);
              } else {
                  parcel.writeInt(data.benefitsList.size());
                  // Each entry goes through the shared identityCollection, so a repeated entry
                  // costs only its identity int.
                  for (ConsentImageData.BenefitsList benefitsList : data.benefitsList) {
                      ConsentImageData$BenefitsList$$Parcelable.write(benefitsList, parcel, flags, identityCollection);
                  }
              }
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public ConsentImageData.BenefitsData getParcel() {
        return benefitsData;
    }

    public static final Creator<ConsentImageData$BenefitsData$$Parcelable> CREATOR = new Creator<ConsentImageData$BenefitsData$$Parcelable>() {
        @Override
        public ConsentImageData$BenefitsData$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per top-level read means identities from another parcel
            // pass never match here.
            return new ConsentImageData$BenefitsData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ConsentImageData$BenefitsData$$Parcelable[] newArray(int size) {
            return new ConsentImageData$BenefitsData$$Parcelable[size];
        }
    };

    public static ConsentImageData.BenefitsData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // An instance already read, or still being read, is looked up by its identity
        if (identityCollection.containsKey(identity)) {
            // A known but reserved identity means an entry refers back to an object still under
            // construction, which cannot be resolved.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
              return (ConsentImageData.BenefitsData) identityCollection.get(identity);
        }
        // The object is registered before its entries are read and recorded under the parcel
        // identity only after all of them are done.
        int reservation = identityCollection.reserve();
        ConsentImageData.BenefitsData data = new ConsentImageData.BenefitsData();
        identityCollection.put(reservation, data);
        int size = parcel.readInt();
        ArrayList<ConsentImageData.BenefitsList> arrayList;
        // Any negative size restores a null list, not only -1. A size of 0 gives an empty
        // ArrayList. For a written list of 2 entries, the int 2 is read first, followed by exactly
        // two entry records.
        if (size < 0) {
              arrayList = null;
        } else {
              arrayList = new ArrayList<ConsentImageData.BenefitsList>(size);
              for (int i = 0; i < size; i++) {
                  arrayList.add(ConsentImageData$BenefitsList$$Parcelable.read(parcel, identityCollection));
              }
        }
        data.benefitsList = arrayList;
        identityCollection.put(identity, data);
        return data;
    }
}
