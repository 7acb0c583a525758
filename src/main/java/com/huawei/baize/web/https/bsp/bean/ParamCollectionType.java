package com.huawei.baize.web.https.bsp.bean;

/**
 * How a collection value is written into one query parameter: CSV joins with ",", SSV with " ",
 * TSV with a tab, PIPES with "|", and MULTI repeats the parameter once per item.
 */
public enum ParamCollectionType {
    CSV,
    MULTI,
    SSV,
    TSV,
    PIPES
}
