/*
 * Declares no methods; BanksResultCallback holds its BankListErrorCallback under this type and
 * casts it back before each use.
 */
package com.razorpay.upi.turbo_view;

public interface BankSelectionContract {
}
