/*
 * Pairs a list of frequent drop entries with an add-address flag; the list starts as an empty
 * ArrayList rather than null.
 */
package yoda.rearch.models;

import java.util.ArrayList;
import java.util.List;

public class FrequentDropsDisplayModel {
    public boolean isAddAdressEnabled;
    public List<FrequentDropsResponseModel> frequentDropsList = new ArrayList<>();
}
