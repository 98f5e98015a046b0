package com.lorvinor.upi;

/**
 * Layouts of the UPI screens. The fields name the app resources of the same name, in the lower-case, underscored form file names take.
 */
public final class UpiLayoutIds {

    private UpiLayoutIds() {
    }

    public static final int activity_vpa_detail = R.layout.activity_vpa_detail;
    public static final int addVpaLayout = R.layout.add_vpa_layout;
    public static final int imageDialog = R.layout.image_dialog;
    public static final int loadingLayout = R.layout.loading_layout;
    public static final int reAuthLayout = R.layout.re_auth_layout;
    public static final int threeButtonDialog = R.layout.three_button_dialog;
}
