/*
 * Republishes the payment_failure_bottomsheet layout id, which DataBinderMapperImpl binds to
 * BottomSheetButtonBindingImpl.
 */
package com.lorvinor.olamoneyrest;

public final class OlaMoneyLayoutIds {
    public static final int layoutId = R.layout.payment_failure_bottomsheet;
}
