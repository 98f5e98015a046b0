/*
 * Lists the DTH operators with their name, input hint and two icon resources, and finds an
 * operator by biller id or by displayed name. The biller id is the constant's own name, so TATASKY
 * is both sent and matched as "TATASKY".
 */
package com.lorvinor.olamoneyrest.models.enums;

import android.content.Context;

import com.lorvinor.olamoneyrest.R;

/**
 * The enum which represents DTH operator
 */
public enum DTHEnum implements OperatorEnum {

    DISHTV(R.string.dish_tv, R.string.dish_tv_hint, R.drawable.icon_dishtv, R.drawable.icon_pop_dish_tv),
    RELIANCEBIGTV(R.string.reliance_big_tv, R.string.reliance_big_tv_hint, R.drawable.icon_big_tv, R.drawable.icon_pop_big_tv),
    SUNDIRECTTV(R.string.sun_direct, R.string.sun_direct_hint, R.drawable.icon_sun, R.drawable.icon_pop_sun_direct),
    TATASKY(R.string.tata_sky, R.string.tata_sky_hint, R.drawable.icon_tata_sky, R.drawable.icon_pop_tata_sky),
    VIDEOCOND2H(R.string.videocon_d2h, R.string.videocon_d2h_hint, R.drawable.icon_videocon_d2h, R.drawable.icon_pop_videocon_d2h);

    /**
     * Assigned from name() before the constructor body runs; this string is both the biller id and
     * the key for getEnumFromOperatorID.
     */
    private String mValue = name();
    private int mNameResId;
    /**
     * Public and outside OperatorEnum, so callers read the hint resource directly from the
     * constant.
     */
    public int mHintLabelResId;
    private int mIconId;
    private int mPopIconId;

    DTHEnum(int nameResId, int hintLabelResId, int iconId, int selectedIconId) {
        mNameResId = nameResId;
        mHintLabelResId = hintLabelResId;
        mIconId = iconId;
        mPopIconId = selectedIconId;
    }

    /**
     * Exact, case-sensitive match on the constant name; a null id matches nothing and returns
     * null.
     */
    public static DTHEnum getEnumFromOperatorID(String operatorID) {
        for (DTHEnum area : DTHEnum.values()) {
            if (area.mValue.equals(operatorID)) {
                return area;
            }
        }
        return null;
    }

    /**
     * Compares the name resolved through the context with the input; no match gives null.
     */
    public static DTHEnum getEnumFromName(Context context, String name) {
        for (DTHEnum area : DTHEnum.values()) {
            if (context.getString(area.mNameResId).equals(name)) {
                return area;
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
