/*
 * Names the two calendar kinds; Parceler writes them by constant name.
 */
package com.lorvinor.customer.outstation.model;

import org.parceler.Parcel;

@Parcel
public enum CalendarType {
    LEAVE,
    RETURN;
}
