/*
 * Parcels a Note as an int key, noteText and noteSubtext, then the alertDetails Info record
 * written through Info$$Parcelable with the same IdentityCollection. read follows the same order.
 * Sharing one collection means an Info already seen in this parcel is written as its key and
 * restored as that same object.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Note$$Parcelable implements Parcelable, ParcelWrapper<Note> {
	public static final Parcelable.Creator<Note$$Parcelable> CREATOR = new Creator<Note$$Parcelable>() {
		@Override
		public Note$$Parcelable createFromParcel(Parcel parcel) {
			return new Note$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public Note$$Parcelable[] newArray(int size) {
			return new Note$$Parcelable[size];
		}
	};

	private Note note;

	public Note$$Parcelable(Note note) {
		this.note = note;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(note, parcel, flags, new IdentityCollection());
	}

	public static void write(Note note, Parcel parcel, int flags, IdentityCollection identityCollection) {
		int identity = identityCollection.getKey(note);

		// A repeated instance is written as its key only.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityCollection.put(note));
			parcel.writeString(note.noteText);
			parcel.writeString(note.noteSubtext);

			// This must stay last on both sides, because read takes the Info record after the two
			// strings.
			Info$$Parcelable.write(note.alertDetails, parcel, flags, identityCollection);
		}
	}

	public static Note read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();

		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}

			return (Note) identityCollection.get(identity);
		}

		Note note = new Note();
		// The Note is registered under a reserved key before its nested Info is read, then under
		// the parcel's key.
		int identity$$0 = identityCollection.reserve();

		identityCollection.put(identity$$0, note);

		note.noteText = parcel.readString();
		note.noteSubtext = parcel.readString();

		note.alertDetails = Info$$Parcelable.read(parcel, identityCollection);

		identityCollection.put(identity, note);

		return note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Note getParcel() {
		return note;
	}
}
