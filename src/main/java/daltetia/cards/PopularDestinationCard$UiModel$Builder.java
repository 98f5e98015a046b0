/*
 * Declares an empty public class whose only constructor takes no arguments.
 */
package daltetia.cards;

public class PopularDestinationCard$UiModel$Builder {

  public PopularDestinationCard$UiModel$Builder() {
    super();
  }
}
