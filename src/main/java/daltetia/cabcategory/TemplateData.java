package daltetia.cabcategory;

import org.parceler.Parcel;

/**
 * A trait line shown on a category card: a text, its color and an optional image. A card shows
 * it only when the text is not empty.
 */
@Parcel
public class TemplateData {

    String text;
    String textColor;
    String imageUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
