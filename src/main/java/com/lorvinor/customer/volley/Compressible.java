package com.lorvinor.customer.volley;

/**
 * Marker interface for requests whose body can be sent gzip compressed.
 */

public interface Compressible {
}
