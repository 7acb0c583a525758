package com.huawei.cloudsop.odaehelper.plugin.schema;

import java.io.Serializable;

/**
 * a record paired with its key, such as the table name it belongs to.
 *
 * @param <K> key
 * @param <V> value
 */
public class PairRecord<K, V> implements Serializable {
    private static final long serialVersionUID = -6153389170536460513L;

    private final K key;

    private final V value;

    public PairRecord(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
