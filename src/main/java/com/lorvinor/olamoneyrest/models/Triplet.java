package com.lorvinor.olamoneyrest.models;

/**
 * A biller input field as entered: its name, the label shown to the user, and the value.
 */
public class Triplet {
    public String name;
    public String label;
    public String value;

    public Triplet(String name, String label, String value) {
        this.name = name;
        this.label = label;
        this.value = value;
    }
}
