package com.lorvinor.customer.model;

/**
 * The title, text and button labels of a confirm dialog.
 */
public class DialogMessage {

    private String title;
    private String text;
    private String buttonPositive;
    private String buttonNegative;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getButtonPositive() {
        return buttonPositive;
    }

    public String getButtonNegative() {
        return buttonNegative;
    }
}
