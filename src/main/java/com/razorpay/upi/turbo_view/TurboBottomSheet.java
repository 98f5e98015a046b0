/*
 * Passes null for both BottomSheetCustomView constructor arguments; its constructor is protected.
 */
package com.razorpay.upi.turbo_view;

public final class TurboBottomSheet extends BottomSheetCustomView {
    protected TurboBottomSheet() {
        super(null, null);
    }
}
