/*
 * Makes a single int value Parcelable. writeToParcel writes value(), and CREATOR reads one int
 * back into the constructor, so each round trip restores the same value.
 */
package com.lorvinor.customer.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_VerifyEmailActivity_ExtraData extends $AutoValue_VerifyEmailActivity_ExtraData {
  public static final Parcelable.Creator<AutoValue_VerifyEmailActivity_ExtraData> CREATOR
      = new Parcelable.Creator<AutoValue_VerifyEmailActivity_ExtraData>() {
    @Override
    public AutoValue_VerifyEmailActivity_ExtraData createFromParcel(Parcel in) {
      return new AutoValue_VerifyEmailActivity_ExtraData(in.readInt());
    }

    @Override
    public AutoValue_VerifyEmailActivity_ExtraData[] newArray(int size) {
      return new AutoValue_VerifyEmailActivity_ExtraData[size];
    }
  };

  AutoValue_VerifyEmailActivity_ExtraData(
      final int value) {
    super(value);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(value());
  }

  @Override
  public int describeContents() {
    // Zero marks the contents as holding no file descriptors.
    return 0;
  }

}
