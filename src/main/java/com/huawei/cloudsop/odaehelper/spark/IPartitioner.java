package com.huawei.cloudsop.odaehelper.spark;

import com.huawei.cloudsop.odaehelper.plugin.schema.StructuredRecord;

import java.io.Serializable;
import java.util.Map;

/**
 * This class is utilized by spark to support partition. The
 * user implement this abstract class to split data into different partitions
 * based getKey(). And getParitionKeys() return all the partition keys.
 * getPartition(Object key) returns the partition of the key.
 * 
 */
public abstract class IPartitioner implements Serializable {
  /**
   * SerialVersionUID.
   */
  private static final long serialVersionUID = -791200416113741829L;

  /**
   * Implementations inherit Serializable, so any state they hold must itself be serializable.
   */
  public abstract int numPartitions();

  public abstract void init(Map<String, String> partitionDesc);

  /**
   * Derives a record's partition key; getPartition maps that key to a partition.
   */
  public abstract Object getKey(StructuredRecord value);

  public abstract int getPartition(Object key);

  public abstract String[] getParitionKeys();
}
