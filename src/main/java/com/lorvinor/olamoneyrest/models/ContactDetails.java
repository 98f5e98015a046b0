/*
 * Builds contact rows for a search list, with the part of the name or number that matches the
 * query shown in bold. newInstance chooses a path by type. For numbers it searches a stripped copy
 * of the number, then moves the hit onto the formatted number from Utils.formatPhoneNumber using
 * getStartIndex and getEndIndex. For names it searches case-insensitively. Instances compare and
 * hash by the number text alone, so a hash set keeps one row per number.
 */
package com.lorvinor.olamoneyrest.models;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.lorvinor.olamoneyrest.utils.Utils;

public class ContactDetails {
    /**
     * Type codes passed to newInstance. Any other value gives a row with no styling.
     */
    public static final int DETAIL_TYPE_NAME = 1;
    public static final int DETAIL_TYPE_NUMBER = 2;

    public int type;

    public String mThumbnailUri;
    public SpannableString mContactName;
    public SpannableString mContactNumber;

    public ContactDetails() {}

    /**
     * Wraps plain strings as spans with no styling. A null name or number stays null.
     */
    private ContactDetails(String thumbnailUri, String contactName, String contactNumber) {
        this.mThumbnailUri = thumbnailUri;
        this.mContactName = contactName == null ? null : new SpannableString(contactName);
        this.mContactNumber = contactNumber == null ? null : new SpannableString(contactNumber);
    }

    private ContactDetails(String thumbnailUri, SpannableString contactName, SpannableString contactNumber) {
        this.mThumbnailUri = thumbnailUri;
        this.mContactName = contactName;
        this.mContactNumber = contactNumber;
    }

    /**
     * Maps an index in the stripped number to the formatted number, assuming one extra character
     * sits before stripped index 2 and another before index 4, so 0→0, 1→1, 3→4 and 5→7. A
     * not-found -1 passes through unchanged, and newInstance relies on that.
     */
    private static int getStartIndex(int index) {
        if (index > 3) {
            index += 2;
        } else if (index > 1) {
            index += 1;
        }
        return index;
    }

    /**
     * Shifts the exclusive end by the separators the match covers; start is already a formatted
     * position. Example: a two-character query at stripped index 3 gives start 4 and end 4+2=6,
     * which becomes 7 because 4<5. A five-character query at index 0 gives end 5, which becomes 7.
     */
    private static int getEndIndex(int start, int endIndex) {
        if (start < 2) {
            if (endIndex > 3)
                endIndex += 2;
            else
                endIndex += 1;
        } else if (start < 5) {
            endIndex += 1;
        }
        return endIndex;
    }

    //pass in queryString as null for empty string
    public static ContactDetails newInstance(int type, String photoUri, String name, String number, String queryString) {
        // A null or empty query skips all styling.
        if (queryString != null && !queryString.isEmpty()) {
            if (type == DETAIL_TYPE_NUMBER) {
                //number type
                String simpleNumber = getSimpleNumber(number);
                // An empty number strips to "", so a non-empty query finds nothing there and the
                // method returns null.
                int startIndex = getStartIndex(simpleNumber.indexOf(queryString));

                // startIndex = -1 when queryString can not be found in simple number.
                if (startIndex == -1) {
                    // Returns null rather than a plain row, so contacts whose number lacks the
                    // query can be left out.
                    return null;
                } else {
                    int endIndex = getEndIndex(startIndex, startIndex + queryString.length());

                    //format number here
                    SpannableString saNumber = new SpannableString(Utils.formatPhoneNumber(number));

                    // Bold is applied only when both indexes are strictly below the formatted
                    // length, so a match that reaches the last character is left plain.
                    if (startIndex < saNumber.length() && endIndex < saNumber.length()) {
                        saNumber.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    SpannableString tempName = name == null ? null : new SpannableString(name);
                    return new ContactDetails(photoUri, tempName, saNumber);
                }
            } else if (type == DETAIL_TYPE_NAME) {
                //name type
                if (name == null) return null;
                SpannableString saName = new SpannableString(name);
                // Both sides are lowercased, so "ram" finds "Ram". The span then uses the query's
                // length from the found index.
                int startIndex = name.toLowerCase().indexOf(queryString.toLowerCase());
                if (startIndex >= 0 && startIndex < saName.length() && startIndex + queryString.length() < saName.length()) {
                    saName.setSpan(new StyleSpan(Typeface.BOLD),startIndex, startIndex + queryString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //format number here
                SpannableString saNumber = new SpannableString(Utils.formatPhoneNumber(number));

                return new ContactDetails(photoUri, saName, saNumber);
            } else {
                // fallback
                return new ContactDetails(photoUri, name, Utils.formatPhoneNumber(number));
            }
        } else {
            return new ContactDetails(photoUri, name, Utils.formatPhoneNumber(number));
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only the number text is compared; names and thumbnails are ignored, and two contacts
        // with no number are equal.
        if (!(other instanceof ContactDetails)) {
            return false;
        } else {
            SpannableString thatNumber = ((ContactDetails) other).mContactNumber;
            // The XOR is true when exactly one of the numbers is null, and that case is unequal.
            if (!(thatNumber == null ^ mContactNumber == null)) {
                if (thatNumber == null && mContactNumber == null) {
                    return true;
                } else {
                    return thatNumber.toString().equals(mContactNumber.toString());
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same number text, with 0 when there is no number.
        return mContactNumber == null ? 0 : mContactNumber.toString().hashCode();
    }

    @Override
    public String toString() {
        return "thumbnail: " + mThumbnailUri + ", name: " + mContactName + ", number: " + mContactNumber;
    }

    /**
     * First drops a leading character unless it is 1 to 9 or '+', then a +91 prefix, then all
     * spaces. For example, "0 98765 43210" and "+91 98765 43210" both become "9876543210". Null or
     * empty input returns an empty string.
     */
    private static String getSimpleNumber(String number) {
        String simpleNumber = "";
        if (TextUtils.isEmpty(number)) {
            return simpleNumber;
        }
        if (!((number.charAt(0) > '0') && (number.charAt(0) <= '9') || (number.charAt(0) == '+'))) {
            number = number.substring(1);
        }
        if (number.startsWith("+91")) {
            number = number.substring(3);
        }
        simpleNumber = number.replace(" ", "");
        return simpleNumber;
    }
}
