/*
 * Holds public fields sent with a bill request: an id, app name, version and a service type picked
 * from a fixed set of categories.
 */
package com.lorvinor.olamoneyrest.models;

public class GenerateBillUdf {

    public String mid;

    public String appName;

    public String version;

    public ServiceTypeEnum serviceType;

    public enum ServiceTypeEnum {
        mobileRecharge,
        dthRecharge,
        dataCardRecharge,
        mobileBillPay,
        dataCardBillPay,
        gasBillPay,
        electricityBillPay,
        addMoney,
        merchantTransaction,
        p2p
    }
}
