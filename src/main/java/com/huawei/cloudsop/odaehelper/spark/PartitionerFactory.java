/*
 * Returns an IPartitioner for a partition type name and class loader by handing both to an
 * IPartitionerFactory, which ProxyObjectUtil supplies from a class name. The factory is held in a
 * static field, so later calls reuse it.
 */
package com.huawei.cloudsop.odaehelper.spark;

import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;

/**
 * create a partitioner for spark.
 * 
 */
public class PartitionerFactory {
  private static IPartitionerFactory partitionerFactoryProxy;

  public static IPartitioner getPartitioner(String partitionType,
      ClassLoader classLoader) {
    IPartitionerFactory partitionerFactory = getPartitionerFactoryProxy();
    return partitionerFactory.getPartitioner(partitionType, classLoader);
  }

  private static IPartitionerFactory getPartitionerFactoryProxy() {
    // While the field is still null, the factory is fetched; after that, the cached one is
    // returned.
    if (partitionerFactoryProxy == null) {
      partitionerFactoryProxy = ProxyObjectUtil
          .getProxyObject("com.huawei.cloudsop.odaehelper.spark.PartitionerFactoryImpl");
    }
    return partitionerFactoryProxy;
  }

  interface IPartitionerFactory {
    /**
     * get a partitioner.
     * @param partitionerName    partitioner name
     * @param classLoader        class loader
     * @return  a partitioner
     */
    IPartitioner getPartitioner(String partitionerName, ClassLoader classLoader);
  }
}
