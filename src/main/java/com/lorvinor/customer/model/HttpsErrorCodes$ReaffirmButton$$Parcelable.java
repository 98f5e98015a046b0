/*
 * Moves a HttpsErrorCodes.ReaffirmButton into and out of an Android Parcel under the Parceler
 * wrapper contract. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand off to the static write and read. The parcel holds an integer token
 * and then action and title, and read must take them in that same order.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class HttpsErrorCodes$ReaffirmButton$$Parcelable
    implements Parcelable, ParcelWrapper<HttpsErrorCodes.ReaffirmButton>
{

    private HttpsErrorCodes.ReaffirmButton reaffirmButton;
    /**
     * Each createFromParcel call uses a new IdentityCollection, so tokens are matched only within
     * one parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<HttpsErrorCodes$ReaffirmButton$$Parcelable> CREATOR = new Creator<HttpsErrorCodes$ReaffirmButton$$Parcelable>() {


        @Override
        public HttpsErrorCodes$ReaffirmButton$$Parcelable createFromParcel(Parcel parcel) {
            return new HttpsErrorCodes$ReaffirmButton$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public HttpsErrorCodes$ReaffirmButton$$Parcelable[] newArray(int size) {
            return new HttpsErrorCodes$ReaffirmButton$$Parcelable[size] ;
        }

    };

    public HttpsErrorCodes$ReaffirmButton$$Parcelable(HttpsErrorCodes.ReaffirmButton button) {
        reaffirmButton = button;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(reaffirmButton, parcel, flags, new IdentityCollection());
    }

    /**
     * A button already present in identityMap is written as its token only; a new one gets a fresh
     * token from put, followed by action then title. If the same button is written twice with one
     * collection, the second write emits just the token.
     */
    public static void write(HttpsErrorCodes.ReaffirmButton button, Parcel parcel, int flags, IdentityCollection identityMap) {
        int token = identityMap.getKey(button);
        if (token != -1) {
            parcel.writeInt(token);
        } else {
            parcel .writeInt(identityMap.put(button));
            parcel .writeString(button.action);
            parcel .writeString(button.title);
        }
    }

    public static HttpsErrorCodes.ReaffirmButton read(Parcel parcel, IdentityCollection identityMap) {
        int token = parcel.readInt();
        if (identityMap.containsKey(token)) {
            // A reserved token marks an instance still under construction, so returning it would
            // expose an unfinished object.
            if (identityMap.isReserved(token)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (HttpsErrorCodes.ReaffirmButton) identityMap.get(token);
        }
        HttpsErrorCodes.ReaffirmButton button = new HttpsErrorCodes.ReaffirmButton();
        int nextToken = identityMap .reserve();
        // The button is held under a reserved key while its two strings are read.
        identityMap.put(nextToken, button);
        button .action = parcel .readString();
        button .title = parcel .readString();
        // Mapping the parcel's token to the finished button makes later repeats of that token
        // resolve to this object.
        identityMap.put(token, button);
        return button;
    }

    @Override
    public HttpsErrorCodes.ReaffirmButton getParcel() {
        return reaffirmButton;
    }

}
