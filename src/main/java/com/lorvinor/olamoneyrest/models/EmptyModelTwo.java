/*
 * A final model class with no fields or methods.
 */
package com.lorvinor.olamoneyrest.models;

public final class EmptyModelTwo {
}
