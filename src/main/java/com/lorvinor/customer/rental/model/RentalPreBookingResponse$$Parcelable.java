/*
 * Flattens a RentalPreBookingResponse into an Android Parcel and rebuilds it from one, using
 * Parceler's IdentityCollection to give each instance a number, so an instance met twice is
 * written once and afterwards referred to only by that number. writeToParcel and CREATOR each
 * start an empty IdentityCollection and hand it to the static write and read. These pass it on to
 * the AvailableCabs, AddOnPackages, BookingBlockerSheetData and TripDuration writers and readers,
 * so one numbering covers the whole object graph of a single parcel operation. read must take
 * values in exactly the order write puts them. A list or map goes out as its size, or -1 for null,
 * followed by its elements.
 */
package com.lorvinor.customer.rental.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.insurance.AddOnPackages;
import com.lorvinor.customer.model.insurance.AddOnPackages$$Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.parceler.MapsUtil;

import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.BookingBlockerSheetData$$Parcelable;

public class RentalPreBookingResponse$$Parcelable
        implements Parcelable, ParcelWrapper<RentalPreBookingResponse> {
    /**
     * The wrapped response: set by the constructor, serialised by writeToParcel and returned by
     * getParcel.
     */
    private RentalPreBookingResponse rentalPreBookingResponse;

    public static final Parcelable.Creator<RentalPreBookingResponse$$Parcelable> CREATOR = new Parcelable.Creator<RentalPreBookingResponse$$Parcelable>() {
        @Override
        public RentalPreBookingResponse$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel gets its own IdentityCollection, so identity numbers never carry over
            // from one parcel to another.
            return new RentalPreBookingResponse$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public RentalPreBookingResponse$$Parcelable[] newArray(int size) {
            return new RentalPreBookingResponse$$Parcelable[size];
        }
    };

    public RentalPreBookingResponse$$Parcelable(RentalPreBookingResponse response) {
        this.rentalPreBookingResponse = response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Starts a fresh numbering for this top-level write, matching the fresh collection CREATOR
        // uses on the read side.
        write(rentalPreBookingResponse, parcel, flags, new IdentityCollection());
    }

    public static void write(RentalPreBookingResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this operation; a known instance has
        // only its number written and its fields are skipped.
        int identity = identityMap.getKey(response);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new number, which goes out ahead of the
            // fields so read can register the rebuilt object under it.
            parcel.writeInt(identityMap.put(response));
            // Null and empty lists differ on the wire: null writes -1 and an empty list writes 0;
            // for example ["a", "b"] becomes 2, "a", "b".
            if (response.fareDetailsNotes == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(response.fareDetailsNotes.size());
                for (String note : response.fareDetailsNotes) {
                    parcel.writeString(note);
                }
            }
            parcel.writeString(response.requestType);
            if (response.availableCabs == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(response.availableCabs.size());
                for (AvailableCabs availableCabs : response.availableCabs) {
                    AvailableCabs$$Parcelable.write(availableCabs, parcel, flags, identityMap);
                }
            }
            if (response.addOnDetails == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(response.addOnDetails.size());
                for (AddOnPackages addOnPackages : response.addOnDetails) {
                    AddOnPackages$$Parcelable.write(addOnPackages, parcel, flags, identityMap);
                }
            }
            // These string fields are not in their declaration order in RentalPreBookingResponse;
            // read expects exactly this order, so a new field must be added at the same position
            // in both methods.
            parcel.writeString(response.messageStripText);
            parcel.writeString(response.categorySelectionText);
            if (response.bookingBlockerSheetData == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(response.bookingBlockerSheetData.size());
                // Each entry goes out as its key string then its value; the entry order follows
                // the map's iteration, which read does not rely on because it puts every pair into
                // a new HashMap.
                for (Map.Entry<String, BookingBlockerSheetData> entry : response.bookingBlockerSheetData.entrySet()) {
                    parcel.writeString(entry.getKey());
                    BookingBlockerSheetData$$Parcelable.write(entry.getValue(), parcel, flags, identityMap);
                }
            }
            parcel.writeString(response.addOnNotAvailableText);
            parcel.writeString(response.cabSelectionEtaText);
            parcel.writeString(response.header);
            parcel.writeString(response.text);
            parcel.writeString(response.packageSelectionText);
            if (response.tripDuration == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(response.tripDuration.size());
                for (TripDuration tripDuration : response.tripDuration) {
                    TripDuration$$Parcelable.write(tripDuration, parcel, flags, identityMap);
                }
            }
            // status is written last and read last; anything appended after it must be appended in
            // read too.
            parcel.writeString(response.status);
        }
    }

    public static RentalPreBookingResponse read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is the instance number from write; if the collection already has it, the
        // object was rebuilt earlier in this operation.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A number still reserved belongs to an instance whose fields are being read further
            // up the call stack, which Parceler cannot resolve, so it throws.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Returning the stored instance keeps a response that appeared twice in the written
            // graph as one shared object.
            return (RentalPreBookingResponse) identityMap.get(identity);
        }
        // Register the new instance under a reserved identity before reading its fields.
        int reservedIdentity = identityMap.reserve();
        // Built with the no-argument constructor and filled by direct field assignment, so the
        // model needs that constructor and assignable public fields.
        RentalPreBookingResponse response = new RentalPreBookingResponse();
        identityMap.put(reservedIdentity, response);
        int notesSize = parcel.readInt();
        ArrayList<String> notes;
        // Any negative size, not only -1, gives null; a size of 0 gives an empty list.
        if (notesSize < 0) {
            notes = null;
        } else {
            notes = new ArrayList<String>(notesSize);
            for (int index = 0; index < notesSize; index++) {
                notes.add(parcel.readString());
            }
        }
        response.fareDetailsNotes = notes;
        response.requestType = parcel.readString();
        int cabsSize = parcel.readInt();
        ArrayList<AvailableCabs> cabs;
        if (cabsSize < 0) {
            cabs = null;
        } else {
            cabs = new ArrayList<AvailableCabs>(cabsSize);
            for (int index = 0; index < cabsSize; index++) {
                cabs.add(AvailableCabs$$Parcelable.read(parcel, identityMap));
            }
        }
        response.availableCabs = cabs;
        int addOnsSize = parcel.readInt();
        ArrayList<AddOnPackages> addOns;
        if (addOnsSize < 0) {
            addOns = null;
        } else {
            addOns = new ArrayList<AddOnPackages>(addOnsSize);
            for (int index = 0; index < addOnsSize; index++) {
                addOns.add(AddOnPackages$$Parcelable.read(parcel, identityMap));
            }
        }
        response.addOnDetails = addOns;
        response.messageStripText = parcel.readString();
        response.categorySelectionText = parcel.readString();
        int sheetsSize = parcel.readInt();
        HashMap<String, BookingBlockerSheetData> sheets;
        if (sheetsSize < 0) {
            sheets = null;
        } else {
            // The capacity comes from MapsUtil for sheetsSize entries; a repeated key would
            // overwrite the earlier value, though a map written by write cannot contain one.
            sheets = new HashMap<String, BookingBlockerSheetData>(MapsUtil.initialHashMapCapacity(sheetsSize));
            for (int index = 0; index < sheetsSize; index++) {
                String key = parcel.readString();
                BookingBlockerSheetData sheetData = BookingBlockerSheetData$$Parcelable.read(parcel, identityMap);
                sheets.put(key, sheetData);
            }
        }
        response.bookingBlockerSheetData = sheets;
        response.addOnNotAvailableText = parcel.readString();
        response.cabSelectionEtaText = parcel.readString();
        response.header = parcel.readString();
        response.text = parcel.readString();
        response.packageSelectionText = parcel.readString();
        int durationsSize = parcel.readInt();
        ArrayList<TripDuration> durations;
        if (durationsSize < 0) {
            durations = null;
        } else {
            durations = new ArrayList<TripDuration>(durationsSize);
            for (int index = 0; index < durationsSize; index++) {
                durations.add(TripDuration$$Parcelable.read(parcel, identityMap));
            }
        }
        response.tripDuration = durations;
        response.status = parcel.readString();
        // Registers the finished object under the number read from the parcel, so later references
        // carrying that number return this instance.
        identityMap.put(identity, response);
        return response;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents carry no file descriptors.
        return 0;
    }

    @Override
    public RentalPreBookingResponse getParcel() {
        // Returns the wrapped object: the one given to the constructor, or the one CREATOR
        // rebuilt.
        return rentalPreBookingResponse;
    }
}
