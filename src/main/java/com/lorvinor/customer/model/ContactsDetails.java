/*
 * Holds one phone contact: dialable number, dialling code, name, phone number, image, id and
 * background colour, with parcel support through ContactsDetails$$Parcelable.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ContactsDetails {

    @SerializedName("diallable_number")
    public String dialableNumber;

    @SerializedName("dialing_code")
    public String diallingCode;

    public int backgroundColor;

    public String contactID;

    @SerializedName("name")
    public String contactName;

    @SerializedName("phone")
    public String contactNumber;

    public String contactImage;

}
