// Stand-in for the platform MQ's IProducerRecord: a record to send (topic and value).
package com.huawei.cloudsop.mq.api.producer;

public interface IProducerRecord<K, V> {
    String topic();

    V value();
}
