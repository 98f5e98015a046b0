/*
 * Plain mutable holder of booking flags, a category list and a request type; the flags default to
 * false.
 */
package com.lorvinor.customer.model.confirmation;

import java.util.ArrayList;

public class BookingType {
    public boolean bookAndNotify;
    public boolean bookAny;
    public boolean tryAgain;
    public boolean dqBookAny;
    public ArrayList<String> bookAnyCategoryList;
    public String requestType;
}
