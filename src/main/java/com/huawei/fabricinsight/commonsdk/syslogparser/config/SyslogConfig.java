/*
 * Root of the syslog extension JSON, holding the list of source entries that SyslogConfigCache
 * reads.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.config;

import java.util.List;

public class SyslogConfig {

    private List<Syslog> syslog;

    public List<Syslog> getSyslog() {
        return syslog;
    }

    public void setSyslog(List<Syslog> syslog) {
        this.syslog = syslog;
    }

}
