/*
 * Parceler wrapper for GamificationPayloadCreateUser. write() emits a key followed by voucher,
 * screen header and consent, and read() consumes them in the same order. Voucher and
 * MarketingConsentSignUp are handled by their own wrappers sharing one IdentityCollection.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GamificationPayloadCreateUser$$Parcelable
    implements Parcelable, ParcelWrapper<GamificationPayloadCreateUser>
{

    private GamificationPayloadCreateUser gamificationPayloadCreateUser;
    public static final Parcelable.Creator<GamificationPayloadCreateUser$$Parcelable> CREATOR = new Parcelable.Creator<GamificationPayloadCreateUser$$Parcelable>() {


        // Each rebuilt parcel gets a new empty IdentityCollection.
        public GamificationPayloadCreateUser$$Parcelable createFromParcel(Parcel parcel) {
            return new GamificationPayloadCreateUser$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public GamificationPayloadCreateUser$$Parcelable[] newArray(int size) {
            return new GamificationPayloadCreateUser$$Parcelable[size];
        }

    }
    ;

    public GamificationPayloadCreateUser$$Parcelable(GamificationPayloadCreateUser user) {
        gamificationPayloadCreateUser = user;
    }

    public static GamificationPayloadCreateUser read(Parcel parcel, IdentityCollection identitycollection) {
        // This int is the first value write() puts down. When identitycollection.containsKey(i) holds, no
        // field values follow it.
        int i = parcel.readInt();
        // A known key whose slot is only reserved means the object is still under construction, so
        // a loop is reported; a filled slot returns the instance already built.
        if (identitycollection.containsKey(i)) {
            if (identitycollection.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (GamificationPayloadCreateUser)identitycollection.get(i);
            }
        }
        // Registering the empty instance before reading the nested voucher and consent keeps it
        // marked as under construction while they are read.
        int j = identitycollection.reserve();
        GamificationPayloadCreateUser user = new GamificationPayloadCreateUser();
        identitycollection.put(j, user);
        // Order must mirror write(): voucher, screenHeader, consent; a mismatch makes readString
        // consume bytes written by a nested wrapper.
        user.voucher = Voucher$$Parcelable.read(parcel, identitycollection);
        user.screenHeader = parcel.readString();
        user.consent = MarketingConsentSignUp$$Parcelable.read(parcel, identitycollection);
        // Links the writer's key to the finished object for later back-references.
        identitycollection.put(i, user);
        return user;
    }

    public static void write(GamificationPayloadCreateUser user, Parcel parcel, int i, IdentityCollection identitycollection) {
        // -1 means not yet written in this collection; otherwise only the key is written and the
        // fields are skipped.
        int j = identitycollection.getKey(user);
        if (j != -1) {
            parcel.writeInt(j);
            return;
        }
        parcel.writeInt(identitycollection.put(user));
        Voucher$$Parcelable.write(user.voucher, parcel, i, identitycollection);
        parcel.writeString(user.screenHeader);
        MarketingConsentSignUp$$Parcelable.write(user.consent, parcel, i, identitycollection);
    }

    public int describeContents() {
        return 0;
    }

    public GamificationPayloadCreateUser getParcel() {
        return gamificationPayloadCreateUser;
    }

    /**
     * New IdentityCollection per call, so back-references never span two separate writes.
     */
    public void writeToParcel(Parcel parcel, int i) {
        write(gamificationPayloadCreateUser, parcel, i, new IdentityCollection());
    }

}
