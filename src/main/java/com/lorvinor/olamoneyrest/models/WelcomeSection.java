/*
 * Adds an icon and message lines to the header inherited from BaseSection.
 */
package com.lorvinor.olamoneyrest.models;

public class WelcomeSection extends BaseSection {

    public String icon;

    public String[] message;

}
