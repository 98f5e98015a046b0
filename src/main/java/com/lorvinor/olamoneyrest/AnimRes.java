package com.lorvinor.olamoneyrest;

/**
 * Animations of the wallet. The fields name the app resources of the same name, in the lower-case, underscored form file names take.
 */
public final class AnimRes {

    private AnimRes() {
    }

    public static final int contentEnter = R.anim.content_enter;
    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int sheetEnter = R.anim.sheet_enter;
}
