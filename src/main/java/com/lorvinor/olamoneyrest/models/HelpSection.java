/*
 * Gson model of a help section listing its sub-sections as text-link views.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class HelpSection extends BaseSection {

    @SerializedName("sections")
    public TextLinkView[] helpSubSections;
}
