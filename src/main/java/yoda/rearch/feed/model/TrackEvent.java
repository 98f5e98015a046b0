package yoda.rearch.feed.model;

/**
 * A tracking event the feed hands to a container (ContainerWithImpression.onTrackEvent); the
 * containers that receive it read nothing from it.
 */
public class TrackEvent {
}
