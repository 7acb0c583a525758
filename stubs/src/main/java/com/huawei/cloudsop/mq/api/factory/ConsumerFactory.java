// Stand-in for the platform MQ's ConsumerFactory: consumers of the in-memory broker (config: group.id, max.poll.records).
package com.huawei.cloudsop.mq.api.factory;

import com.huawei.cloudsop.mq.api.consumer.IConsumer;

import java.util.Map;

public final class ConsumerFactory {
    private static final ConsumerFactory INSTANCE = new ConsumerFactory();

    private ConsumerFactory() {
    }

    public static ConsumerFactory getInstance() {
        return INSTANCE;
    }

    public <K, V> IConsumer<K, V> getConsumer(Map<String, Object> config) {
        return new MemoryBroker.Consumer<>(config);
    }
}
