/*
 * Plain holder for a contact's name, number, thumbnail URI or image resource id, a time string, an
 * operator id and an int type.
 */
package com.lorvinor.olamoneyrest.models;

public class TimedContactDetails {
    public int type;
    public String mContactName;
    public String mContactNumber;
    public String mThumbnailUri;
    public int mThumbnailImageResId;
    public String mTimeString;
    public String mOperatorId;
}
