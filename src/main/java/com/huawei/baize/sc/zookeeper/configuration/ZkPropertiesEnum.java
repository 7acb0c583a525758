/*
 * Lists the ZooKeeper client settings that ZkProperties.getValue reads. Each entry has a property
 * key, a default kept as a string and the type getValue converts the text to. A missing or empty
 * property falls back to the default, so MAX_RETRIES yields the int 3.
 */
package com.huawei.baize.sc.zookeeper.configuration;

public enum ZkPropertiesEnum {
    RETRY_BASE_SLEEP_TIME_MS("retryBaseSleepTimeMs", String.valueOf(1000), int.class),
    RETRY_MAX_SLEEP_TIME_MS("retryMaxSleepTimeMs", String.valueOf(3000), int.class),
    MAX_RETRIES("maxRetries", String.valueOf(3), int.class),
    SESSION_TIMEOUT_MS("sessionTimeoutMs", String.valueOf(0), int.class),
    CONNECTION_TIMEOUT_MS("connectionTimeoutMs", String.valueOf(0), int.class),
    /**
     * DIGEST is typed String, so getValue returns its text without conversion; its default is
     * empty.
     */
    DIGEST("digest", "", String.class);

    private final String propName;
    private final String defaultValue;
    private final Class<?> type;

    ZkPropertiesEnum(String propName, String defaultValue, Class<?> type) {
        this.propName = propName;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getPropName() {
        return propName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Class<?> getType() {
        return type;
    }
}
