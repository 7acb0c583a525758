/*
 * Keeps one ICLog per class name in a process-wide concurrent map, so repeated getLog calls for
 * the same class return the same logger.
 */
package com.huawei.fabricinsight.commonsdk.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ICLogFactory {
    private static final ICLogFactory FACTORY = new ICLogFactory();

    private final ConcurrentMap<String, ICLog> instances = new ConcurrentHashMap<>();

    public static ICLog getLog(Class<?> clazz) {
        return FACTORY.getICLog(clazz.getName());
    }

    private ICLog getICLog(String name) {
        ICLog instance = instances.get(name);
        if (instance == null) {
            // Re-reading after putIfAbsent makes concurrent first callers all receive the instance
            // that won the race.
            instances.putIfAbsent(name, new ICLog(name));
            instance = instances.get(name);
        }
        return instance;
    }
}
