/*
 * Four item kinds, each carrying an identical string value that getValue returns for use outside
 * the enum.
 */
package com.syrolin.platform.pulse;

public enum Constants$ItemType {

        SERVICE("SERVICE"),
        CONTENT("CONTENT"),
        PLAYLIST("PLAYLIST"),
        RADIO("RADIO");

        private final String value;

        Constants$ItemType(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }

    }
