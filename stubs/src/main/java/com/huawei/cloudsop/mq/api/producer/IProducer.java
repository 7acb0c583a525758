// Stand-in for the platform MQ's IProducer: sends records to topics.
package com.huawei.cloudsop.mq.api.producer;

import com.huawei.cloudsop.mq.exception.MqException;

public interface IProducer<K, V> {
    boolean topicExist(String topic);

    void send(IProducerRecord<K, V> record, IProducerCallback<K, V> callback) throws MqException;

    void close();
}
