/*
 * Pairs a string key with a string value in public fields.
 */
package com.lorvinor.olamoneyrest.core.events;

public class KeyValueEvent {

    public String key;
    public String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
