/*
 * Contract for any object that can report a string tag.
 */
package com.lorvinor.customer.app.nonfatal;

public interface Taggable {
    String getTag();
}
