/*
 * Describes the two metro card billers, each with its operator id, display strings, icon
 * resources, an amount regex and an error-message resource. The static helpers first look up an
 * entry by operator id, compared without regard to case, and then read one of its fields. When no
 * entry matches they return a fallback of null, "", -1 or false.
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;

public enum MetroEnum {

    MUMBAI("mumbai_metro", "Mumbai Metro",
            "mumbai", "Metro card number",
            ResourceIdTable.mumbaiMetroIcon, ResourceIdTable.mumbaiMetroPopIcon, ResourceIdTable.mumbaiMetroHelpIcon,
            "^[12]?\\d00$|3000", StringIds.mumbaiMetroErrorMsg),

    DELHI("delhi_metro", "Delhi Metro",
            "delhi", "Metro card number",
            ResourceIdTable.delhiMetroIcon, ResourceIdTable.delhiMetroPopIcon, ResourceIdTable.delhiMetroHelpIcon,
            "^1?\\d[05]0$", StringIds.delhiMetroErrorMsg);

    private String mOperatorId;
    private String mName;
    private String mSubType;
    private String mHintLabel;
    private int mIconId;
    private int mPopIconId;
    private int mHelpIconId;
    /**
     * Regex that the decimal form of an amount must match in full, because isValidAmount uses
     * String.matches.
     */
    private String mAmountRestriction;
    private int mErrorMsgId;

    MetroEnum(String operatorId, String name, String subType, String label,
              int iconId, int popIconId, int helpIconId, String amountRestriction, int errorMsgId) {

        mOperatorId = operatorId;
        mName = name;
        mSubType = subType;
        mHintLabel = label;
        mIconId = iconId;
        mPopIconId = popIconId;
        mHelpIconId = helpIconId;
        mAmountRestriction = amountRestriction;
        mErrorMsgId = errorMsgId;
    }

    /**
     * Scans both entries in turn. A null or unknown id returns null, since equalsIgnoreCase(null)
     * is false.
     */
    public static MetroEnum getEnumFromOperatorID(String operatorId) {
        for (MetroEnum val : values()) {
            if (val.mOperatorId.equalsIgnoreCase(operatorId)) {
                return val;
            }
        }
        return null;
    }

    @NonNull
    public static String getErrorMessage(Context context, String operatorID) {
        MetroEnum metroEnum = MetroEnum.getEnumFromOperatorID(operatorID);

        String errorMsg = "";
        // Returns "" when the context is missing, the id is unknown or the resource id is not
        // positive, so callers never get null.
        if (context != null && metroEnum != null && metroEnum.mErrorMsgId > 0) {
            errorMsg = context.getString(metroEnum.mErrorMsgId);
        }

        return errorMsg;
    }

    public String getBillerId() {
        return mOperatorId;
    }

    public String getName() {
        return mName;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getHintLabel() {
        return mHintLabel;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getPopIconId() {
        return mPopIconId;
    }

    public static int getHelpIconResId(String operatorID) {
        MetroEnum metroEnum = MetroEnum.getEnumFromOperatorID(operatorID);
        // -1 signals an unknown operator id.
        return metroEnum != null ? metroEnum.mHelpIconId : -1;
    }

    public static boolean isValidAmount(String operatorId, int amount) {
        MetroEnum metroEnum = MetroEnum.getEnumFromOperatorID(operatorId);
        // Mumbai accepts 100 to 3000 in steps of 100, so 1500 matches and 1550 does not. Delhi
        // accepts 100 to 1950 in steps of 50, so 250 matches and 2000 does not. Negative amounts
        // never match.
        return metroEnum != null && String.valueOf(amount).matches(metroEnum.mAmountRestriction);
    }
}
