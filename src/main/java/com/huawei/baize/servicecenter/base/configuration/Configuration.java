/*
 * Holds the three connection settings of a configuration center (type, address and root path),
 * fixed at construction and read through getters. The validation annotations only take effect when
 * a Bean Validation validator is run on an instance.
 */
package com.huawei.baize.servicecenter.base.configuration;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

/**
 * 配置中心参数类
 */
public class Configuration {
    @NotEmpty
    private final String serviceCenterType; // 配置中心类型
    @NotEmpty
    private final String connectString; // 配置中心地址
    /**
     * Besides being non-empty, the whole namespace must match the pattern, so any character
     * outside its class fails validation.
     */
    @NotEmpty
    @Pattern(regexp = "[\\w\\d-_/]+")
    private final String namespace; // 根路径

    /**
     * <p>构造函数</p>
     *
     * @param connectString      配置中心地址
     * @param namespace          根路径
     * @param serviceCenterType  配置中心类型
     */
    public Configuration(String connectString, String namespace, String serviceCenterType) {
        // The constructor's parameter order (address, namespace, type) differs from the field
        // order, and all three are Strings, so swapped arguments compile and go unnoticed.
        this.namespace = namespace;
        this.connectString = connectString;
        this.serviceCenterType = serviceCenterType;
    }

    public String getServiceCenterType() {
        return serviceCenterType;
    }

    public String getConnectString() {
        return connectString;
    }

    public String getNamespace() {
        return namespace;
    }
}
