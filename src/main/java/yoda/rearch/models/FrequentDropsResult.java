package yoda.rearch.models;

import java.util.List;

/**
 * The frequent drops of the user, as loaded for the discovery screen.
 */
public class FrequentDropsResult {
    public List<FrequentDrop> frequentDropsList;
    /** With no drops: whether to offer adding a home or work address. */
    public boolean isAddAdressEnabled;
}
