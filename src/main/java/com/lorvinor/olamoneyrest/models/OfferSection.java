/*
 * Section whose offers are a list of banner tiles.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.List;

public class OfferSection extends BaseSection {
    public List<OMBannerTile> offers;
}
