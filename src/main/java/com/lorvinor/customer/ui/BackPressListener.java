/*
 * Contract for components that handle a back press and return a boolean.
 */
package com.lorvinor.customer.ui;

public interface BackPressListener {
    boolean onBackPressed();
}
