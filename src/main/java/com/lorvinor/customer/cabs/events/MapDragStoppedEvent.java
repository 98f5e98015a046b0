package com.lorvinor.customer.cabs.events;

/**
 * Posted on the event bus when the user stops dragging the map.
 */
public class MapDragStoppedEvent {
}
