package com.lorvinor.customer.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * The frequent drops suggested for the pickup, with the parameters of the request they answer.
 */
public class DropSuggestionsResponse {

    public ArrayList<FrequentDrop> mFrequentDropsList;
    public Map<String, String> origRequestParams;
    public int dropSuggestionCount;
}
