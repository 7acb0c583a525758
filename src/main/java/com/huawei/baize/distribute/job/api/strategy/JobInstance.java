/*
 * Identifies one running job process by an id of the form "hostIP@-@X", where X is the part of the
 * JVM runtime name before its first '@'. getIp recovers the address from that id, and Lombok's
 * equals and hashCode compare only the id string.
 */
package com.huawei.baize.distribute.job.api.strategy;

import com.huawei.baize.web.base.ipaddress.NetworkInterfaceIPUtils;

import java.lang.management.ManagementFactory;
import java.net.UnknownHostException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * 功能描述 任务实例
 *
 */
@Getter
@EqualsAndHashCode
public final class JobInstance {
    private static final String SEPARATOR = "@-@";

    private final String instanceId;

    public JobInstance() throws UnknownHostException {
        this.instanceId = NetworkInterfaceIPUtils.getHostIPAddress() + SEPARATOR + ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    }

    public String getIp() {
        // Cuts at the first separator, so an id given to the one-argument constructor must contain
        // "@-@"; otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return instanceId.substring(0, instanceId.indexOf(SEPARATOR));
    }    

    public String getInstanceId() {
        return instanceId;
    }    

    public JobInstance(String instanceId) {
        this.instanceId = instanceId;
    }    
}
