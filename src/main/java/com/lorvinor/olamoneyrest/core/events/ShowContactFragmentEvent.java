/*
 * Fieldless marker type; an instance carries no data beyond its type.
 */
package com.lorvinor.olamoneyrest.core.events;

public class ShowContactFragmentEvent {
}
