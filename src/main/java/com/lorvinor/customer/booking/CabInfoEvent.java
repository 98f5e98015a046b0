package com.lorvinor.customer.booking;

import com.lorvinor.customer.model.CategoryCard;

import java.util.HashMap;

/**
 * Posted with a cab info answer: its city, the refresh interval of the next request, the cards of the categories and the tag of the request it answers.
 */
public class CabInfoEvent {

    public String city;
    public String defaultCity;
    public String responseTag;
    public boolean greenFlow;
    public boolean hasZoneInfo;
    public int refreshIntervalSeconds;
    public HashMap<String, CategoryCard> cardDataMap;
}
