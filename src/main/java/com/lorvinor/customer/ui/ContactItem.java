package com.lorvinor.customer.ui;

/**
 * A friend in a contact list: name, phone number and whether the row is ticked.
 */
public class ContactItem {

    public String name;

    public String phoneNumber;

    public boolean checked;

    public ContactItem(String name, String phoneNumber, boolean checked) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.checked = checked;
    }
}
