/*
 * Declares an empty public class whose only constructor takes no arguments.
 */
package daltetia.cards;

public class QuickBook$UiModel$Builder {

  public QuickBook$UiModel$Builder() {
    super();
  }
}
