/*
 * Holds the JSON-mapped dump configuration: a feature name and its DumpMo entries. dumps starts as
 * an empty ArrayList, so DumpCache can add to it directly.
 */
package com.huawei.fabricinsight.commonsdk.dump.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration object of the table to be cleared.
 *
 */
public class DumpConf {
    private String feature;
    private List<DumpMo> dumps = new ArrayList<>();

    public String getFeature() {
        return feature;
    }

    public List<DumpMo> getDumps() {
        return dumps;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setDumps(List<DumpMo> dumps) {
        this.dumps = dumps;
    }

}
