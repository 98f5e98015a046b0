package com.lorvinor.olamoneyrest.models.responses.P_Loan;

import java.io.Serializable;
import java.util.List;

/**
 * The error sheet a PL response carries: a name shown as the subtitle, a description shown as the
 * action text, and the lines listed below them.
 */
public class BottomSheetResponse implements Serializable {
    private String name;

    private String desc;

    private List<String> value;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
