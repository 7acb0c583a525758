package com.huawei.cloudsop.odaehelper.plugin.enums;

/**
 * Keys of the options that SparkUtils.loadDataToHiveFromHdfs hands to the implementation.
 */
public enum HiveDatasetConfigType {
}
