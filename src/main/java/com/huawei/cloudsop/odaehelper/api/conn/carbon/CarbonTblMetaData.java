/*
 * Holds metadata for a Carbon table; Lombok @Data generates getters, setters, equals, hashCode and
 * toString for every field.
 */
package com.huawei.cloudsop.odaehelper.api.conn.carbon;

import lombok.Data;

/**
 *
 * carbon-table metadata info
 */
@Data
public class CarbonTblMetaData {
    /** datasetName */
    private String datasetName;

    /** partitionPolicyName */
    private String partitionPolicyName;

    /** numberIndex */
    private long numberIndex = 0L;

    /** createTblTime */
    private long createTblTime = -1L;

    /** baseTime */
    private long baseTime = 0L;

    /** tableName */
    private String tableName;

    /** updateTime */
    private long updateTime;

    /**
     * Sets only the two names, so tableName stays null, numberIndex, baseTime and updateTime stay
     * 0, and createTblTime stays -1 until a setter changes them.
     */
    public CarbonTblMetaData(final String datasetName, final String partitionPolicyName){
        this.datasetName = datasetName;
        this.partitionPolicyName = partitionPolicyName;
    }

}
