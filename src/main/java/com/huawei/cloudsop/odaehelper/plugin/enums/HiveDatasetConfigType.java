package com.huawei.cloudsop.odaehelper.plugin.enums;

/**
 * Keys of the options that SparkUtils.loadDataToHiveFromHdfs hands to the implementation.
 */
public enum HiveDatasetConfigType {
    /**
     * Path of the file or folder to load.
     */
    HDFS_PATH,

    /**
     * Database of the table; the current database when absent.
     */
    DATABASE,

    /**
     * Name of the table to load into; the table must exist.
     */
    TABLE,

    /**
     * Format of the files (csv, parquet, orc, json, text); Spark's default source when absent.
     */
    FILE_FORMAT,

    /**
     * Field delimiter of csv files.
     */
    FIELD_DELIMITER,

    /**
     * "true" replaces the table's data, else the files are appended.
     */
    OVERWRITE
}
