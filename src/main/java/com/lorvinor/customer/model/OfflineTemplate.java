package com.lorvinor.customer.model;

import com.lorvinor.annotations.Validatable;

import java.util.List;

/**
 * The SMS template of offline booking: the number it goes to and its text.
 */
public class OfflineTemplate implements Validatable {

    public String number;
    public String text;
    /** The numbers the offline booking SMS may go to; the first one is used. */
    public List<String> offlineNumbers;
    /** The search of the offline flow may be opened. */
    public boolean mOfflineSearchEnabled;

    @Override
    public boolean isValid() {
        return number != null && !number.isEmpty() && text != null && !text.isEmpty();
    }
}
