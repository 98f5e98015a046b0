/*
 * Lets a StartTrialDetailsResponse travel inside an Android Parcel through Parceler's wrapper and
 * Creator contract. write emits an identity int and then, on an object's first occurrence only,
 * its six string fields in a fixed order. read consumes the same layout, so the two methods must
 * list the fields in the same order. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so identities are shared only within one parcel operation.
 */
package com.lorvinor.customer.select.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StartTrialDetailsResponse$$Parcelable implements Parcelable, ParcelWrapper<StartTrialDetailsResponse> {
	private StartTrialDetailsResponse startTrialDetailsResponse;

	public StartTrialDetailsResponse$$Parcelable(StartTrialDetailsResponse response) {
		this.startTrialDetailsResponse = response;
	}

	/**
	 * Rebuilds an instance from the parcel. A known identity returns the instance already built
	 * for it, so the same object written twice comes back as one shared object.
	 */
	public static StartTrialDetailsResponse read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A reserved entry is an instance still being built higher up the stack, so a
			// reference back to it is a loop that cannot be resolved.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (StartTrialDetailsResponse) identityMap.get(identity);
		}
		// The slot is reserved and filled with the empty instance before any field is read, so a
		// nested reference during the reads is detected rather than rebuilt.
		int reservation = identityMap.reserve();
		StartTrialDetailsResponse response = new StartTrialDetailsResponse();
		identityMap.put(reservation, response);
		// Read order must match the write order below: buttonText, header, text, subText, tclink,
		// status.
		response.buttonText = parcel.readString();
		response.header = parcel.readString();
		response.text = parcel.readString();
		response.subText = parcel.readString();
		response.tclink = parcel.readString();
		response.status = parcel.readString();
		// Registering under the identity read from the parcel lets later back-references in the
		// same parcel resolve to this object.
		identityMap.put(identity, response);
		return response;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		StartTrialDetailsResponse$$Parcelable.write(startTrialDetailsResponse, parcel, flags, new IdentityCollection());
	}

	public static void write(StartTrialDetailsResponse startTrialDetailsResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey returns -1 for an object not yet written in this operation.
		int identity = identityMap.getKey(startTrialDetailsResponse);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			// put assigns and returns a new identity; the fields follow only here, so a repeated
			// object costs just one int.
			parcel.writeInt(identityMap.put(startTrialDetailsResponse));
			parcel.writeString(startTrialDetailsResponse.buttonText);
			parcel.writeString(startTrialDetailsResponse.header);
			parcel.writeString(startTrialDetailsResponse.text);
			parcel.writeString(startTrialDetailsResponse.subText);
			parcel.writeString(startTrialDetailsResponse.tclink);
			parcel.writeString(startTrialDetailsResponse.status);
		}
	}

	@Override
	public StartTrialDetailsResponse getParcel() {
		return startTrialDetailsResponse;
	}

	public static final Parcelable.Creator<StartTrialDetailsResponse$$Parcelable> CREATOR = new Parcelable.Creator<StartTrialDetailsResponse$$Parcelable>() {
		@Override
		public StartTrialDetailsResponse$$Parcelable createFromParcel(Parcel parcel) {
			return new StartTrialDetailsResponse$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public StartTrialDetailsResponse$$Parcelable[] newArray(int size) {
			return new StartTrialDetailsResponse$$Parcelable[size];
		}
	};
}
