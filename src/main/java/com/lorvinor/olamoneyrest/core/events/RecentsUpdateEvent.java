package com.lorvinor.olamoneyrest.core.events;

/**
 * The stored recents changed; screens that list them reload.
 */
public class RecentsUpdateEvent {
}
