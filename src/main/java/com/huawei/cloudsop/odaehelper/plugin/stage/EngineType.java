/*
 * Execution engines a plugin stage can target. Each constant carries a Jackson name, so JSON uses
 * forms like SparkBatch rather than SPARK_BATCH.
 */
package com.huawei.cloudsop.odaehelper.plugin.stage;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum EngineType {
    @JsonProperty("SparkStream")
    SPARK_STREAM,
    @JsonProperty("StructuredStream")
    STRUCTURED_STREAM,
    @JsonProperty("Spark")
    SPARK,
    @JsonProperty("SparkBatch")
    SPARK_BATCH,
    @JsonProperty("AP")
    AP,
    @JsonProperty("OLAPLoader")
    OLAP_LOADER,
    @JsonProperty("DBLoader")
    DB_LOADER,
    @JsonProperty("Storm")
    STORM;
}
