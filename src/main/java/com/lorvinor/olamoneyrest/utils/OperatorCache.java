/*
 * Looks up cached billers by delegating to OperatorUtils: each list method fixes one
 * RechargeTypeEnum, and getOperator passes the caller's type and id through.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;

import java.util.List;

/**
 * The cached billers of each utility type, read from the operators cache kept by OperatorUtils.
 */
public final class OperatorCache {

    private OperatorCache() {
    }

    /**
     * Searches only within the given type; whatever OperatorUtils returns for an unknown id comes
     * back unchanged.
     */
    public static Operator getOperator(Context context, String operatorId, RechargeTypeEnum type) {
        return OperatorUtils.findOperatorById(context, operatorId, type);
    }

    /**
     * The DTH operators.
     */
    public static List<Operator> getOperators(Context context) {
        // Returns the DTH list, the same as getDthOperators; metro, electricity and gas each need
        // their own method.
        return getDthOperators(context);
    }

    /**
     * Each list getter differs only in the type passed to OperatorUtils.getOperatorsByType.
     */
    public static List<Operator> getDthOperators(Context context) {
        return OperatorUtils.getOperatorsByType(context, RechargeTypeEnum.TYPE_DTH);
    }

    public static List<Operator> getMetroOperators(Context context) {
        return OperatorUtils.getOperatorsByType(context, RechargeTypeEnum.TYPE_METRO);
    }

    public static List<Operator> getElectricityOperators(Context context) {
        return OperatorUtils.getOperatorsByType(context, RechargeTypeEnum.TYPE_ELECTRICITY);
    }

    public static List<Operator> getGasOperators(Context context) {
        return OperatorUtils.getOperatorsByType(context, RechargeTypeEnum.TYPE_GAS);
    }
}
