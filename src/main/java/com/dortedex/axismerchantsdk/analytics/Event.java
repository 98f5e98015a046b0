/*
 * Setters fill category, action, label and value and return the same event for chaining, as in new
 * Event().setCategory(Category.AXISUPI).setAction(Action.INFO); any field left unset stays null.
 */
package com.dortedex.axismerchantsdk.analytics;

import java.util.Date;

/** An analytics event of the UPI SDK, built like {@link ScreenView}: each setter returns the event. */
public class Event {

    /**
     * AXISUPI is the only category.
     */
    public enum Category {
        AXISUPI
    }

    public enum Action {
        INFO,
        ERROR
    }

    /**
     * Set when the event is built, not when it is tracked.
     */
    private final Date createdDate = new Date();
    private Category category;
    private Action action;
    private String label;
    private String value;

    public Date getCreatedDate() {
        return createdDate;
    }

    public Category getCategory() {
        return category;
    }

    public Event setCategory(Category category) {
        this.category = category;
        return this;
    }

    public Action getAction() {
        return action;
    }

    public Event setAction(Action action) {
        this.action = action;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Event setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Prints the creation date through Date.toString and puts label and value in quotes; a missing
     * one shows as null, for example label='null'.
     */
    @Override
    public String toString() {
        return "Event{" +
                "at=" + createdDate +
                ", category=" + category +
                ", action=" + action +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
