/*
 * Plain holder of an operator's name and its circle name.
 */
package com.lorvinor.olamoneyrest.models;

public class OperatorDetails {

    public String circleName;

    public String operatorName;
}
