/*
 * Builds a cache-ready model from an operators response by sorting its operators into one list per
 * plan type. Mobile and datacard operators are also split into prepaid and postpaid. The factory
 * reads typeOfPlan first and reads type only inside the mobile and datacard branches, so every
 * other list ignores type.
 */
package com.lorvinor.olamoneyrest.models;

import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OperatorsCacheModel {

    /**
     * Starts empty, and getOperatorsCacheModel never fills it.
     */
    public HashSet<String> operatorKeys = new HashSet<>();

    public String version;

    public String imageBasePath;

    public List<MobileCircle> mobileCircles;

    public List<Operator> mobilePrepaidOperators = new ArrayList<>();

    public List<Operator> mobilePostpaidOperators = new ArrayList<>();

    public List<Operator> datacardPrepaidOperators = new ArrayList<>();

    public List<Operator> datacardPostpaidOperators = new ArrayList<>();

    public List<Operator> dthPrepaidOperators = new ArrayList<>();

    public List<Operator> electricityOperators = new ArrayList<>();

    public List<Operator> gasOperators = new ArrayList<>();

    public List<Operator> metroOperators = new ArrayList<>();

    public List<Operator> waterOperators = new ArrayList<>();

    public List<Operator> landlineOperators = new ArrayList<>();

    public List<Operator> broadbandOperators = new ArrayList<>();

    /**
     * Returns null for a null response. Otherwise it copies the version, the image base path and
     * the circles list reference, then walks operatorsWithImage once. Plan and type match
     * case-insensitively, so an operator with typeOfPlan "Mobile" and type "PREPAID" lands in
     * mobilePrepaidOperators.
     */
    public static OperatorsCacheModel getOperatorsCacheModel(OperatorsResponse operatorsResponse) {
        OperatorsCacheModel operatorsCacheModel = null;
        if (operatorsResponse != null) {
            operatorsCacheModel = new OperatorsCacheModel();
            operatorsCacheModel.version = operatorsResponse.version;
            operatorsCacheModel.imageBasePath = operatorsResponse.imageBasePath;
            operatorsCacheModel.mobileCircles = operatorsResponse.mobileCircles;

            // operatorsWithImage must be non-null, and every operator needs a non-null typeOfPlan,
            // or the loop throws NullPointerException.
            for (Operator operator : operatorsResponse.operatorsWithImage) {
                // On the mobile and datacard branches, type must be non-null. An operator whose
                // type is neither prepaid nor postpaid is dropped.
                if (operator.typeOfPlan.equalsIgnoreCase("mobile")) {
                    if (operator.type.equalsIgnoreCase("prepaid")) {
                        operatorsCacheModel.mobilePrepaidOperators.add(operator);
                    } else if (operator.type.equalsIgnoreCase("postpaid")) {
                        operatorsCacheModel.mobilePostpaidOperators.add(operator);
                    }
                } else if (operator.typeOfPlan.equalsIgnoreCase("datacard")) {
                    if (operator.type.equalsIgnoreCase("prepaid")) {
                        operatorsCacheModel.datacardPrepaidOperators.add(operator);
                    } else if (operator.type.equalsIgnoreCase("postpaid")) {
                        operatorsCacheModel.datacardPostpaidOperators.add(operator);
                    }
                } else if (operator.typeOfPlan.equalsIgnoreCase("dth")) {
                    // Every dth operator goes to dthPrepaidOperators, whatever its type.
                    operatorsCacheModel.dthPrepaidOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("electricity")) {
                    operatorsCacheModel.electricityOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("gas")) {
                    operatorsCacheModel.gasOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("metro")) {
                    operatorsCacheModel.metroOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("water")) {
                    operatorsCacheModel.waterOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("landline")) {
                    operatorsCacheModel.landlineOperators.add(operator);
                }else if (operator.typeOfPlan.equalsIgnoreCase("broadband")) {
                    // A plan type not listed here matches no branch and is left out of every list.
                    operatorsCacheModel.broadbandOperators.add(operator);
                }
            }
        }
        return operatorsCacheModel;
    }

}
