/*
 * Section holding its how-it-works entries as text-icon views.
 */
package com.lorvinor.olamoneyrest.models;

public class HowItWorksSection extends BaseSection {

    public TextIconView[] details;
}
