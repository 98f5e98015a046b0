package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One rule condition: key names an event attribute, and value lists the strings compared against
 * it.
 */
public class Attribute {

    /*
        Example If operator is eq and value ["a","b"] and any of the values matches any of value param
        return true
     */
    @SerializedName("operator")
    private String operator;
    @SerializedName("key")
    private String key;
    private ArrayList<String> value;

    public Attribute() {
        this.operator = new String();
        this.key = new String();
        this.value = new ArrayList<>();
    }

    public String getKey() {
        return key;
    }

    public String getOperator() {
        return operator;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    /**
     * "eq" is true when param is in the list and "neq" when it is not. Any other operator gives
     * false. An empty list makes eq false and neq true.
     */
    public boolean operate(String param) {
        switch (getOperator()) {
            case "eq":
                return getValue().contains(param);
            case "neq":
                return !getValue().contains(param);
            default:
                return false;
        }
    }
}
