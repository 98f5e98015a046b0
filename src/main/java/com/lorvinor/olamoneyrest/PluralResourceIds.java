package com.lorvinor.olamoneyrest;

/**
 * Plural string resources of the wallet. The fields name the app resources of the same name.
 */
public final class PluralResourceIds {

    private PluralResourceIds() {
    }

    public static final int addMoneyMenu = R.plurals.addMoneyMenu;
}
