package com.lorvinor.customer.model;

/**
 * The Select renew screen's intro text for a membership that has expired, per membership type;
 * null where the config has none.
 */
public class ExpiredCarouselTexts {

    public String full;

    public String free_trial;
}
