package yoda.search.widget;

/**
 * The look of the intro prompt over a view of the search.
 */
public class IntroPromptStyle {
}
