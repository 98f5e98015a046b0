/*
 * Writes and reads a PermissionStatus through a Parcel using identity keys. The first time an
 * instance is written, a new key is followed by its fields; when the same instance comes again,
 * only its key is written. Reading mirrors this, building each instance once and returning it
 * again for a repeated key. CREATOR and writeToParcel each start a fresh IdentityCollection.
 */
package com.lorvinor.customer.permission;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for PermissionController.PermissionStatus, in the form Parceler generates.
 * Fields are written and read in the same order: permissionName, state, mandatory.
 */
public class PermissionController$PermissionStatus$$Parcelable
        implements Parcelable, ParcelWrapper<PermissionController.PermissionStatus> {

    private PermissionController.PermissionStatus permissionStatus;

    public PermissionController$PermissionStatus$$Parcelable(PermissionController.PermissionStatus status) {
        permissionStatus = status;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(permissionStatus, parcel, flags, new IdentityCollection());
    }

    public static void write(PermissionController.PermissionStatus status, android.os.Parcel parcel, int flags,
                             IdentityCollection identityCollection) {
        // A key of -1 means this instance has not been written yet in this parcel.
        int identity = identityCollection.getKey(status);
        if (identity != -1) {
            // A repeat writes only the key; the reader resolves it from its own collection.
            parcel.writeInt(identity);
        } else {
            // The new key comes before the fields, in the order read expects.
            parcel.writeInt(identityCollection.put(status));
            parcel.writeString(status.permissionName);
            parcel.writeInt(status.state);
            // Booleans travel as 1 or 0; read treats only 1 as true.
            parcel.writeInt(status.mandatory ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PermissionController.PermissionStatus getParcel() {
        return permissionStatus;
    }

    public static final Parcelable.Creator<PermissionController$PermissionStatus$$Parcelable> CREATOR =
            new Parcelable.Creator<PermissionController$PermissionStatus$$Parcelable>() {
                @Override
                public PermissionController$PermissionStatus$$Parcelable createFromParcel(android.os.Parcel parcel) {
                    return new PermissionController$PermissionStatus$$Parcelable(read(parcel, new IdentityCollection()));
                }

                @Override
                public PermissionController$PermissionStatus$$Parcelable[] newArray(int size) {
                    return new PermissionController$PermissionStatus$$Parcelable[size];
                }
            };

    public static PermissionController.PermissionStatus read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A reserved key belongs to an instance that is still being built, so reaching it
            // again means a loop and reading stops.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PermissionController.PermissionStatus) identityCollection.get(identity);
        }
        // The slot is reserved and filled before the fields are read, so a reference back to this
        // instance is detected.
        int reservation = identityCollection.reserve();
        PermissionController.PermissionStatus status = new PermissionController.PermissionStatus();
        identityCollection.put(reservation, status);
        status.permissionName = parcel.readString();
        status.state = parcel.readInt();
        status.mandatory = parcel.readInt() == 1;
        // Stored under the writer's key, so a status written twice comes back as one object.
        identityCollection.put(identity, status);
        return status;
    }
}
