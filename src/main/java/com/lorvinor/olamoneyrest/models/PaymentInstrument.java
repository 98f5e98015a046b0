/*
 * Gson model of a payment-instrument section: a header, a list of tiles, and an optional highlight
 * text. Each tile carries texts, colours, a gradient, an action and a button.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PaymentInstrument {
    public String header;
    public List<InstrumentTile> tiles;
    public HighLightText highlight;

    public static class InstrumentTile {
        public String type;
        public String icon;
        public String header;
        public String text;
        @SerializedName("text_info")
        public InterceptionDetail textInfo;
        public Gradient bg_gradient;
        @SerializedName("boundary_color")
        public String boundaryColor;
        @SerializedName("tile_action")
        public NetworkAction tileAction;
        @SerializedName("tile_attr")
        public HashMap<String, String> tileAttr;
        @SerializedName("cta_button")
        public NetworkButton ctaButton;

        /**
         * Sets only type, header and text. Every other tile field stays null.
         */
        public InstrumentTile(String type, String header, String text) {
            this.type = type;
            this.header = header;
            this.text = text;
        }
    }

    /**
     * Field names double as JSON keys, snake case included.
     */
    public static class HighLightText {

        public String text;
        public String bg_color;
        public String text_color;
    }

    /**
     * Gradient colours with an angle. angle stays 0 when the JSON omits it.
     */
    public static class Gradient {
        public String[] colors;
        public int angle;
    }
}
