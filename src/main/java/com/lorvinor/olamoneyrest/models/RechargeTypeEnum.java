/*
 * Lists bill and recharge categories, each paired with a header string id and an icon id, with -1
 * in both for TYPE_P2M and TYPE_ALL. Static helpers convert between these constants and TypeOfPlan
 * plan strings, RecentsEnum values and constant names. getRechargeTypeEnumForTypeOfPlan and
 * getTypeOfPlanForRechargeTypeEnum mostly invert each other, but some pairs map only one way. The
 * RecentsEnum mapping also depends on the app name held in OMSessionInfo.
 */
package com.lorvinor.olamoneyrest.models;

import androidx.annotation.Nullable;

import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.models.enums.TypeOfPlan;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

public enum RechargeTypeEnum {
    TYPE_P2P(StringIds.headerP2p, ResourceIdTable.iconP2p),
    TYPE_MOBILE_RECHARGE(StringIds.headerMobile, ResourceIdTable.iconMobileRecharge),
    /**
     * Shares its header with TYPE_MOBILE_RECHARGE and differs only by icon; TYPE_EDUCATION reuses
     * the same bill icon.
     */
    TYPE_MOBILE_BILL(StringIds.headerMobile, ResourceIdTable.iconBill),
    TYPE_PREPAID(StringIds.headerPrepaid, ResourceIdTable.iconPrepaid),
    TYPE_DTH(StringIds.headerDth, ResourceIdTable.iconDth),
    TYPE_ELECTRICITY(StringIds.headerElectricity, ResourceIdTable.iconElectricity),
    TYPE_GAS(StringIds.headerGas, ResourceIdTable.iconGas),
    /**
     * -1 stands for no header and no icon; getIconForService also returns -1 when nothing matches,
     * so a -1 there covers both cases.
     */
    TYPE_P2M(-1, -1),
    TYPE_WATER(StringIds.headerWater, ResourceIdTable.iconWater),
    TYPE_LANDLINE(StringIds.headerLandline, ResourceIdTable.iconLandline),
    TYPE_BROADBAND(StringIds.headerBroadband, ResourceIdTable.iconBroadband),
    TYPE_INSURANCE(StringIds.headerInsurance, ResourceIdTable.iconInsurance),
    TYPE_CABLETV(StringIds.headerCableTv, ResourceIdTable.iconCableTv),
    TYPE_EDUCATION(StringIds.headerEducation, ResourceIdTable.iconBill),
    TYPE_CREDIT_CARD(StringIds.headerCreditCard, ResourceIdTable.iconCreditCard),
    TYPE_FASTAG(StringIds.headerFastag, ResourceIdTable.iconFastag),
    TYPE_HEALTH_INSURANCE(StringIds.headerHealthInsurance, ResourceIdTable.iconHealthInsurance),
    TYPE_LIFE_INSURANCE(StringIds.headerLifeInsurance, ResourceIdTable.iconLifeInsurance),
    TYPE_LOAN(StringIds.headerLoan, ResourceIdTable.iconLoan),
    TYPE_LPG(StringIds.headerLpg, ResourceIdTable.iconLpg),
    TYPE_MUNICIPAL_TAX(StringIds.headerMunicipalTax, ResourceIdTable.iconMunicipalTax),
    TYPE_MUNICIPAL_SERVICE(StringIds.headerMunicipalService, ResourceIdTable.iconMunicipalService),
    TYPE_SUBSCRIPTION(StringIds.headerSubscription, ResourceIdTable.iconSubscription),
    TYPE_HOSPITAL(StringIds.headerHospital, ResourceIdTable.iconHospital),

    TYPE_DATA_CARD_BILL(StringIds.headerDataCardBill, ResourceIdTable.iconDataCardBill),
    TYPE_METRO(StringIds.headerMetro, ResourceIdTable.iconMetro),

    TYPE_DATA_CARD_RECHARGE(StringIds.headerDataCardRecharge, ResourceIdTable.iconDataCardRecharge),
    TYPE_ALL(-1, -1)
    ;


    /**
     * Header string id from StringIds, or -1.
     */
    public int mHeaderResId;
    /**
     * Illustration icon id from ResourceIdTable, or -1.
     */
    public int mIllustrationIconId;

    RechargeTypeEnum(int headerResId, int iconId) {
        mHeaderResId = headerResId;
        mIllustrationIconId = iconId;
    }

