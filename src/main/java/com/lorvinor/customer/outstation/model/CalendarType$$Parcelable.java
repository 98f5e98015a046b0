/*
 * Lets a CalendarType pass through an Android Parcel by writing an identity number and then the
 * constant's name. The static write and read keep the same order. They share an IdentityCollection
 * with any enclosing writer, so a value seen earlier in the same parcel travels as its number
 * only.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class CalendarType$$Parcelable implements Parcelable, ParcelWrapper<CalendarType> {
	private CalendarType calendarType$$0;

	public CalendarType$$Parcelable(CalendarType calendarType$$2) {
		calendarType$$0 = calendarType$$2;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
		// Each top-level write starts a fresh IdentityCollection, so identity numbers only have
		// meaning within one parcel.
		write(calendarType$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(CalendarType calendarType$$1, android.os.Parcel parcel$$1, int flags,
			IdentityCollection identityCollection$$0) {
		int identity$$0 = identityCollection$$0.getKey(calendarType$$1);
		// A key other than -1 means this value was already written in this parcel, so only its
		// number is emitted.
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			parcel$$1.writeInt(identityCollection$$0.put(calendarType$$1));
			// A null value still gets a number, and its name is written as null; read turns that
			// back into null.
			parcel$$1.writeString(calendarType$$1 == null ? null : calendarType$$1.name());
		}
	}

	@Override
	public CalendarType getParcel() {
		return calendarType$$0;
	}

	public static CalendarType read(android.os.Parcel parcel$$1, IdentityCollection identityCollection$$0) {
		int identity$$0 = parcel$$1.readInt();
		CalendarType calendarType$$1;
		// A number already in the collection is a back-reference, and read returns the earlier
		// instance without reading a name.
		if (identityCollection$$0.containsKey(identity$$0)) {
			if (identityCollection$$0.isReserved(identity$$0))
				throw new ParcelerRuntimeException(
						"An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most"
								+ " likely due to using @ParcelConstructor or @ParcelFactory.");
			return (CalendarType) identityCollection$$0.get(identity$$0);
		}
		String string = parcel$$1.readString();
		// Enum.valueOf throws IllegalArgumentException if the stored name matches no constant;
		// "RETURN" yields CalendarType.RETURN.
		calendarType$$1 = string == null ? null : (CalendarType) Enum.valueOf(CalendarType.class, string);
		identityCollection$$0.put(identity$$0, calendarType$$1);
		return calendarType$$1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<CalendarType$$Parcelable> CREATOR = new Parcelable.Creator<CalendarType$$Parcelable>() {
		@Override
		public CalendarType$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			return new CalendarType$$Parcelable(read(parcel$$1, new IdentityCollection()));
		}

		@Override
		public CalendarType$$Parcelable[] newArray(int size) {
			return new CalendarType$$Parcelable[size];
		}
	};
}
