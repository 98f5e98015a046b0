/*
 * Lists prepaid mobile operators with a name, a network name and two icon resources, following the
 * postpaid enum's layout but with prepaid biller ids and extra operators such as the two MTNL
 * entries, MTSPRE and UNINORPRE. An operator is found from a biller id, a network name or a
 * displayed name; each lookup returns null on empty input or no match, and otherwise returns the
 * first constant in declaration order whose value equals the input exactly. Operators present in
 * both enums use the same name and network-name resources, so the same text resolves to AIRTELPRE
 * here and to AIRMOBOB in the postpaid enum.
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;
import android.text.TextUtils;

import com.lorvinor.olamoneyrest.R;

/**
 * The enum which represents Prepaid Mobile Operator
 */
public enum PrepaidMobileOperatorEnum implements OperatorEnum {

    AIRCELPRE(R.string.aircel, R.string.aircel_network, R.drawable.icon_aircel, R.drawable.icon_pop_aircel),
    AIRTELPRE(R.string.airtel, R.string.airtel_network, R.drawable.icon_airtel, R.drawable.icon_pop_airtel),
    BSNLPRE(R.string.bsnl, R.string.bsnl_network, R.drawable.icon_bsnl, R.drawable.icon_pop_bsnl),
    IDEAPRE(R.string.idea, R.string.idea_network, R.drawable.icon_idea, R.drawable.icon_pop_idea),
    MTNLDELPRE(R.string.mtnl_delhi, R.string.mtnl_delhi_network, R.drawable.icon_mtnl, R.drawable.icon_pop_mtnl),
    MTNLMUMPRE(R.string.mtnl_mumbai, R.string.mtnl_mumbai_network, R.drawable.icon_mtnl, R.drawable.icon_pop_mtnl),
    MTSPRE(R.string.mts, R.string.mts_network, R.drawable.icon_mts, R.drawable.icon_pop_mts),
    RIMCDMAPRE(R.string.reliance_cdma, R.string.reliance_cdma_network, R.drawable.icon_reliance, R.drawable.icon_pop_reliance),
    RIMGSMPRE(R.string.reliance_gsm, R.string.reliance_gsm_network, R.drawable.icon_reliance, R.drawable.icon_pop_reliance),
    TTSLPRE(R.string.docomo_cdma, R.string.docomo_cdms_network, R.drawable.icon_docomo, R.drawable.icon_pop_docomo),
    DOCOMOPRE(R.string.docomo_gsm, R.string.docomo_gsm_network, R.drawable.icon_docomo, R.drawable.icon_pop_docomo),
    UNINORPRE(R.string.uninor, R.string.uninor_network, R.drawable.icon_uninor, R.drawable.icon_pop_uninor),
    VODAFONPRE(R.string.vodafone, R.string.vodafone_network, R.drawable.icon_vodafone, R.drawable.icon_pop_vodafone);

    /**
     * Constant name, assigned before the constructor body; it serves as the biller id, for example
     * "MTNLDELPRE".
     */
    private String mValue = name();
    private int mNameResId;
    /**
     * Network-name resource read only by getOperatorFromNetworkName; display-name lookups use
     * mNameResId instead.
     */
    private int mNetworkNameResId;
    private int mIconId;
    private int mPopIconId;

    PrepaidMobileOperatorEnum(int nameId, int networkNameId, int iconId, int selectedIconId) {
        mNameResId = nameId;
        mNetworkNameResId = networkNameId;
        mIconId = iconId;
        mPopIconId = selectedIconId;
    }

    /**
     * Null or empty input returns null; otherwise the match against constant names is exact, so
     * "airtelpre" finds nothing.
     */
    public static PrepaidMobileOperatorEnum getOperatorFromBillerId(String operatorID) {
        if (TextUtils.isEmpty(operatorID)) {
            return null;
        }
        for (PrepaidMobileOperatorEnum operator : values()) {
            if (operator.mValue.equals(operatorID)) {
                return operator;
            }
        }
        return null;
    }

    /**
     * Returns respective operator enum from network name
     */
    public static PrepaidMobileOperatorEnum getOperatorFromNetworkName(Context context, String networkName) {
        // Each candidate's network name is resolved through the Context, so a null Context returns
        // null here rather than reaching that call.
        if (context == null || TextUtils.isEmpty(networkName)) {
            return null;
        }
        for (PrepaidMobileOperatorEnum operator : values()) {
            if (context.getString(operator.mNetworkNameResId).equals(networkName)) {
                return operator;
            }
        }
        return null;
    }

    public static PrepaidMobileOperatorEnum getOperatorFromName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (PrepaidMobileOperatorEnum operator : values()) {
            // The resolved name is compared with String.equals, so any difference in case or
            // spacing gives null.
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
