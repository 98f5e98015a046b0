/*
 * Pairs a header with a list of OMCard banners.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.List;

public class UpsellCardSection {
    public String header;
    public List<OMCard> banners;
}