    /**
     * Looks the string up with TypeOfPlan.getTypeOfPlanEnum and maps the result. An unknown string
     * is logged and gives TYPE_ALL, and a known plan with no case here also gives TYPE_ALL, so
     * each path returns a constant.
     */
    @Nullable
    public static RechargeTypeEnum getRechargeTypeEnumForTypeOfPlan(String typeOfPlan) {

        RechargeTypeEnum rechargeTypeEnum = RechargeTypeEnum.TYPE_ALL;

        TypeOfPlan typeOfPlanEnum = TypeOfPlan.getTypeOfPlanEnum(typeOfPlan);
        if(typeOfPlanEnum != null) {

            switch (typeOfPlanEnum) {

                // mobile maps to TYPE_MOBILE_RECHARGE and mobile_postpaid to TYPE_MOBILE_BILL,
                // the pairs that getTypeOfPlanForRechargeTypeEnum maps back.
                case mobile_prepaid:
                    // One way only: getTypeOfPlanForRechargeTypeEnum has no TYPE_PREPAID case, so
                    // TYPE_PREPAID maps back to null.
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_PREPAID;
                    break;
                case mobile:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
                    break;
                case mobile_postpaid:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_MOBILE_BILL;
                    break;
                case dth:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_DTH;
                    break;
                case electricity:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_ELECTRICITY;
                    break;
                case landline:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_LANDLINE;
                    break;
                case cable_tv:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_CABLETV;
                    break;
                case gas:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_GAS;
                    break;
                case insurance:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_INSURANCE;
                    break;
                case datacard:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_DATA_CARD_RECHARGE;
                    break;
                case subscription:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_SUBSCRIPTION;
                    break;
                case water:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_WATER;
                    break;
                case municipal_taxes:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_MUNICIPAL_TAX;
                    break;
                case municipal_services:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE;
                    break;
                case broadband:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_BROADBAND;
                    break;
                case metro:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_METRO;
                    break;
                case lpg:
                // Both lpg spellings give TYPE_LPG, which maps back to lpg_gas, so lpg comes back
                // as lpg_gas after a round trip.
                case lpg_gas:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_LPG;
                    break;
                case fastag:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_FASTAG;
                    break;
                case education_fees:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_EDUCATION;
                    break;
                case credit_card:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_CREDIT_CARD;
                    break;
                case health_insurance:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_HEALTH_INSURANCE;
                    break;
                case hospital:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_HOSPITAL;
                    break;
                case life_insurance:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_LIFE_INSURANCE;
                    break;
                case loan_repayment:
                    rechargeTypeEnum = RechargeTypeEnum.TYPE_LOAN;
                    break;
                default:
                    break;
            }
        } else {
            OlaLog.logInfo("RechargeTypeEnum","getRechargeTypeEnumForTypeOfPlan : typeOfPlan " + typeOfPlan + "not defined in TypeOfPlan.java Enum");
        }

        return rechargeTypeEnum;
    }

    /**
     * Reverse of getRechargeTypeEnumForTypeOfPlan. A null argument is logged and gives null;
     * TYPE_P2P, TYPE_PREPAID, TYPE_P2M, TYPE_DATA_CARD_BILL and TYPE_ALL have no case and also
     * give null.
     */
    @Nullable
    public static TypeOfPlan getTypeOfPlanForRechargeTypeEnum(RechargeTypeEnum rechargeType) {

        TypeOfPlan typeOfPlanEnum = null;
        if(rechargeType != null) {

            switch (rechargeType) {
                case TYPE_MOBILE_RECHARGE:
                    typeOfPlanEnum = TypeOfPlan.mobile;
                    break;

                case TYPE_DTH:
                    typeOfPlanEnum = TypeOfPlan.dth;
                    break;

                case TYPE_ELECTRICITY:
                    typeOfPlanEnum = TypeOfPlan.electricity;
                    break;

                case TYPE_GAS:
                    typeOfPlanEnum = TypeOfPlan.gas;
                    break;

                case TYPE_LANDLINE:
                    typeOfPlanEnum = TypeOfPlan.landline;
                    break;

                case TYPE_BROADBAND:
                    typeOfPlanEnum = TypeOfPlan.broadband;
                    break;

                case TYPE_CABLETV:
                    typeOfPlanEnum = TypeOfPlan.cable_tv;
                    break;

                case TYPE_INSURANCE:
                    typeOfPlanEnum = TypeOfPlan.insurance;
                    break;

                case TYPE_SUBSCRIPTION:
                    typeOfPlanEnum = TypeOfPlan.subscription;
                    break;

                case TYPE_WATER:
                    typeOfPlanEnum = TypeOfPlan.water;
                    break;

                case TYPE_MUNICIPAL_TAX:
                    typeOfPlanEnum = TypeOfPlan.municipal_taxes;
                    break;

                case TYPE_MUNICIPAL_SERVICE:
                    typeOfPlanEnum = TypeOfPlan.municipal_services;
                    break;

                case TYPE_DATA_CARD_RECHARGE:
                    typeOfPlanEnum = TypeOfPlan.datacard;
                    break;

                case TYPE_MOBILE_BILL:
                    typeOfPlanEnum = TypeOfPlan.mobile_postpaid;
                    break;

                case TYPE_LPG:
                    typeOfPlanEnum = TypeOfPlan.lpg_gas;
                    break;

                case TYPE_HOSPITAL:
                    typeOfPlanEnum = TypeOfPlan.hospital;
                    break;

                case TYPE_HEALTH_INSURANCE:
                    typeOfPlanEnum = TypeOfPlan.health_insurance;
                    break;

                case TYPE_METRO:
                    typeOfPlanEnum = TypeOfPlan.metro;
                    break;

                case TYPE_FASTAG:
                    typeOfPlanEnum = TypeOfPlan.fastag;
                    break;

                case TYPE_LIFE_INSURANCE:
                    typeOfPlanEnum = TypeOfPlan.life_insurance;
                    break;

                case TYPE_CREDIT_CARD:
                    typeOfPlanEnum = TypeOfPlan.credit_card;
                    break;

                case TYPE_EDUCATION:
                    typeOfPlanEnum = TypeOfPlan.education_fees;
                    break;

                case TYPE_LOAN:
                    typeOfPlanEnum = TypeOfPlan.loan_repayment;
                    break;

                default:
                    break;
            }
        } else {
            OlaLog.logInfo("RechargeTypeEnum","getRechargeTypeEnumForTypeOfPlan : typeOfPlan " + typeOfPlanEnum + "not defined in TypeOfPlan.java Enum");
        }

        return typeOfPlanEnum;
    }


