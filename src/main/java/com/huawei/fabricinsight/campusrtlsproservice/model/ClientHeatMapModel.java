package com.huawei.fabricinsight.campusrtlsproservice.model;

/**
 * One entry of a client heat map; only named as the element type of ClientHeatMapResp's data.
 */
public class ClientHeatMapModel {
}
