/*
 * Writes a BillingInfo into an Android Parcel and rebuilds it from one, using an
 * IdentityCollection so an instance already written in the same pass is stored only as its integer
 * key. write and read must handle the same fields in the same order: header text, note, sub
 * header, then disclaimer. No other BillingInfo field is written.
 */
package com.lorvinor.customer.confirmation.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BillingInfo$$Parcelable implements Parcelable, ParcelWrapper<BillingInfo> {

	private BillingInfo billingInfo;

	/**
	 * Reads use a fresh IdentityCollection, just as writeToParcel writes with one, so keys only
	 * match within a single parcel.
	 */
	public static final Parcelable.Creator<BillingInfo$$Parcelable> CREATOR = new Parcelable.Creator<BillingInfo$$Parcelable>() {
		@Override
		public BillingInfo$$Parcelable createFromParcel(Parcel parcel) {
			return new BillingInfo$$Parcelable(BillingInfo$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public BillingInfo$$Parcelable[] newArray(int size) {
			return new BillingInfo$$Parcelable[size];
		}
	};

	public BillingInfo$$Parcelable(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(billingInfo, parcel, flags, new IdentityCollection());
	}

	public static void write(BillingInfo billingInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
		// A key other than -1 means this instance was already written in this pass, so only its
		// key goes out and read hands back the same object.
		int identity = identityMap.getKey(billingInfo);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(billingInfo));
			parcel.writeString(billingInfo.mHeaderText);
			parcel.writeString(billingInfo.mNote);
			parcel.writeString(billingInfo.mSubHeader);
			parcel.writeString(billingInfo.mDisclaimer);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public BillingInfo getParcel() {
		return billingInfo;
	}

	public static BillingInfo read(Parcel parcel, IdentityCollection identityMap) {
		int identity = parcel.readInt();
		if (!identityMap.containsKey(identity)) {
			int key = identityMap.reserve();
			BillingInfo billingInfo;
			billingInfo = new BillingInfo();
			identityMap.put(key, billingInfo);
			billingInfo.mHeaderText = parcel.readString();
			billingInfo.mNote = parcel.readString();
			billingInfo.mSubHeader = parcel.readString();
			billingInfo.mDisclaimer = parcel.readString();
			// Registering under the written identity lets later occurrences of that key in this
			// parcel resolve to this same instance.
			identityMap.put(identity, billingInfo);
			return billingInfo;
		} else {
			// An identity that is still reserved rather than filled stops deserialization with an
			// exception.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (BillingInfo) identityMap.get(identity);
		}

	}

}
