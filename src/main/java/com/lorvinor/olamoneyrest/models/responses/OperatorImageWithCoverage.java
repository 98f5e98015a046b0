/*
 * Serializable holder that pairs a state, city, category and plan type with the operators that
 * have images.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.io.Serializable;
import java.util.List;

public class OperatorImageWithCoverage implements Serializable {
    public String state;
    public String city;
    public String category;
    public String typeOfPlan;
    public List<Operator> operatorsWithImage;
}
