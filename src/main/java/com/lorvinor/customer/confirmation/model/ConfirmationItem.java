package com.lorvinor.customer.confirmation.model;

/**
 * One choice of an expandable confirmation row (tip, seats, category): the label on the left, an
 * optional text on the right (for example a price) and the value the choice stands for.
 */
public class ConfirmationItem {

    public String mLeftText;

    public String mRightText;

    public String mValue;
}
