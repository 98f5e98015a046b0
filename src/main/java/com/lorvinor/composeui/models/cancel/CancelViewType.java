/*
 * Maps an integer code to one of two view types.
 */
package com.lorvinor.composeui.models.cancel;

public enum CancelViewType {

    DEFAULT(0),
    HEADER(1);

    final int ordinal;

    CancelViewType(int _ordinal) {
        ordinal = _ordinal;
    }

    /**
     * Only 0 maps to DEFAULT; any other value, such as 5 or -1, returns HEADER.
     */
    public static CancelViewType getValue(int ordinal) {
        if(DEFAULT.ordinal == ordinal) {
            return DEFAULT;
         } else {
            return HEADER;
        }
    }
}
