/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.lorvinor.customer.events

public class FavRefreshEvent {
}
