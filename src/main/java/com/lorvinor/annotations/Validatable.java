/*
 * Contract for types that report through isValid whether their current state is valid.
 */
package com.lorvinor.annotations;

public interface Validatable {

    boolean isValid();
}
