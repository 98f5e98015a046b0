/*
 * Pairs a label string with a value string in public fields.
 */
package com.lorvinor.olamoneyrest.core.events;

public class LabelValueEvent {

    public String label;
    public String value;

    public LabelValueEvent(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
