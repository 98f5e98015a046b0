package daltetia.model;

//Model class for feature data
public class FeaturesModel {

    /**
     * No constructor is declared, so every field stays null until assigned.
     */
    public String title;

    public String description;

    public String iconUrl;
}
