/*
 * Empty final class with no members.
 */
package com.lorvinor.customer.model;

public final class ModelConstants {
}
