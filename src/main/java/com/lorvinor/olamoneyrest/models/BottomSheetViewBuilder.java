/*
 * Fluent builder that collects the content of a bottom sheet: header, messages, buttons, key/value
 * details, an image URL or resource, and a bottom message. Every setter returns the builder, so
 * calls can be chained. set methods replace a list and add methods append to it, creating the list
 * on first use. The getters return the stored lists themselves, so the code that draws the sheet
 * reads whatever has been built so far.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomSheetViewBuilder {
    private String header;
    private List<String> messages;
    private List<NetworkButton> buttons;
    private List<Pair<String, String>> details;
    private String imageUrl;
    private int imageResource;
    private String bottomMessage;


    /**
     * On first use this goes through setButton, which creates the list; after that the button is
     * appended.
     */
    public BottomSheetViewBuilder addButton(NetworkButton button) {
        if (buttons == null) {
            setButton(button);
        } else {
            buttons.add(button);
        }

        return this;
    }

    /**
     * On first use this goes through setMessage, which creates the list; after that the message is
     * appended.
     */
    public BottomSheetViewBuilder addMessage(String message) {
        if (messages == null) {
            setMessage(message);
        } else {
            messages.add(message);
        }

        return this;
    }

    public String getBottomMessage() {
        return bottomMessage;
    }

    public List<NetworkButton> getButtons() {
        return buttons;
    }

    public List<Pair<String, String>> getDetails() {
        return details;
    }

    public String getHeader() {
        return header;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getMessages() {
        return messages;
    }

    public BottomSheetViewBuilder setBottomMessage(String bottomMessage) {
        this.bottomMessage = bottomMessage;
        return this;
    }

    /**
     * Drops any earlier buttons; the list then holds just this one.
     */
    public BottomSheetViewBuilder setButton(NetworkButton button) {
        buttons = new ArrayList<>(2);
        buttons.add(button);
        return this;
    }

    /**
     * The array's contents are copied into a new list, so later changes to the array do not reach
     * the builder.
     */
    public BottomSheetViewBuilder setButtons(NetworkButton[] buttons) {
        this.buttons = new ArrayList<>(2);
        this.buttons.addAll(Arrays.asList(buttons));
        return this;
    }

    /**
     * Each pair is copied, and the size check runs after the add, so at most six details are kept:
     * given eight pairs, the sixth add makes the size 6 and the loop stops.
     */
    public BottomSheetViewBuilder setDetails(List<Pair<String, String>> details) {
        this.details = new ArrayList<>();
        for (Pair<String, String> detail : details) {
            this.details.add(new Pair<>(detail.first, detail.second));
            if (this.details.size() > 5) {
                // stop once more than five details are collected
                break;
            }
        }
        return this;
    }

    public BottomSheetViewBuilder setHeader(String header) {
        this.header = header;
        return this;
    }

    public BottomSheetViewBuilder setImageResource(int imageResource) {
        this.imageResource = imageResource;
        return this;
    }

    public BottomSheetViewBuilder setImageUrl(Context context, String imageUrl) {
        // A URL ending in ".png" is used as given; otherwise the resource folder and "index.png" are appended
        if (!TextUtils.isEmpty(imageUrl)) {
            String path = "";
            if( context != null && !imageUrl.endsWith(".png")) {
                path = File.separator + Utils.getResourceFolder(context) + File.separator + "index.png";
            }
            this.imageUrl = imageUrl + path;
        }
        return this;
    }

    /**
     * Drops any earlier messages; the list then holds just this one.
     */
    public BottomSheetViewBuilder setMessage(String message) {
        messages = new ArrayList<>(3);
        messages.add(message);
        return this;
    }

    public BottomSheetViewBuilder setMessages(String[] messages) {
        this.messages = new ArrayList<>(3);
        this.messages.addAll(Arrays.asList(messages));
        return this;
    }

    /**
     * Convenience method to replace the buttons with a single button.
     *
     * @param text the title of the button; an empty title is ignored
     * @param selected whether the button is selected or not
     */
    public BottomSheetViewBuilder setButton(String text, boolean selected) {
        if (!TextUtils.isEmpty(text)) {
            NetworkButton networkButton = new NetworkButton();
            networkButton.text = text;
            networkButton.selected = selected;
            setButton(networkButton);
        }

        return this;
    }

    /**
     * Appends a button instead of replacing; empty text is ignored, like setButton.
     */
    public BottomSheetViewBuilder addButton(String text, boolean selected) {
        if (!TextUtils.isEmpty(text)) {
            NetworkButton networkButton = new NetworkButton();
            networkButton.text = text;
            networkButton.selected = selected;
            addButton(networkButton);
        }

        return this;
    }
}
