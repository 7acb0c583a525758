// Stand-in for the platform MQ's ProducerFactory: producers and records for the in-memory broker.
package com.huawei.cloudsop.mq.api.factory;

import com.huawei.cloudsop.mq.api.producer.IProducer;
import com.huawei.cloudsop.mq.api.producer.IProducerRecord;

import java.util.Map;

public final class ProducerFactory {
    private static final ProducerFactory INSTANCE = new ProducerFactory();

    private ProducerFactory() {
    }

    public static ProducerFactory getInstance() {
        return INSTANCE;
    }

    public <K, V> IProducer<K, V> getProducer(Map<String, Object> config) {
        return new MemoryBroker.Producer<>();
    }

    public <K, V> IProducerRecord<K, V> createProducerRecord(String topic, V value) {
        return new MemoryBroker.ProducerRecord<>(topic, null, value);
    }

    public <K, V> IProducerRecord<K, V> createProducerRecord(String topic, K key, V value) {
        return new MemoryBroker.ProducerRecord<>(topic, key, value);
    }
}
