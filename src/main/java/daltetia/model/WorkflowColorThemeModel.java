package daltetia.model;

//Model class for color theme
public class WorkflowColorThemeModel {

    //Title of workflow
    public String title;

    //subtitle of workflow
    public String subtitle;

    //Workflow theme color
    public ColorThemeModel colorTheme;
}
