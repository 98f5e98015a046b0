package com.calbedor.upi.transport.model;

import java.util.ArrayList;
import java.util.List;

/** The customer's accounts at one bank, as the bank's UPI library lists them. */
public class CustomerBankAccounts {
    public String bankName;
    public List<Account> accounts = new ArrayList<>();
}
