/*
 * Lists postpaid mobile operators with a name, a network name and two icon resources, and resolves
 * an operator from a biller id, a network name or a displayed name. Each lookup returns null for
 * empty input and otherwise scans the constants in declaration order, returning the first exact
 * match or null. Several operators share icons, such as RIMCDMAOB and RIMGSMOB, so an icon cannot
 * identify an operator; the biller id is the constant's name, for example "VODAOB".
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.R;

/**
 * The enum which represents Postpaid Mobile Operator
 */
public enum PostpaidMobileOperatorEnum implements OperatorEnum {

    AIRCELOB(R.string.aircel, R.string.aircel_network, R.drawable.icon_aircel, R.drawable.icon_pop_aircel),
    AIRMOBOB(R.string.airtel, R.string.airtel_network, R.drawable.icon_airtel, R.drawable.icon_pop_airtel),
    BSNLMOB(R.string.bsnl, R.string.bsnl_network, R.drawable.icon_bsnl, R.drawable.icon_pop_bsnl),
    IDEAOB(R.string.idea, R.string.idea_network, R.drawable.icon_idea, R.drawable.icon_pop_idea),
    RIMCDMAOB(R.string.reliance_cdma, R.string.reliance_cdma_network, R.drawable.icon_reliance, R.drawable.icon_pop_reliance),
    RIMGSMOB(R.string.reliance_gsm, R.string.reliance_gsm_network, R.drawable.icon_reliance, R.drawable.icon_pop_reliance),
    TTSLOB(R.string.docomo_cdma, R.string.docomo_cdms_network, R.drawable.icon_docomo, R.drawable.icon_pop_docomo),
    DOCOMOOB(R.string.docomo_gsm, R.string.docomo_gsm_network, R.drawable.icon_docomo, R.drawable.icon_pop_docomo),
    VODAOB(R.string.vodafone, R.string.vodafone_network, R.drawable.icon_vodafone, R.drawable.icon_pop_vodafone);

    /**
     * Assigned from name() before the constructor body; getBillerId returns it and
     * getOperatorFromBillerId matches against it.
     */
    private String mValue = name();
    private int mNameResId;
    /**
     * Resource id of the network name, the form matched by getOperatorFromNetworkName, kept apart
     * from the display name in mNameResId.
     */
    private int mNetworkNameResId;
    private int mIconId;
    private int mPopIconId;

    PostpaidMobileOperatorEnum(int nameId, int networkNameResId, int iconID, int selectedIconID) {
        mNameResId = nameId;
        mNetworkNameResId = networkNameResId;
        mIconId = iconID;
        mPopIconId = selectedIconID;
    }

    /**
     * Returns the operator for a given biller id (same as name)
     */
    public static PostpaidMobileOperatorEnum getOperatorFromBillerId(String billerId) {
        // A null or empty id returns null without scanning.
        if (TextUtils.isEmpty(billerId)) {
            return null;
        }
        for (PostpaidMobileOperatorEnum operator : values()) {
            if (operator.mValue.equals(billerId)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Returns respective operator enum from network name
     */
    public static PostpaidMobileOperatorEnum getOperatorFromNetworkName(Context context, String networkName) {
        // Both a Context and a non-empty name are needed because each candidate's network name is
        // resolved through the Context.
        if (context == null || TextUtils.isEmpty(networkName)) {
            return null;
        }
        for (PostpaidMobileOperatorEnum operator : values()) {
            if (context.getString(operator.mNetworkNameResId).equals(networkName)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Matches the display name, so AIRMOBOB is found by the resolved text of R.string.airtel.
     */
    public static PostpaidMobileOperatorEnum getOperatorFromName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (PostpaidMobileOperatorEnum operator : values()) {
            if (context.getString(operator.mNameResId).equals(name)) {
                return operator;
            }
        }
        return null;
    }

    @Override
    public String getBillerId() {
        return mValue;
    }

    @Override
    public int getNameId() {
        return mNameResId;
    }

    @Override
    public int getIconId() {
        return mIconId;
    }

    @Override
    public int getPopIconId() {
        return mPopIconId;
    }

}
