package com.huawei.fabricinsight.campusrtlsproservice.model;

/**
 * Base of the service's responses. It carries no fields of its own: each response model declares
 * its result code, messages and data, and the health check answers a plain instance (an empty
 * JSON object).
 */
public class RestResponse {
}
