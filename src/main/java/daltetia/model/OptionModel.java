package daltetia.model;

public class OptionModel implements java.io.Serializable {
    public String name;
    public String description;
    public String label;
    public int value;
    public int order;
    // A category card's offer row: its text (or a string resource), the template colour and an
    // image (by url or resource).
    public String text;
    public int textRes;
    public String colorType;
    public String imageUrl;
    public int imageRes;

    /**
     * Each constructor sets only its own fields. The rest keep Java defaults: null for strings, 0
     * for ints.
     */
    public OptionModel(String name, String description, String label) {
        this.name = name;
        this.label = label;
        this.description = description;
    }

    public OptionModel(int value, int order, String label) {
        this.value = value;
        this.label = label;
        this.order = order;
    }

}
