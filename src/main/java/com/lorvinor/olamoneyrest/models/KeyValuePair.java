/*
 * Plain holder for one string key and its string value.
 */
package com.lorvinor.olamoneyrest.models;

public class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair() {
    }
}
