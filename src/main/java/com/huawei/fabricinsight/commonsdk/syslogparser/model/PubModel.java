/*
 * Mutable holder for a port and a base path, both strings that start null, and a string-to-string
 * file map that starts empty.
 */
package com.huawei.fabricinsight.commonsdk.syslogparser.model;

import java.util.HashMap;
import java.util.Map;

public class PubModel
{
  private String port = null;
  private String basePath = null;
  /**
   * getFiles returns this live map, so callers can add entries in place.
   */
  private Map<String, String> files = new HashMap<>();

  public String getPort()
  {
    return port;
  }

  public String getBasePath()
  {
    return basePath;
  }

  public Map<String, String> getFiles()
  {
    return files;
  }

  public void setPort(final String port)
  {
    this.port = port;
  }

  public void setBasePath(final String basePath)
  {
    this.basePath = basePath;
  }

  public void setFiles(final Map<String, String> files)
  {
    this.files = files;
  }
}
