/*
 * Builds the per-service configuration that the container receives. A static block reads
 * baizeService.properties from the classpath, where each key is a service name and each value a
 * class name, and keeps the classes that implement BaizeService in a shared name-to-class map.
 * Instances then collect settings whose keys take the form serviceName.settingKey, from a
 * properties file through createFrom or one at a time through put. These settings are grouped into
 * one Properties object per service class. Keys are resolved through the shared map, so a service
 * not listed in baizeService.properties cannot be configured.
 */
package com.huawei.baize.framework.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaizeServiceConfig
 */
public final class BaizeServiceConfig {

    private static final Logger LOG = LoggerFactory.getLogger(BaizeServiceConfig.class);

    /**
     * Split limit, so only the first dot separates the service name: "cache.pool.size" gives
     * service "cache" and setting "pool.size".
     */
    private static final int SPLIT = 2;

    private static final String BAIZE_SERVICE_PROP = "baizeService.properties";

    /**
     * Filled once by the static block and read by the container's constructor and by both parsers;
     * it stays empty if the resource is missing or cannot be read.
     */
    private static Map<String, Class<?>> serviceMap = new ConcurrentHashMap<>();

    /**
     * Settings grouped by service class; the container copies each entry onto the matching service
     * definition in configure.
     */
    private Map<Class<?>, Properties> configs;

    static {
        Properties properties = new Properties();
        try (InputStream in = BaizeServiceConfig.class.getClassLoader().getResourceAsStream(BAIZE_SERVICE_PROP)) {
            // A missing resource is only logged, which leaves the map empty so no service is
            // registered.
            if (in == null) {
                LOG.error("error to load file of " + BAIZE_SERVICE_PROP);
            } else {
                properties.load(in);
            }
        } catch (IOException e) {
            LOG.error("error to load file of " + BAIZE_SERVICE_PROP);
        }

        for (Object serviceName: properties.keySet()) {
            try {
                // Each value must be a fully qualified class name; names whose class cannot be
                // loaded are logged and skipped.
                Class<?> serviceClass = Class.forName(properties.getProperty((String) serviceName));
                // Classes that load but do not implement BaizeService are dropped here, so every
                // class kept in the map can be cast to it.
                if (!BaizeService.class.isAssignableFrom(serviceClass)) {
                    LOG.error("property's class is not implement interface BaizeService");
                    continue;
                }
                serviceMap.put((String) serviceName, serviceClass);
            } catch (ClassNotFoundException e) {
                LOG.warn("fail to find class of {}", serviceName);
            }
        }
    }

    private BaizeServiceConfig(Map<Class<?>, Properties> configs) {
        this.configs = configs;
    }

    static Map<String, Class<?>> getServiceMap() {
        return serviceMap;
    }

    /**
     * create
     * @return BaizeServiceConfig object
     */
    public static BaizeServiceConfig create() {
        // Starts with no settings; fill it with put.
        return new BaizeServiceConfig(new HashMap<Class<?>, Properties>());
    }

    /**
     * createFrom
     * @param configFile baize service config file path
     * @return BaizeServiceConfig
     */
    public static BaizeServiceConfig createFrom(Path configFile) {
        return new BaizeServiceConfig(parseServiceConfig(configFile));
    }

    /**
     * add content
     * @param key key
     * @param value value
     * @return this config
     */
    public BaizeServiceConfig put(String key, String value) {
        // Malformed keys and unknown services are only logged, so chained calls go on; a repeated
        // key overwrites the earlier value.
        parseConfigOfKeyValue(key, value);
        return this;
    }

    /**
     * The whole file is loaded into one Properties first; on a read failure the error is logged
     * and whatever was grouped by then, possibly nothing, is returned.
     */
    private static Map<Class<?>, Properties> parseServiceConfig(Path path) {
        Objects.requireNonNull(path);
        Map<Class<?>, Properties> res = new HashMap<>();
        try (InputStream in = Files.newInputStream(path)) {
            Properties configuration = new Properties();
            configuration.load(in);

            for (Object key: configuration.keySet()) {
                String[] serviceConfigKeys = ((String) key).split("\\.", SPLIT);
                // A key without a dot, such as "timeout", has no setting part and is skipped.
                if (serviceConfigKeys.length <= 1) {
                    LOG.error("error config of {}", key);
                    continue;
                }
                String serviceName = serviceConfigKeys[0];
                String serviceConfigKey = serviceConfigKeys[1];
                Class<?> serviceClass = serviceMap.get(serviceName);
                if (serviceClass == null) {
                    LOG.error("fail to find service class of {}", serviceName);
                    continue;
                }

                // The service's Properties is created on first use, so keys such as "cache.size"
                // and "cache.ttl" end up in one object.
                Properties serviceConfig = res.get(serviceClass);
                if (serviceConfig == null) {
                    serviceConfig = new Properties();
                    res.put(serviceClass, serviceConfig);
                }
                serviceConfig.put(serviceConfigKey, configuration.getProperty((String) key));
            }
        } catch (IOException e) {
            LOG.error("error to load file of {}", path);
        }
        return res;
    }


    private void parseConfigOfKeyValue(String key, String value) {
        String[] serviceConfigKeys = key.split("\\.", SPLIT);
        if (serviceConfigKeys.length <= 1) {
            LOG.error("error config of {}", key);
            return;
        }
        String serviceName = serviceConfigKeys[0];
        Class<?> serviceClass = serviceMap.get(serviceName);
        if (serviceClass == null) {
            LOG.error("fail to find service class of {}", serviceName);
            return;
        }

        Properties serviceConfig = configs.get(serviceClass);
        String serviceConfigKey = serviceConfigKeys[1];
        if (serviceConfig == null) {
            serviceConfig = new Properties();
            configs.put(serviceClass, serviceConfig);
        }
        serviceConfig.put(serviceConfigKey, value);
    }

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by a later
     * configure call.
     */
    public Map<Class<?>, Properties> getConfigs() {
        return configs;
    }
}
