package com.syrolin.playsdk.models;

/**
 * The card of what plays now: its image, title, subtitle and the text of its button.
 */
public class NowPlaying {

    public String imageURL;
    public String title;
    public String subTitle;
    public String buttonText;
}
