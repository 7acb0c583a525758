// Stand-in for the platform MQ's IConsumerRecord: one record read from a topic partition.
package com.huawei.cloudsop.mq.api.consumer;

public interface IConsumerRecord<K, V> {
    String topic();

    int partition();

    long offset();

    V value();
}
