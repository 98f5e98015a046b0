/*
 * Kinds of recent transactions, with three lookups that turn a recharge type, a service code or an
 * enum name into a constant. Each lookup returns null when nothing matches, so callers must handle
 * null.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public enum RecentsEnum {
    TYPE_DASHBOARD,
    TYPE_PG,
    TYPE_ADD_MONEY_PAYU,
    TYPE_ADD_MONEY_PAYZAPP,
    TYPE_ADD_MONEY_DORTARIX,
    TYPE_ADD_MONEY_UPI,
    TYPE_P2P,
    TYPE_MOBILE_RECHARGE,
    TYPE_BBPS_PREPAID,
    TYPE_MOBILE_BILL,
    TYPE_DTH,
    TYPE_PREPAID,
    TYPE_ELECTRICITY,
    TYPE_GAS,
    TYPE_DATA_CARD_RECHARGE,
    TYPE_DATA_CARD_BILL,
    TYPE_METRO,
    TYPE_BANK,
    TYPE_WATER,
    TYPE_LANDLINE,
    TYPE_BROADBAND;

    /**
     * Maps only nine recharge types to the constant of the same name; any other RechargeTypeEnum
     * falls through the switch and returns null. A null argument throws at the switch.
     */
    public static RecentsEnum getRecentsEnum(RechargeTypeEnum rechargeType) {
        RecentsEnum recentenum = null;
        OMSessionInfo.getInstance();
        switch (rechargeType) {
            case TYPE_P2P:
                recentenum = RecentsEnum.TYPE_P2P;
                break;
            case TYPE_MOBILE_RECHARGE:
                recentenum = RecentsEnum.TYPE_MOBILE_RECHARGE;
                break;
            case TYPE_MOBILE_BILL:
                recentenum = RecentsEnum.TYPE_MOBILE_BILL;
                break;
            case TYPE_DTH:
                recentenum = RecentsEnum.TYPE_DTH;
                break;
            case TYPE_ELECTRICITY:
                recentenum = RecentsEnum.TYPE_ELECTRICITY;
                break;
            case TYPE_GAS:
                recentenum = RecentsEnum.TYPE_GAS;
                break;
            case TYPE_WATER:
                recentenum = RecentsEnum.TYPE_WATER;
                break;
            case TYPE_LANDLINE:
                recentenum = RecentsEnum.TYPE_LANDLINE;
                break;
            case TYPE_BROADBAND:
                recentenum = RecentsEnum.TYPE_BROADBAND;
                break;
        }
        return recentenum;
    }

    /**
     * Service codes are matched exactly and case-sensitively, where "spPrepaid" maps to
     * TYPE_MOBILE_RECHARGE and "spPostpaid" to TYPE_MOBILE_BILL. Unknown codes return null, and a
     * null service throws at the string switch.
     */
    public static RecentsEnum getRecentsEnumForService(String service) {
        switch (service) {
            case "spP2P":
                return RecentsEnum.TYPE_P2P;
            case "spElectricity":
                return RecentsEnum.TYPE_ELECTRICITY;
            case "spPrepaid":
                return RecentsEnum.TYPE_MOBILE_RECHARGE;
            case "spPostpaid":
                return RecentsEnum.TYPE_MOBILE_BILL;
            case "spDTH":
                return RecentsEnum.TYPE_DTH;
            case "spGas":
                return RecentsEnum.TYPE_GAS;
            case "spDataPrepaid":
                return RecentsEnum.TYPE_DATA_CARD_RECHARGE;
            case "spDataPostpaid":
                return RecentsEnum.TYPE_DATA_CARD_BILL;
            case "spBBPSMobilePrepaid":
                return RecentsEnum.TYPE_BBPS_PREPAID;
            case "spMetro":
                return RecentsEnum.TYPE_METRO;
            default:
                return null;
        }
    }

    /**
     * Linear search on the exact, case-sensitive name, so "TYPE_GAS" returns TYPE_GAS while
     * "type_gas" or null returns null. Unlike valueOf, it never throws.
     */
    public static RecentsEnum getRecentsEnum(String name) {

        RecentsEnum[] values = RecentsEnum.values();
        // Loop through all the values to find the required one
        for (RecentsEnum value : values) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
