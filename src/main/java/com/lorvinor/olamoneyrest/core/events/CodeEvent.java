/*
 * Carries a key, a value and an integer code in public mutable fields.
 */
package com.lorvinor.olamoneyrest.core.events;

public class CodeEvent {

    public String key;
    public String value;
    public int code;

    public CodeEvent(String key, String value, int code) {
        this.key = key;
        this.value = value;
        this.code = code;
    }
}
