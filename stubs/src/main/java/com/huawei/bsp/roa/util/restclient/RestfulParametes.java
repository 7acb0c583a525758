// Stand-in for the platform's RestfulParametes: headers, query parameters and raw body of one REST request.
package com.huawei.bsp.roa.util.restclient;

import java.util.HashMap;
import java.util.Map;

public class RestfulParametes {
    private Map<String, String> headerMap = new HashMap<>();

    private Map<String, String> paramMap = new HashMap<>();

    private String rawData;

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public void putHttpContextHeader(String name, String value) {
        headerMap.put(name, value);
    }

    public String getHttpContextHeader(String name) {
        return headerMap.get(name);
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
