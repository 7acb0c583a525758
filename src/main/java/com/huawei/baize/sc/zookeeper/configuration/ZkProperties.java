package com.huawei.baize.sc.zookeeper.configuration;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps a Properties object and reads typed values for the keys listed in ZkPropertiesEnum,
 * falling back to each key's default when the key is absent.
 */
public class ZkProperties {
    private final Properties properties;

    public ZkProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * The cast is unchecked, so T must match the enum's declared type: int gives Integer, long
     * gives Long, boolean gives Boolean, and anything else gives String.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(ZkPropertiesEnum zkPropertiesEnum) {
        String value = properties.getProperty(zkPropertiesEnum.getPropName());
        if (StringUtils.isEmpty(value)) {
            // getProperty skips values that are not strings, so a value stored with put(), such as
            // an Integer, is read here through toString. An empty string falls back to the default
            // as an absent key does.
            Object obj = properties.get(zkPropertiesEnum.getPropName());
            if (null == obj || StringUtils.isEmpty(obj.toString())) {
                value = zkPropertiesEnum.getDefaultValue();
            } else {
                value = obj.toString();
            }
        }

        Object result;
        if (boolean.class == zkPropertiesEnum.getType()) {
            result = Boolean.valueOf(value);
        } else if (int.class == zkPropertiesEnum.getType()) {
            result = Integer.valueOf(value);
        } else if (long.class == zkPropertiesEnum.getType()) {
            result = Long.valueOf(value);
        } else {
            result = value;
        }
        return (T) result;
    }

    public Properties getProperties() {
        return properties;
    }
}
