package com.lorvinor.olamoneyrest;

/**
 * Styles and themes of the wallet. The fields name the app resources of the same name.
 */
public final class StyleResourceIds {

    private StyleResourceIds() {
    }

    public static final int styleResIdA = R.style.styleResIdA;
    public static final int transaction_complaint_graph = R.style.transaction_complaint_graph;
}
