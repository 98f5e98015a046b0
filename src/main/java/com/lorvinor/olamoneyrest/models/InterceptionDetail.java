/*
 * Describes a sheet with an image URL, a header, message lines, buttons and event attributes, and
 * can hand a default attribute map to its buttons.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class InterceptionDetail {
    @SerializedName("img_url")
    public String imageUrl;
    public String header;
    public String[] message;
    public NetworkButton[] buttons;
    public HashMap<String, String> eventAttr;


    /**
     * Does nothing for a null or empty array. Buttons that already have maps keep them, and every
     * button that receives the argument shares the same map instance.
     */
    public void setButtonAttrIfNull(HashMap<String , String> hashMap){
        if(buttons != null && buttons.length > 0){
            for(NetworkButton button : buttons){
                button.setAttrIfNull(hashMap);
            }
        }
    }
}
