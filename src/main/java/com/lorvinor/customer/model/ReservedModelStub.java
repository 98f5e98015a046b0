/*
 * Final class with no members; it cannot be subclassed and carries no state.
 */
package com.lorvinor.customer.model;

public final class ReservedModelStub {
}
