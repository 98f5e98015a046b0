/*
 * A spinner that is always indeterminate: every constructor ends in the three-argument one, which
 * turns indeterminate mode on after the superclass has applied the style.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round, indeterminate progress spinner.
 */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
