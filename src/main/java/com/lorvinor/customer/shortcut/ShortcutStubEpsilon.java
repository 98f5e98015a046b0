/*
 * An empty final class; it has no members of any kind.
 */
package com.lorvinor.customer.shortcut;

public final class ShortcutStubEpsilon {}
