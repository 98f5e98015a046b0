package com.lorvinor.customer.ui;

import android.os.Parcelable;

/**
 * Value part of {@link AutoValue_VerifyEmailActivity_ExtraData}: holds the one int it carries in a parcel.
 */
abstract class $AutoValue_VerifyEmailActivity_ExtraData implements Parcelable {

  private final int value;

  $AutoValue_VerifyEmailActivity_ExtraData(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
