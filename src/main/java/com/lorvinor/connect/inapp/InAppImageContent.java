/*
 * Holds a bitmap together with its text; both package-private fields are set once through the
 * constructor.
 */
package com.lorvinor.connect.inapp;

import android.graphics.Bitmap;

public class InAppImageContent {

    Bitmap bitmap;
    String text;

    public InAppImageContent(Bitmap bitmap, String text) {
        this.bitmap = bitmap;
        this.text = text;

    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getText() {
        return text;
    }


}
