/*
 * Checked exception whose message is the tag and whose cause is the cause of ne, not ne itself.
 */
package com.lorvinor.customer.app.nonfatal;

public class OlaNonFatalError extends Exception {
    public OlaNonFatalError(String tag, Exception ne) {
        super(tag, ne.getCause());
    }
}
