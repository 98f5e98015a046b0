/*
 * Final class with no members, used only as a type.
 */
package com.lorvinor.customer.app;

public final class EmptyAppHolderA {

}
