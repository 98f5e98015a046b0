/*
 * Provides one static helper with no state that turns any collection into a single string,
 * appending each element's toString between quote marks.
 */
package com.lorvinor.batcher.helper;

import java.util.Collection;
import java.util.Iterator;

public final class FormattingUtils {

    /** Renders the elements as a parenthesized, comma-separated list of double-quoted values. */
    public static <E> String toQuotedString(Collection<E> sArray) {
        Iterator<E> itr = sArray.iterator();
        // An empty collection returns early as "()"; a null collection throws NullPointerException
        // at iterator().
        if (!itr.hasNext()) {
            return "()";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // A comma is appended only after confirming another element follows, so there is no
        // trailing comma: [a, b] gives ("a","b"), and a null element prints as "null" inside
        // quotes.
        for (; ; ) {
            E e = itr.next();
            builder.append("\"").append(e).append("\"");
            if (!itr.hasNext()) {
                break;
            }
            builder.append(",");
        }
        return builder.append(")").toString();
    }
}
