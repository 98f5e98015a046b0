/*
 * Holds three JSON-mapped strings (header, text, cta_text) and can travel in a Parcel through its
 * wrapper.
 */
package yoda.login;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ReactivateInfo {
    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("cta_text")
    public String ctaText;
}
