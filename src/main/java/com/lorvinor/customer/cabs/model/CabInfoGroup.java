package com.lorvinor.customer.cabs.model;

import com.lorvinor.customer.model.CabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cabs shown as one (a pool): the cabs of the group.
 */
public class CabInfoGroup extends CabInfo {

    private final List<CabInfo> cabInfos = new ArrayList<>();

    public List<CabInfo> getCabInfos() {
        return cabInfos;
    }
}
