package com.huawei.cloudsop.odaehelper.api.conn.carbon;

/**
 * @Description： 支持流处理方式的回调
 */
public final class StreamRecordMetadata {
    /** record primaryKey */
    private String primaryKey;

    /** carbon op type */
    private String carbonOptType;

    /** event handle timestamp */
    private long timestamp;

    /** event handle status */
    private HandleStatus handleStatus;

    /** construction function */
    public StreamRecordMetadata(String primaryKey, String carbonOptType, long timestamp, HandleStatus handleStatus) {
        // Values are stored as given, with no checks. Every field can still be changed through the
        // setters after the object is handed to a callback.
        this.primaryKey = primaryKey;
        this.carbonOptType = carbonOptType;
        this.timestamp = timestamp;
        this.handleStatus = handleStatus;
    }

    /** get primaryKey */
    public String getPrimaryKey() {
        return primaryKey;
    }

    /** set primaryKey */
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** get carbonOptType */
    public String getCarbonOptType() {
        return carbonOptType;
    }

    /** set carbonOptType */
    public void setCarbonOptType(String carbonOptType) {
        this.carbonOptType = carbonOptType;
    }

    /** get timestamp */
    public long getTimestamp() {
        return timestamp;
    }

    /** set timestamp */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** get handleStatus */
    public HandleStatus getHandleStatus() {
        // Check all four states. Besides success and failure, a record can be filtered or rejected
        // for a format error.
        return handleStatus;
    }

    /** set handleStatus */
    public void setHandleStatus(HandleStatus handleStatus) {
        this.handleStatus = handleStatus;
    }

    /**
     * event handle status
     */
    public enum HandleStatus {
        /** handle success */
        HANDLE_SUCCESS,
        /** handle failure */
        HANDLE_FAILURE,
        /** handle filtered */
        HANDLE_FILTERED,
        /** handle format error */
        HANDLE_ERROR_FORMAT
    }
}
