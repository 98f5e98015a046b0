/*
 * BankSelectionActivity passes this to RazorpayUpi.askPermission, and both of its result methods
 * are empty.
 */
package com.razorpay.upi.turbo_view;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Permission;

public final class PermissionCallback implements Callback<Permission> {

  // no-op: the flow continues from onRequestPermissionsResult
  @Override
  public final void onFailure(com.razorpay.upi.Error error) {
  }

  @Override
  public final void onSuccess(Permission response) {
  }
}
