/*
 * Moves a SearchData object through an Android Parcel: write flattens its fields in one fixed
 * sequence, and read builds a new SearchData by consuming that sequence in the same order. Each
 * object is preceded by an integer id from an IdentityCollection, so an instance already written
 * in the same pass is sent as its id alone and restored as the same reference. Booleans travel as
 * 1 or 0, and the string list and the byte-keyed map are each preceded by a size, with -1 standing
 * for null.
 */
package yoda.selfdrive.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.parceler.MapsUtil;

public class SearchData$$Parcelable
    implements Parcelable, ParcelWrapper<SearchData>
{

    private SearchData searchData;
    /**
     * Used by Android to rebuild wrappers; each createFromParcel call starts a new
     * IdentityCollection, so ids are only shared inside one read.
     */
    public static final Parcelable.Creator<SearchData$$Parcelable> CREATOR = new Parcelable.Creator<SearchData$$Parcelable>() {

        @Override
        public SearchData$$Parcelable createFromParcel(Parcel parcel) {
            return new SearchData$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SearchData$$Parcelable[] newArray(int size) {
            return new SearchData$$Parcelable[size] ;
        }

    };

    public SearchData$$Parcelable(SearchData data) {
        searchData = data;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(searchData, parcel, flags, new IdentityCollection());
    }

    /**
     * The order of writes defines the layout read expects; changing one method without the other
     * shifts every later field and corrupts the result.
     */
    public static void write(SearchData data, Parcel parcel, int flags, IdentityCollection identitycollection) {
        int i = identitycollection.getKey(data);
        // -1 means the instance has not been written yet
        if (i == -1) {
            parcel.writeInt(identitycollection.put(data));
            parcel.writeInt(data.showCurrentLocation ? 1 : 0);
            parcel.writeString(data.dropMode);
            parcel.writeDouble(data.latitude);
            parcel.writeString(data.title);
            parcel.writeByteArray(data.adapterList);
            parcel.writeInt(data.caching ? 1 : 0);
            parcel.writeInt(data.isSearchFromRideNow ? 1 : 0);
            // -1 marks a null list so read can restore null rather than an empty list; an empty
            // list writes 0 and comes back empty.
            if (data.noResultText == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(data.noResultText.size());
                String s;
                // Each string is written in the loop's update step, right after next() fetched it
                // in the body.
                for (Iterator iterator = data.noResultText.iterator(); iterator.hasNext(); parcel.writeString(s))
                    s = (String)iterator.next();

            }
            parcel.writeInt(data.searchOffline ? 1 : 0);
            parcel.writeInt(data.skipDropMode ? 1 : 0);
            parcel.writeInt(data.showHomeWork ? 1 : 0);
            parcel.writeString(data.callerTag);
            parcel.writeString(data.hint);
            if (data.header == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(data.header.size());
                java.util.Map.Entry entry;
                // Per entry the stream holds a key marker, then the byte if the key is present,
                // then the value string, which is written in the update step after the key.
                for (Iterator iterator1 = data.header.entrySet().iterator(); iterator1.hasNext(); parcel.writeString((String)entry.getValue())) {
                    entry = (java.util.Map.Entry)iterator1.next();
                    // a null key is marked with -1, otherwise 1 followed by the byte
                    if (entry.getKey() == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeByte(((Byte)entry.getKey()).byteValue());
                    }
                }

            }
            parcel.writeInt(data.continueOnFailure ? 1 : 0);
            parcel.writeString(data.tag);
            parcel.writeString(data.categoryId);
            parcel.writeDouble(data.longitude);
        } else {
            parcel.writeInt(i);
        }
    }

    public static SearchData read(Parcel parcel, IdentityCollection identitycollection) {
        int i = parcel.readInt();
        if (identitycollection.containsKey(i)) {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (SearchData)identitycollection.get(i);
            }
        }
        // The slot is reserved and filled before reading fields, so a reference back to this
        // object during the read is caught as a loop.
        int j = identitycollection.reserve();
        SearchData data = new SearchData();
        identitycollection.put(j, data);
        // Only 1 reads as true, matching the 1 or 0 that write produced.
        data.showCurrentLocation = parcel.readInt() == 1;
        data.dropMode = parcel.readString();
        data.latitude = parcel.readDouble();
        data.title = parcel.readString();
        // createByteArray is the counterpart of writeByteArray and allocates the array from the
        // length stored with it.
        data.adapterList = parcel.createByteArray();
        data.caching = parcel.readInt() == 1;
        data.isSearchFromRideNow = parcel.readInt() == 1;
        int listSize = parcel.readInt();
        Object list;
        // A negative size is the null marker from write; any other value, including 0, builds a
        // list holding that many strings.
        if (listSize < 0) {
            list = null;
        } else {
            list = new ArrayList(listSize);
            for (int index = 0; index < listSize; index++)
                ((ArrayList) (list)).add(parcel.readString());

        }
        data.noResultText = ((ArrayList) (list));
        data.searchOffline = parcel.readInt() == 1;
        data.skipDropMode = parcel.readInt() == 1;
        data.showHomeWork = parcel.readInt() == 1;
        data.callerTag = parcel.readString();
        data.hint = parcel.readString();
        int mapSize = parcel.readInt();
        Object map;
        if (mapSize < 0) {
            map = null;
        } else {
            // MapsUtil chooses the starting capacity from the entry count, so filling the map
            // follows directly from the stored size.
            map = new HashMap(MapsUtil.initialHashMapCapacity(mapSize));
            for (int index = 0; index < mapSize; index++) {
                Object key;
                // A negative marker means the key was null and no byte follows; otherwise exactly
                // one byte is read as the key, e.g. marker 1 then byte 3 gives key 3.
                if (parcel.readInt() < 0)
                    key = null;
                else
                    key = Byte.valueOf(parcel.readByte());
                ((HashMap) (map)).put(key, parcel.readString());
            }

        }
        data.header = ((HashMap) (map));
        data.continueOnFailure = parcel.readInt() == 1;
        data.tag = parcel.readString();
        data.categoryId = parcel.readString();
        data.longitude = parcel.readDouble();
        // Stored under the stream id so later references in the same pass return this same object.
        identitycollection.put(i, data);
        return data;
    }

    @Override
    public SearchData getParcel() {
        return searchData;
    }
}
