package com.huawei.fabricinsight.commonsdk.sysloghandle.sink;

import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;

/**
 * The syslog processor interface
 *
 */
public interface SyslogProcessor {
    /**
     * Process syslog
     * @param model The parameter of syslog
     */
    void processSyslog(SyslogModel model);
}
