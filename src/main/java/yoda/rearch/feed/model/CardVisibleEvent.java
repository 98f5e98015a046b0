package yoda.rearch.feed.model;

/**
 * Tells a container that one of its cards came into view; the id is the card's id as the
 * container gave it (its position, for containers that number their cards).
 */
public class CardVisibleEvent {
    private final String id;

    public CardVisibleEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
