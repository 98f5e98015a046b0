/*
 * The three drop modes: mandatory, optional and none.
 */
package com.lorvinor.customer.ui.widgets.searchbar;

public enum DropModes {
    MANDATORY,
    OPTIONAL,
    NONE
}
