package com.lorvinor.upi;

/**
 * Layouts of the UPI screens. The fields name the app resources of the same name.
 */
public final class UpiLayoutIds {

    private UpiLayoutIds() {
    }

    public static final int activity_vpa_detail = R.layout.activity_vpa_detail;
    public static final int addVpaLayout = R.layout.addVpaLayout;
    public static final int imageDialog = R.layout.imageDialog;
    public static final int loadingLayout = R.layout.loadingLayout;
    public static final int reAuthLayout = R.layout.reAuthLayout;
    public static final int threeButtonDialog = R.layout.threeButtonDialog;
}
