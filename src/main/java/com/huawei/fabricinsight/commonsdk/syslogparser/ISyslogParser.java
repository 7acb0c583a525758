/*
 * Contract for turning one raw syslog string into a list of parsed syslog records.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser;

import com.huawei.fabricinsight.commonsdk.syslogparser.model.BaseSyslog;

import java.util.List;

public interface ISyslogParser {

    List<BaseSyslog> parse(String syslog);

}
