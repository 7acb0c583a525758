/*
 * A mutable holder that pairs a unit string with a Long conversion value, both null until set.
 */
package com.huawei.fabricinsight.commonsdk.model;

public class UnitItem {
    private String unit;
    private Long convert;

    public String getUnit(){
        return unit;
    }

    public Long getConvert(){
        return convert;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setConvert(Long convert){
        this.convert = convert;
    }
}
