/*
 * Three contact kinds named DEFAULT, SOMEONE and MYSELF, with no attached behaviour.
 */
package com.lorvinor.customer.model;

public enum BFSEContactType {

    DEFAULT, SOMEONE, MYSELF;
}
