/*
 * Wraps a list of Syslog entries behind a getter and setter; the list stays null until setSyslog
 * is called.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.model;

import com.huawei.fabricinsight.commonsdk.syslogparser.config.Syslog;

import java.util.List;

public class SyslogPubConfig
{
  private List<Syslog> syslog;

  public List<Syslog> getSyslog()
  {
    return syslog;
  }

  public void setSyslog(final List<Syslog> syslog)
  {
    this.syslog = syslog;
  }
}
