/*
 * Flattens a PassHistoryDetails, including fields it inherits from BasePassDetails, into a Parcel
 * and rebuilds it using Parceler's identity scheme. For a first occurrence, write emits an
 * identity int followed by two nested string tables, several strings and a string list, and read
 * consumes that same sequence in the same order. The entry points writeToParcel and CREATOR each
 * start a fresh IdentityCollection, while the public static write and read accept a map supplied
 * by the caller.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class PassHistoryDetails$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<PassHistoryDetails> {
    private PassHistoryDetails passHistoryDetails;

    /**
     * Android recreates the wrapper through this field, and each parcel decode gets its own
     * identity map.
     */
    public static final Creator<PassHistoryDetails$$Parcelable> CREATOR = new Creator<PassHistoryDetails$$Parcelable>() {
        @Override
        public PassHistoryDetails$$Parcelable createFromParcel(Parcel parcel) {
            return new PassHistoryDetails$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public PassHistoryDetails$$Parcelable[] newArray(int size) {
            return new PassHistoryDetails$$Parcelable[size];
        }
    };

    public PassHistoryDetails$$Parcelable(PassHistoryDetails details) {
        passHistoryDetails = details;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh map means duplicates are only collapsed within this single write.
        write(passHistoryDetails, parcel, flags, new IdentityCollection());
    }

    /**
     * For an instance not yet seen, every field follows its key. Tables use a two-level count
     * scheme: expiredDetails [["a","b"], null] becomes 2, 2, "a", "b", -1, and a null table
     * becomes a single -1.
     */
    public static void write(PassHistoryDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written is stored only as its identity.
        int identity = identityMap.getKey(details);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(details));
            if(details.expiredDetails == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(details.expiredDetails.size());
                java.util.Iterator<ArrayList<String>> rowIterator = details.expiredDetails.iterator();
                while(rowIterator.hasNext()) {
                    ArrayList<String> row = rowIterator.next();
                    // A null row inside a table is kept as -1 so read puts a null element back at
                    // the same index.
                    if(row == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(row.size());
                        java.util.Iterator<String> valueIterator = row.iterator();
                        while(valueIterator.hasNext()) {
                            String value = valueIterator.next();
                            parcel.writeString(value);
                        }
                    }
                }
            }
            parcel.writeString(details.expiredOn);
            parcel.writeString(details.amountSaved);
            // expiredHeader uses the same two-level scheme and must follow amountSaved, because
            // read expects it there.
            if(details.expiredHeader == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(details.expiredHeader.size());
                java.util.Iterator<ArrayList<String>> rowIterator = details.expiredHeader.iterator();
                while(rowIterator.hasNext()) {
                    ArrayList<String> row = rowIterator.next();
                    if(row == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(row.size());
                        java.util.Iterator<String> valueIterator = row.iterator();
                        while(valueIterator.hasNext()) {
                            String value = valueIterator.next();
                            parcel.writeString(value);
                        }
                    }
                }
            }
            // city, tncList, header, id and subHeader are not declared in PassHistoryDetails, so
            // they come from BasePassDetails; renaming them there requires editing this wrapper.
            parcel.writeString(details.city);
            // Writes -1 for a null list, otherwise the count and then each string.
            if(details.tncList == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(details.tncList.size());
                java.util.Iterator<String> tncIterator = details.tncList.iterator();
                while(tncIterator.hasNext()) {
                    String value = tncIterator.next();
                    parcel.writeString(value);
                }
            }
            parcel.writeString(details.header);
            parcel.writeString(details.id);
            parcel.writeString(details.subHeader);
        }
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors in the flattened data.
        return 0;
    }

    /**
     * A known key returns the stored instance with nothing more read, and a reserved key throws
     * because that instance is still being decoded. Otherwise the new object is registered before
     * decoding, then again under the parcel's identity afterwards.
     */
    public static PassHistoryDetails read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PassHistoryDetails)identityMap.get(identity);
            }
        } else {
            int reservation = identityMap.reserve();
            PassHistoryDetails olaSharePassDetailsObj = new PassHistoryDetails();
            identityMap.put(reservation, olaSharePassDetailsObj);
            // A negative outer count means the table was null. Each row then carries its own
            // count, where a negative count means a null row, so reading 2, 2, "a", "b", -1
            // rebuilds [["a","b"], null].
            int detailsCount = parcel.readInt();
            ArrayList<ArrayList<String>> expiredDetails;
            if(detailsCount < 0) {
                expiredDetails = null;
            } else {
                expiredDetails = new ArrayList<>(detailsCount);
                for(int i = 0; i < detailsCount; ++i) {
                    int rowSize = parcel.readInt();
                    ArrayList<String> row;
                    if(rowSize < 0) {
                        row = null;
                    } else {
                        row = new ArrayList<>(rowSize);
                        for(int j = 0; j < rowSize; ++j) {
                            row.add(parcel.readString());
                        }
                    }
                    expiredDetails.add(row);
                }
            }
            olaSharePassDetailsObj.expiredDetails = expiredDetails;
            olaSharePassDetailsObj.expiredOn = parcel.readString();
            olaSharePassDetailsObj.amountSaved = parcel.readString();
            // Same two-level scheme, read here because write places it after amountSaved.
            int headerCount = parcel.readInt();
            ArrayList<ArrayList<String>> expiredHeader;
            if(headerCount < 0) {
                expiredHeader = null;
            } else {
                expiredHeader = new ArrayList<>(headerCount);
                for(int i = 0; i < headerCount; ++i) {
                    int rowSize = parcel.readInt();
                    ArrayList<String> row;
                    if(rowSize < 0) {
                        row = null;
                    } else {
                        row = new ArrayList<>(rowSize);
                        for(int j = 0; j < rowSize; ++j) {
                            row.add(parcel.readString());
                        }
                    }
                    expiredHeader.add(row);
                }
            }
            olaSharePassDetailsObj.expiredHeader = expiredHeader;
            olaSharePassDetailsObj.city = parcel.readString();
            // A negative count restores a null list, and zero restores an empty one.
            int tncCount = parcel.readInt();
            ArrayList<String> tncList;
            if(tncCount < 0) {
                tncList = null;
            } else {
                tncList = new ArrayList<>(tncCount);
                for(int i = 0; i < tncCount; ++i) {
                    tncList.add(parcel.readString());
                }
            }
            olaSharePassDetailsObj.tncList = tncList;
            olaSharePassDetailsObj.header = parcel.readString();
            olaSharePassDetailsObj.id = parcel.readString();
            olaSharePassDetailsObj.subHeader = parcel.readString();
            // Later occurrences of this key in the same parcel resolve to this object.
            identityMap.put(identity, olaSharePassDetailsObj);
            return olaSharePassDetailsObj;
        }
    }

    @Override
    public PassHistoryDetails getParcel() {
        // After createFromParcel this is the rebuilt instance.
        return passHistoryDetails;
    }
}
