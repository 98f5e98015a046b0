/*
 * Moves a HttpsErrorCodes.FareExpirySheet into and out of an Android Parcel under the Parceler
 * wrapper contract. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand off to the static write and read, which other wrappers can call with
 * a shared collection. The parcel holds an integer token followed by four strings, and read must
 * consume them in exactly the order write produced them.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HttpsErrorCodes$FareExpirySheet$$Parcelable
    implements Parcelable, ParcelWrapper<HttpsErrorCodes.FareExpirySheet>
{

    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;
    /**
     * Android calls createFromParcel to unpack the wrapper; each call gets its own
     * IdentityCollection, so shared references resolve only within one parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<HttpsErrorCodes$FareExpirySheet$$Parcelable> CREATOR = new Creator<HttpsErrorCodes$FareExpirySheet$$Parcelable>() {


        @Override
        public HttpsErrorCodes$FareExpirySheet$$Parcelable createFromParcel(Parcel parcel) {
            return new HttpsErrorCodes$FareExpirySheet$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HttpsErrorCodes$FareExpirySheet$$Parcelable[] newArray(int size) {
            return new HttpsErrorCodes$FareExpirySheet$$Parcelable[size] ;
        }

    };

    public HttpsErrorCodes$FareExpirySheet$$Parcelable(HttpsErrorCodes.FareExpirySheet sheet) {
        fareExpirySheet = sheet;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(fareExpirySheet, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance already in identityMap is written as its token alone, so a sheet reached twice
     * in one write is stored once; otherwise put assigns a new token that goes before the fields.
     */
    public static void write(HttpsErrorCodes.FareExpirySheet sheet, Parcel parcel, int flags, IdentityCollection identityMap) {
        int token = identityMap.getKey(sheet);
        if (token != -1) {
            parcel.writeInt(token);
        } else {
            parcel .writeInt(identityMap.put(sheet));
            // Field order here is subtext, fareSubText, ctaText, text; read uses the same order,
            // so adding or moving a field means changing both methods.
            parcel .writeString(sheet.subtext);
            parcel .writeString(sheet.fareSubText);
            parcel .writeString(sheet.ctaText);
            parcel .writeString(sheet.text);
        }
    }

    public static HttpsErrorCodes.FareExpirySheet read(Parcel parcel, IdentityCollection identityMap) {
        int token = parcel.readInt();
        if (identityMap.containsKey(token)) {
            // A reserved token belongs to an instance that is still being built further up the
            // read, so it cannot be returned yet.
            if (identityMap.isReserved(token)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (HttpsErrorCodes.FareExpirySheet) identityMap.get(token);
        }
        HttpsErrorCodes.FareExpirySheet sheet = new HttpsErrorCodes.FareExpirySheet();
        int nextToken = identityMap .reserve();
        // The new sheet is held under a reserved key while its strings are read.
        identityMap.put(nextToken, sheet);
        sheet .subtext = parcel .readString();
        sheet .fareSubText = parcel .readString();
        sheet .ctaText = parcel .readString();
        sheet .text = parcel .readString();
        // Registering the finished sheet under the parcel's token lets later references to that
        // token return this same object.
        identityMap.put(token, sheet);
        return sheet;
    }

    @Override
    public HttpsErrorCodes.FareExpirySheet getParcel() {
        return fareExpirySheet;
    }

}
