/*
 * Fieldless marker type; only the type of an instance matters.
 */
package com.lorvinor.olamoneyrest.core.events;

public class StartPayActivityEvent {
}
