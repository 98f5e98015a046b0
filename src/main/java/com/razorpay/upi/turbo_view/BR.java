/*
 * Maps property names to integer ids, numbered from 0 upward in character-code order of the names,
 * with _all fixed at 0.
 */
package com.razorpay.upi.turbo_view;

public class BR {
    /**
     * Zero is kept for _all, the id that stands for all properties rather than one name.
     */
    public static final int _all = 0;

    public static final int aboutViewData = 1;

    public static final int accountCred = 2;

    public static final int accountNumber = 3;

    public static final int active = 4;

    public static final int activity = 5;

    public static final int address = 6;

    public static final int amountInRs = 7;

    public static final int bank = 8;

    public static final int bankAccount = 9;

    public static final int beneficiary = 10;

    public static final int beneficiaryName = 11;

    public static final int createdAt = 12;

    public static final int data = 13;

    public static final int defaultState = 14;

    public static final int entity = 15;

    public static final int handle = 16;

    public static final int handler = 17;

    /**
     * iIN sorts before id because an uppercase letter has a lower character code than any
     * lowercase one.
     */
    public static final int iIN = 18;

    public static final int id = 19;

    public static final int ifsc = 20;

    public static final int model = 21;

    public static final int myInvites = 22;

    public static final int name = 23;

    public static final int payee = 24;

    public static final int payer = 25;

    public static final int refereeDetail = 26;

    public static final int referralViewModel = 27;

    public static final int setLoadingState = 28;

    public static final int upi = 29;

    public static final int upiLength = 30;

    public static final int upiSet = 31;

    public static final int user = 32;

    public static final int username = 33;

    public static final int validated = 34;

    public static final int verified = 35;

    public static final int view = 36;

    public static final int viewModel = 37;

    /**
     * viewModel, viewmodel and vm are distinct names, so each has its own id; code must use the
     * one whose spelling matches the variable.
     */
    public static final int viewmodel = 38;

    public static final int vm = 39;
}