    /**
     * Scans values() for the given constant and returns its icon id; a null argument matches
     * nothing and gives -1, the same value TYPE_P2M and TYPE_ALL carry.
     */
    public static int getIconForService(RechargeTypeEnum serviceType) {
        for (RechargeTypeEnum rechargeTypeEnum: RechargeTypeEnum.values()) {
            if (rechargeTypeEnum == serviceType) {
                return rechargeTypeEnum.mIllustrationIconId;
            }
        }
        return -1;
    }

    /**
     * Matches the exact constant name, case-sensitively: "TYPE_DTH" gives TYPE_DTH, while
     * "type_dth", null or an unknown name give null.
     */
    @Nullable
    public static RechargeTypeEnum getRechargeType(String type) {
        for (RechargeTypeEnum rechargeTypeEnum: RechargeTypeEnum.values()) {
            if (rechargeTypeEnum.name().equals(type)) {
                return rechargeTypeEnum;
            }
        }
        return null;
    }

    /**
     * Maps a RecentsEnum to the constant of the same name; values with no case, such as the
     * add-money types, give null.
     */
    @Nullable
    public static RechargeTypeEnum getRechargeType(RecentsEnum recentsEnum) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();

        switch (recentsEnum) {
            case TYPE_P2P:
                return RechargeTypeEnum.TYPE_P2P;
            case TYPE_MOBILE_RECHARGE:
                return RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
            case TYPE_MOBILE_BILL:
                return RechargeTypeEnum.TYPE_MOBILE_BILL;
            case TYPE_DTH:
                return RechargeTypeEnum.TYPE_DTH;
            case TYPE_ELECTRICITY:
                return RechargeTypeEnum.TYPE_ELECTRICITY;
            case TYPE_GAS:
                return RechargeTypeEnum.TYPE_GAS;
            // With the app name CabsAPP each of these checks fails and control falls through to
            // the next case, so TYPE_DATA_CARD_RECHARGE, TYPE_METRO and TYPE_DATA_CARD_BILL all
            // end at null; with any other app name each returns its matching constant.
            case TYPE_DATA_CARD_RECHARGE:
                if (!"CabsAPP".equals(sessionInfo.getAppName())){
                    return RechargeTypeEnum.TYPE_DATA_CARD_RECHARGE;
                }
            case TYPE_METRO:
                if (!"CabsAPP".equals(sessionInfo.getAppName())){
                    return RechargeTypeEnum.TYPE_METRO;
                }

            case TYPE_DATA_CARD_BILL:
                if (!"CabsAPP".equals(sessionInfo.getAppName())){
                    return RechargeTypeEnum.TYPE_DATA_CARD_BILL;
                } else {
                    return null;
                }
            case TYPE_PREPAID:
                return RechargeTypeEnum.TYPE_PREPAID;
            default:
                return null;
        }
    }
};
