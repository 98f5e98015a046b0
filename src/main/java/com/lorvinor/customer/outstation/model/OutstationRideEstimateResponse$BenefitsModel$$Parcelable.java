/*
 * Converts an OutstationRideEstimateResponse.BenefitsModel, a text and a url, to and from a Parcel
 * through the Parceler runtime. The estimate wrapper calls the static write and read for each
 * benefitsList element and passes its own identity collection, while CREATOR and writeToParcel
 * start a fresh one for a standalone parcel. In both directions the record is an identity key,
 * then text, then url, in that order.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OutstationRideEstimateResponse$BenefitsModel$$Parcelable
    implements Parcelable, ParcelWrapper<OutstationRideEstimateResponse.BenefitsModel> {
  /**
   * The wrapped model that writeToParcel serializes and getParcel returns.
   */
  private OutstationRideEstimateResponse.BenefitsModel benefitsModel$$0;

  public static final Creator<OutstationRideEstimateResponse$BenefitsModel$$Parcelable> CREATOR = new Creator<OutstationRideEstimateResponse$BenefitsModel$$Parcelable>() {
    @Override
    public OutstationRideEstimateResponse$BenefitsModel$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new OutstationRideEstimateResponse$BenefitsModel$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public OutstationRideEstimateResponse$BenefitsModel$$Parcelable[] newArray(int size) {
      return new OutstationRideEstimateResponse$BenefitsModel$$Parcelable[size];
    }
  };

  public OutstationRideEstimateResponse$BenefitsModel$$Parcelable(OutstationRideEstimateResponse.BenefitsModel benefitsModel$$2) {
    benefitsModel$$0 = benefitsModel$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(benefitsModel$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(OutstationRideEstimateResponse.BenefitsModel benefitsModel$$1, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identity$$0) {
    int identify$$0 = identity$$0.getKey(benefitsModel$$1);
    // A benefit already seen in this pass is written as its key alone, so the same instance listed
    // twice comes back as one object.
    if (identify$$0 != -1) {
      parcel$$0.writeInt(identify$$0);
    } else {
      // The new key is written before text and url so read can register the model before filling
      // it.
      parcel$$0.writeInt(identity$$0.put(benefitsModel$$1));
      parcel$$0.writeString(benefitsModel$$1.text);
      parcel$$0.writeString(benefitsModel$$1.url);
    }
  }

  @Override
  public int describeContents() {
    // 0 means no file descriptors are written.
    return 0;
  }

  @Override
  public OutstationRideEstimateResponse.BenefitsModel getParcel() {
    return benefitsModel$$0;
  }

  public static OutstationRideEstimateResponse.BenefitsModel read(android.os.Parcel parcel$$1, IdentityCollection identity$$1) {
    int localeApsoluteId$$0 = parcel$$1.readInt();
    if (identity$$1.containsKey(localeApsoluteId$$0)) {
      // A key that is reserved but not yet filled cannot be returned, so read throws.
      if (identity$$1.isReserved(localeApsoluteId$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
      return (OutstationRideEstimateResponse.BenefitsModel) identity$$1.get(localeApsoluteId$$0);
      }
    }
    // Registers the empty model under a reserved key before reading its two strings. It is
    // registered again under the stream's key at the end, where later back-references look it up.
    int localCurrentId$$0 = identity$$1.reserve();
    OutstationRideEstimateResponse.BenefitsModel benefitsModel$$3;
    benefitsModel$$3 = new OutstationRideEstimateResponse.BenefitsModel();
    identity$$1.put(localCurrentId$$0, benefitsModel$$3);
    // text is read first and url second, matching write.
    benefitsModel$$3.text = parcel$$1.readString();
    benefitsModel$$3.url = parcel$$1.readString();
    identity$$1.put(localeApsoluteId$$0, benefitsModel$$3);
    return benefitsModel$$3;
  }
}
