package com.lorvinor.olamoneyrest;

/**
 * Resources of the wallet named by this holder: addMoneyMenu is the add money screen's menu.
 */
public final class PluralResourceIds {

    private PluralResourceIds() {
    }

    public static final int addMoneyMenu = R.menu.add_money_menu;
}
