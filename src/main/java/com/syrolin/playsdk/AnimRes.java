package com.syrolin.playsdk;

/**
 * The media SDK's anim resources under the names its screens read them by, each taken from R.anim.
 */
public final class AnimRes {

    private AnimRes() {
    }

    public static final int push_down_in = R.anim.push_down_in;

    public static final int push_down_out = R.anim.push_down_out;
}
