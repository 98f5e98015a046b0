/*
 * Holds a section header read from the JSON key "header", for subclasses to inherit.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

class BaseSection {

    @SerializedName("header") public String sectionHeader;

}
