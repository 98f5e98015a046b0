/*
 * Returns the reference if it is non-null; otherwise throws NullPointerException with the
 * formatted template.
 */
package com.lorvinor.batcher;

public class Preconditions {

  public static <T> T checkNotNull(T reference, String errorMessageTemplate, Object... args) {
    if (reference == null) {
      throw new NullPointerException(String.format(errorMessageTemplate, args));
    }
    return reference;
  }
}
