/*
 * Declares an init hook whose body is empty, so calling it has no effect.
 */
package com.lorvinor.customer.connect.push;

public final class ChannelInitializer {
    public static void init() {
    }
}
