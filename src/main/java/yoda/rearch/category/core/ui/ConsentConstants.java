/*
 * Empty final class with no constants or other members.
 */
package yoda.rearch.category.core.ui;

public final class ConsentConstants {
}
