package com.lorvinor.customer.ui;

import android.os.Parcelable;

/**
 * Value part of {@link AutoValue_SetPasswordActivity_ExtraData}: holds the one int it carries in a parcel.
 */
abstract class $AutoValue_SetPasswordActivity_ExtraData implements Parcelable {

  private final int value;

  $AutoValue_SetPasswordActivity_ExtraData(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
