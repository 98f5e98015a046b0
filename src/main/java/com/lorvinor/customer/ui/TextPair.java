package com.lorvinor.customer.ui;

/**
 * Represents a pair of text.
 */
public class TextPair {
    /**
     * Both fields are public, mutable, and may be null.
     */
    public String first;
    public String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
