/*
 * Holds an account's address type and a list of name/value details, where each nested Detail pairs
 * an AccountDetailType key with a string value. Entries are added through the list that getDetail
 * returns, since there is no setter for the list.
 */
package com.calbedor.upi.transport.model;

import java.util.ArrayList;
import java.util.List;

public class AccountType {
    public AddressType addrType;
    public List<Detail> detail;

    public AddressType getAddrType() {
        return addrType;
    }

    public List<Detail> getDetail() {
        // Creates the list on first call, so this getter never returns null and later calls hand
        // back the same list.
        if(detail==null){
            detail = new ArrayList<>();
        }
        return detail;
    }

    public void setAddrType(AddressType addrType) {
        this.addrType = addrType;
    }

    public static class Detail {
        public AccountDetailType name;
        public String value;

        public AccountDetailType getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(AccountDetailType name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
