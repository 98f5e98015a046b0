/*
 * Serializable length bounds and a mandatory flag for an input.
 */
package com.lorvinor.olamoneyrest.models;

import java.io.Serializable;

public class Options implements Serializable {

    public int minLength;

    public int maxLength;

    public boolean mandatory;

}
