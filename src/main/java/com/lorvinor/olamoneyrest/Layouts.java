package com.lorvinor.olamoneyrest;

/**
 * Layouts of the wallet screens. The fields name the app resources of the same name.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int bottomSheetProgressLayout = R.layout.bottomSheetProgressLayout;
    public static final int plLayout = R.layout.plLayout;
}
