/*
 * Caches operator lists and mobile circles as one Gson JSON string under "operators_cache_json" in
 * the default SharedPreferences, and keeps a copy in the static cache field. saveOperatorsCache
 * builds the model from a server response, adds metro operators from MetroEnum when the response
 * has none, writes the JSON and sets the field. Every getter and finder reads through
 * loadOperatorsCache, which touches preferences only while the field is null. needsOperatorRefresh
 * compares the cached version with the session's latest version and wipes the stored keys when
 * they differ.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.models.OperatorsCacheModel;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;

import java.util.ArrayList;
import java.util.List;

public class OperatorUtils {

    private static String logTag = "OperatorUtils";

    /**
     * Shared in-memory model. It stays null until a load finds stored JSON or a save succeeds, and
     * clearOperatorsCache never resets it.
     */
    private static OperatorsCacheModel cache;

    /**
     * Builds one Operator per MetroEnum constant, in declaration order. saveOperatorsCache uses it
     * when the response has no metro list.
     */
    private static List<Operator> buildMetroOperators() {
        final MetroEnum[] metroEnums = MetroEnum.values();
        final List<Operator> metroOperators = new ArrayList<>();
        for (MetroEnum metroEnum : metroEnums) {
            metroOperators.add(createMetroOperator(metroEnum));
        }
        return metroOperators;
    }

    /**
     * Removes every key named in operatorKeys plus the JSON blob in one editor, applied
     * asynchronously. The static cache field keeps its value, so later loads in this process still
     * return the old model until the next save.
     */
    public static void clearOperatorsCache(Context context, OperatorsCacheModel operatorsCacheModel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String opKey : operatorsCacheModel.operatorKeys) {
            editor.remove(opKey);
        }
        editor.remove("operators_cache_json");
        editor.apply();
    }

    /**
     * Maps the enum's biller id, name and subtype onto a new Operator, sets the plan type to the
     * fixed "metro", and adds a single input field that has only its label set.
     */
    private static Operator createMetroOperator(MetroEnum metroEnum) {
        final Operator metroOperator = new Operator();
        metroOperator.operator = metroEnum.getBillerId();
        metroOperator.operatorName = metroEnum.getName();
        metroOperator.typeOfPlan = "metro";
        final List<InputField> inputFields = new ArrayList<>();
        final InputField inputField = new InputField();
        inputField.label = metroEnum.getHintLabel();
        inputFields.add(inputField);
        metroOperator.inputFields = inputFields;
        metroOperator.type = metroEnum.getSubType();
        return metroOperator;
    }

    /**
     * Joins four fields with "|". For example, plan "prepaid", category "mobile", state "KA" and a
     * null city give "prepaid|mobile|KA|null", because Java string concatenation prints null as
     * "null".
     */
    public static String coverageKey(OperatorImageWithCoverage operator) {
        return operator.typeOfPlan + "|" + operator.category + "|" + operator.state + "|" + operator.city;
    }

    /**
     * Returns the first circle whose non-empty id equals circleId, ignoring case. It returns null
     * when there is no cache, no circle list or no match.
     */
    public static MobileCircle findMobileCircle(Context context, String circleId) {
        OperatorsCacheModel operatorsCacheModel = loadOperatorsCache(context);
        if (operatorsCacheModel != null) {
            final List<MobileCircle> mobileCircles = operatorsCacheModel.mobileCircles;
            if (mobileCircles != null && !mobileCircles.isEmpty()) {
                for (MobileCircle mobileCircle : operatorsCacheModel.mobileCircles) {
                    if (!TextUtils.isEmpty(mobileCircle.circleId) && mobileCircle.circleId.equalsIgnoreCase(circleId)) {
                        return mobileCircle;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only in the list chosen by getOperatorsByType and returns the first operator whose id
     * equals operatorId, ignoring case. It returns null when there is no list or no match.
     */
    public static Operator findOperatorById(Context context, String operatorId, RechargeTypeEnum typeOfPlan) {
        final List<Operator> operators = getOperatorsByType(context, typeOfPlan);
        if (operators != null) {
            for (Operator operator : operators) {
                if (operator.operator.equalsIgnoreCase(operatorId)) {
                    return operator;
                }
            }
        }
        return null;
    }

    /**
     * Most cases return the cached list object itself, so any change a caller makes to it changes
     * the shared cache. A null typeOfPlan throws NullPointerException at the switch, and an enum
     * constant not listed here falls through to null.
     */
    public static List<Operator> getOperatorsByType(Context context, RechargeTypeEnum typeOfPlan) {
        final OperatorsCacheModel operators = loadOperatorsCache(context);
        if (operators != null) {
            switch (typeOfPlan) {
                case TYPE_DTH:
                    return operators.dthPrepaidOperators;
                case TYPE_MOBILE_RECHARGE:
                case TYPE_PREPAID:
                    return operators.mobilePrepaidOperators;
                case TYPE_MOBILE_BILL:
                    return operators.mobilePostpaidOperators;
                case TYPE_ALL:
                    // TYPE_ALL builds a new list from six groups: gas, metro, electricity, DTH,
                    // mobile postpaid and datacard postpaid. It leaves out mobile prepaid, water,
                    // landline and broadband.
                    final List<Operator> opList = new ArrayList<>();
                    opList.addAll(operators.gasOperators);
                    opList.addAll(operators.metroOperators);
                    opList.addAll(operators.electricityOperators);
                    opList.addAll(operators.dthPrepaidOperators);
                    opList.addAll(operators.mobilePostpaidOperators);
                    opList.addAll(operators.datacardPostpaidOperators);
                    return opList;
                case TYPE_GAS:
                    return operators.gasOperators;
                case TYPE_WATER:
                    return operators.waterOperators;
                case TYPE_LANDLINE:
                    return operators.landlineOperators;
                case TYPE_BROADBAND:
                    return operators.broadbandOperators;
                case TYPE_ELECTRICITY:
                    return operators.electricityOperators;
            }
        }
        return null;
    }


    /**
     * Returns the cached postpaid list, or null when nothing is cached. The two getters below
     * follow the same pattern.
     */
    public static List<Operator> getMobilePostpaidOperators(Context context) {
        OperatorsCacheModel operatorsCacheModel = loadOperatorsCache(context);
        return operatorsCacheModel == null ? null : operatorsCacheModel.mobilePostpaidOperators;
    }

    public static List<MobileCircle> getMobileCircles(Context context) {
        OperatorsCacheModel operatorsCacheModel = loadOperatorsCache(context);
        return operatorsCacheModel == null ? null : operatorsCacheModel.mobileCircles;
    }

    public static List<Operator> getMobilePrepaidOperators(Context context) {
        OperatorsCacheModel operatorsCacheModel = loadOperatorsCache(context);
        return operatorsCacheModel == null ? null : operatorsCacheModel.mobilePrepaidOperators;
    }

    /**
     * Loads lazily. When no JSON is stored it returns null and tries again on the next call; once
     * the field is set, preferences are never read again.
     */
    public static OperatorsCacheModel loadOperatorsCache(Context context) {
        if (cache == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final String operatorsCacheModels = prefs.getString("operators_cache_json", null);
            if (operatorsCacheModels != null) {
                cache = new Gson().fromJson(operatorsCacheModels, OperatorsCacheModel.class);
            }
        }
        return cache;
    }




    /**
     * Returns false only when a cache exists, its version equals the session's latest version, and
     * key is in operatorKeys. For example, cached "5" with latest "6" clears the stored data and
     * returns true; matching versions with the key missing return true without clearing; no cache
     * also returns true.
     */
    public static Boolean needsOperatorRefresh(Context context, String key) {
        OperatorsCacheModel model = loadOperatorsCache(context);
        String version = OMSessionInfo.getInstance().getLatestOperatorVersion();
        if (model != null && model.version.equals(version) && model.operatorKeys.contains(key))
            return false;
        else if (model != null && !model.version.equals(version))
            clearOperatorsCache(context, model);
        return true;
    }


    /**
     * Any exception while building or saving is caught and only logged, so on failure the previous
     * cache stays in place.
     */
    public static void saveOperatorsCache(Context context, OperatorsResponse operatorsResponses) {
        try {
            OperatorsCacheModel operatorsCacheModel = OperatorsCacheModel.getOperatorsCacheModel(operatorsResponses);
            if (operatorsCacheModel != null) {
                List<Operator> metroOperators = operatorsCacheModel.metroOperators;
                // Fills in metro operators locally when the response gives none, so the TYPE_ALL
                // lookup has a metro group.
                if (metroOperators == null || metroOperators.isEmpty()) {
                    operatorsCacheModel.metroOperators = buildMetroOperators();
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("operators_cache_json", new Gson().toJson(operatorsCacheModel));
                editor.apply();
                // The field is set right after apply() queues the write, so lookups in this
                // process see the new data even before the disk write finishes.
                cache = operatorsCacheModel;
            }
        } catch (Exception ex) {
            OlaLog.d(logTag, ex.getMessage(), ex);
        }

    }
}
