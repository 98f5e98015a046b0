package daltetia.model;

//Model class for color theme
public class ColorThemeModel {

    /**
     * Colours are stored as strings. Nothing shown here parses them.
     */
    public String colorOne;
    public String colorTwo;
    public String colorThree;
    public String colorFour;

}
