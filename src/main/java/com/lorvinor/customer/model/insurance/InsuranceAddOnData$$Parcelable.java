/*
 * Serializes an InsuranceAddOnData as an identity int, five strings, a length prefix and then each
 * AddOnPreferencesData package, and reads them back in that exact sequence. The IdentityCollection
 * created in writeToParcel or CREATOR is shared with the package wrapper calls, so one object
 * referenced more than once is written once and restored as one instance. A null packages list is
 * encoded as -1, which keeps it distinct from an empty list.
 */
package com.lorvinor.customer.model.insurance;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class InsuranceAddOnData$$Parcelable implements Parcelable, ParcelWrapper<InsuranceAddOnData> {

    private InsuranceAddOnData insuranceAddOnData;

    public InsuranceAddOnData$$Parcelable(InsuranceAddOnData data) {
        insuranceAddOnData = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(insuranceAddOnData, parcel, flags, new IdentityCollection());
    }

    public static void write(InsuranceAddOnData data, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // An instance already written is stored only as its identity
        int identity = identityCollection.getKey(data);
        // An object already written in this pass becomes just its identity int, with none of its
        // strings or packages following it.
        if (identity != -1) {
              parcel.writeInt(identity);
        } else {
              identity = identityCollection.put(data);
              parcel.writeInt(identity);
              // The strings go out as note, sub_title, profileSectionTitle, image_url, title,
              // which is not declaration order. The read side must take them in this same
              // sequence, or each value lands in the wrong field.
              parcel.writeString(data.note);
              parcel.writeString(data.sub_title);
              parcel.writeString(data.profileSectionTitle);
              parcel.writeString(data.image_url);
              parcel.writeString(data.title);
              // A null list writes -1 and no entries. An empty list writes 0.
              if (data.packages == null) {
                  parcel.writeInt(-1);
              } else {
                  parcel.writeInt(data.packages.size());
                  // Packages share this identityCollection, so a package repeated in the list is
                  // written in full only the first time.
                  for (AddOnPreferencesData addOnPreferencesData : data.packages) {
                      AddOnPreferencesData$$Parcelable.write(addOnPreferencesData, parcel, flags, identityCollection);
                  }
              }
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public InsuranceAddOnData getParcel() {
        return insuranceAddOnData;
    }

    public static final Creator<InsuranceAddOnData$$Parcelable> CREATOR = new Creator<InsuranceAddOnData$$Parcelable>() {
        @Override
        public InsuranceAddOnData$$Parcelable createFromParcel(Parcel parcel) {
            // Unparceling from CREATOR begins with an empty IdentityCollection.
            return new InsuranceAddOnData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public InsuranceAddOnData$$Parcelable[] newArray(int size) {
            return new InsuranceAddOnData$$Parcelable[size];
        }
    };

    public static InsuranceAddOnData read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // An instance already read, or still being read, is looked up by its identity
        if (identityCollection.containsKey(identity)) {
            // Hitting a reserved identity means a package refers back to an object still being
            // read, which cannot be resolved.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
              return (InsuranceAddOnData) identityCollection.get(identity);
        }
        // The object is registered under a reserved key before its strings and packages are read.
        // It is recorded under the parcel identity at the end.
        int reservation = identityCollection.reserve();
        InsuranceAddOnData data = new InsuranceAddOnData();
        identityCollection.put(reservation, data);
        data.note = parcel.readString();
        data.sub_title = parcel.readString();
        data.profileSectionTitle = parcel.readString();
        data.image_url = parcel.readString();
        data.title = parcel.readString();
        int size = parcel.readInt();
        ArrayList<AddOnPreferencesData> arrayList;
        // Any negative size yields a null list. For example, a stored size of 3 makes the loop
        // read three package records, and 0 gives an empty ArrayList.
        if (size < 0) {
              arrayList = null;
        } else {
              arrayList = new ArrayList<AddOnPreferencesData>(size);
              for (int i = 0; i < size; i++) {
                  arrayList.add(AddOnPreferencesData$$Parcelable.read(parcel, identityCollection));
              }
        }
        data.packages = arrayList;
        identityCollection.put(identity, data);
        return data;
    }
}
