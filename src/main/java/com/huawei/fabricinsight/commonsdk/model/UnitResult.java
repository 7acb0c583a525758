package com.huawei.fabricinsight.commonsdk.model;

import java.math.BigDecimal;

/**
 * Plain bean holding a converted value, its unit and the unit's index in the convert file.
 */
public class UnitResult {
    private BigDecimal value;
    private String unit;
    private int index;

    public BigDecimal getValue(){
        return value;
    }

    public String getUnit(){
        return unit;
    }

    public int getIndex(){
        return index;
    }

    public void setValue(BigDecimal value){
        this.value = value;
    }

    public void setUnit(String unit){
        this.unit = unit;
    }

    public void setIndex(int index){
        this.index = index;
    }
}
