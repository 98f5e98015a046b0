/*
 * Immutable-by-convention data for a message: text, a length value, two colour ints and whether it
 * can be dismissed. Callers either pass all five values to the constructor or set them one by one
 * on the nested Builder, which hands them to that same constructor.
 */
package yoda.rearch.models.snackbar;

public class MessageModel {


    public MessageModel(String message, int length, int backgroundColor, int textColor, boolean canDismiss) {
        this.message = message;
        this.length = length;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.canDismiss = canDismiss;
    }
    public String message;
    public int length;
    public int backgroundColor;
    public int textColor;
    public boolean canDismiss;

    /**
     * Fields that are never set keep Java defaults (null message, 0 for the ints, false for
     * canDismiss). Each setter returns this so calls can be chained. build() copies the current
     * values, so one builder can produce several instances.
     */
    public static class Builder {
        private String message;
        private int length;
        private int backgroundColor;
        private int textColor;
        private boolean canDismiss;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder dismissable(boolean canDismiss) {
            this.canDismiss = canDismiss;
            return this;
        }


        public MessageModel build() {
            return new MessageModel(message, length, backgroundColor, textColor, canDismiss);
        }
    }

}
