/*
 * Lists the commands a GenericRequest can carry; initiate_vpa_preauth is the only constant.
 */
package com.lorvinor.upi.rest.model;

public enum UPICommand {
    initiate_vpa_preauth
}
