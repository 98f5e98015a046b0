/*
 * Holds one binding id, 21; DataBinderMapperImpl.convertBrIdToString(21) returns "payer".
 */
package com.lorvinor.olamoneyrest;

public class BR {
  public static final int bindingId = 21;
}
