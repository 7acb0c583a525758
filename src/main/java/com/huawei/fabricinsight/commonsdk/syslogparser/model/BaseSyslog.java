/*
 * Holds one parsed syslog message as mutable fields: a keyword, two timestamps, source host and
 * module, severity, a brief, device identifiers, a description, the raw detail text, a tenant id
 * and a map of extra detail fields. cloneBase copies the object through Object.clone, so it is a
 * shallow copy. Every field value is carried over by reference, which means the copy and the
 * original share one detail map until either side calls setDetail with a new map.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.model;

import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing Cloneable is what lets Object.clone in the clone method copy this object instead of
 * throwing.
 */
public class BaseSyslog implements Cloneable
{
  /**
   * Used only by cloneBase to report a failed clone.
   */
  private static final ICLog LOGGER = ICLogFactory.getLog(BaseSyslog.class);

  private String keyword;

  private long occurTs;

  private long recvTs;

  private String host;

  private String module;

  private int severity;

  private String brief;

  private String deviceMac;

  private String neDn;

  private String deviceName;

  private String deviceIp;

  private String desc;

  private String originalDetail;

  private String tenantId;

  /**
   * Starts as an empty map, so getDetail returns non-null unless setDetail(null) has been called.
   */
  private Map<String, String> detail = new HashMap<>();

  @Override
  public BaseSyslog clone() throws CloneNotSupportedException
  {
    // Object.clone returns the same runtime class, so the cast also holds for subclasses.
    return (BaseSyslog)super.clone();
  }

  /**
   * shallow clone of this syslog.
   * @return the clone, or null if cloning is not supported
   */
  public BaseSyslog cloneBase()
  {
    BaseSyslog base;
    try
    {
      base = this.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Callers of cloneBase must handle this null result.
      base = null;
      LOGGER.error("clone base CloneNotSupportedException!");
    }
    return base;
  }

  public String getKeyword()
  {
    return keyword;
  }

  public long getOccurTs()
  {
    return occurTs;
  }

  public long getRecvTs()
  {
    return recvTs;
  }

  public String getHost()
  {
    return host;
  }

  public String getModule()
  {
    return module;
  }

  public int getSeverity()
  {
    return severity;
  }

  public String getBrief()
  {
    return brief;
  }

  public String getDeviceMac()
  {
    return deviceMac;
  }

  public String getNeDn()
  {
    return neDn;
  }

  public String getDeviceName()
  {
    return deviceName;
  }

  public String getDeviceIp()
  {
    return deviceIp;
  }

  public String getDesc()
  {
    return desc;
  }

  public String getOriginalDetail()
  {
    return originalDetail;
  }

  public String getTenantId()
  {
    return tenantId;
  }

  public Map<String, String> getDetail()
  {
    // Returns the live map, so entries added here also show up in any shallow clone that shares
    // it.
    return detail;
  }

  public void setKeyword(final String keyword)
  {
    this.keyword = keyword;
  }

  public void setOccurTs(final long occurTs)
  {
    this.occurTs = occurTs;
  }

  public void setRecvTs(final long recvTs)
  {
    this.recvTs = recvTs;
  }

  public void setHost(final String host)
  {
    this.host = host;
  }

  public void setModule(final String module)
  {
    this.module = module;
  }

  public void setSeverity(final int severity)
  {
    this.severity = severity;
  }

  public void setBrief(final String brief)
  {
    this.brief = brief;
  }

  public void setDeviceMac(final String deviceMac)
  {
    this.deviceMac = deviceMac;
  }

  public void setNeDn(final String neDn)
  {
    this.neDn = neDn;
  }

  public void setDeviceName(final String deviceName)
  {
    this.deviceName = deviceName;
  }

  public void setDeviceIp(final String deviceIp)
  {
    this.deviceIp = deviceIp;
  }

  public void setDesc(final String desc)
  {
    this.desc = desc;
  }

  public void setOriginalDetail(final String originalDetail)
  {
    this.originalDetail = originalDetail;
  }

  public void setTenantId(final String tenantId)
  {
    this.tenantId = tenantId;
  }

  public void setDetail(final Map<String, String> detail)
  {
    // Stores the given reference as is; passing null makes later getDetail calls return null.
    this.detail = detail;
  }
}
