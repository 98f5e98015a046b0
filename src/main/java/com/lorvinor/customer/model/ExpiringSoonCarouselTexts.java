package com.lorvinor.customer.model;

/**
 * The Select renew screen's intro text for a membership about to expire, per membership type;
 * null where the config has none.
 */
public class ExpiringSoonCarouselTexts {

    public String full;

    public String free_trial;
}
