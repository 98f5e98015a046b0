/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvinor.communicationhub.utils;

public class QueryGenerator {
}
