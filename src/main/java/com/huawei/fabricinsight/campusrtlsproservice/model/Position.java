package com.huawei.fabricinsight.campusrtlsproservice.model;

/**
 * An AP position on a map; only named as the element type of MapApInfo's list.
 */
public class Position {
}
