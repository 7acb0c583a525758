package com.huawei.cloudsop.odaehelper.api.conn.stream;

/**
 * 流式事件, key-value
 *
 * @param <K> key
 * @param <V> value
 */
public class StreamEvent<K, V> {
    private final K key;
    private final V value;

    public StreamEvent(K key, V value) {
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
