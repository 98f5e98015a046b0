package yoda.rearch.models;

/**
 * A plain server answer carrying the text to show the user.
 */
public class DriverCancellation {

    private String text;

    public DriverCancellation() {
    }

    public DriverCancellation(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
