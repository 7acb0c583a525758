/*
 * Builds the servers/<ip> catalog names of a job and tests registry paths against them. One test
 * checks whether the text after the servers root is an IPv4 address; the other checks equality
 * with the catalog for this process's IP, taken from JobReg.
 */
package com.huawei.baize.distribute.job.core.model;

import com.huawei.baize.distribute.job.core.data.CatalogInfo;
import com.huawei.baize.distribute.job.core.job.reg.JobReg;
import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;

import java.util.Locale;

public final class ServerModule {

    public static final String ROOT = "servers";

    private static final String ROOT_S = ROOT + "/%s";

    private final CatalogInfo catalogInfo;

    private final String jobName;

    public ServerModule(String jobName) {
        this.catalogInfo = new CatalogInfo(jobName);
        this.jobName = jobName;
    }

    public String getServerRoots(String ip) {
        return String.format(Locale.ROOT, ROOT_S, ip);
    }

    public boolean existServerRoot(String catalog) {
        // The +1 skips the separator after the absolute servers root; a catalog no longer than
        // that prefix is checked whole as the IP.
        int ipPreLength = catalogInfo.getAbsoluteCatalog(ROOT).length() + 1;
        String ip = ipPreLength < catalog.length() ? catalog.substring(ipPreLength) : catalog;
        return AddressCheckUtils.checkIpv4( ip );
    }

    public boolean existServerRootsByCache(String catalog) {
        return catalog.equals(catalogInfo.getAbsoluteCatalog(String.format(Locale.ROOT, ROOT_S, JobReg.getInstance().getJobInstance(jobName).getIp())));
    }
}
