/*
 * Holds the bank, branch, address, city and state details for one IFSC.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class IFSCValidateResponse {

    public String ifsc;
    public String state;
    public String city;
    public String bank;
    public String address;
    public String branch;
}
