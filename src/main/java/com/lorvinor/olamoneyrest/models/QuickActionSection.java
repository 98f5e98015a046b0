/*
 * Quick-action section in which the JSON key "actions" fills helpSubSections with TextLinkView
 * entries.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class QuickActionSection extends BaseSection {
    @SerializedName("actions")
    public TextLinkView[] helpSubSections;
}
