/*
 * Adds no members, so it carries exactly the six lifecycle callbacks of Container.
 */
package yoda.rearch.feed.contracts;

@Deprecated
public abstract class ContainerWithImpression extends Container {
}
