/*
 * Parceler-annotated holder of two strings, text and type.
 */
package com.lorvinor.customer.model.billing;

import org.parceler.Parcel;

@Parcel
public class OlaPassInfo {
    public String text;
    public String type;
}
