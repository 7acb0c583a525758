// Stand-in for the platform MQ's IConsumer: subscribe, poll and commit for one consumer group.
package com.huawei.cloudsop.mq.api.consumer;

import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.exception.MqException;

import java.util.List;
import java.util.Map;

public interface IConsumer<K, V> {
    boolean topicExist(String topic);

    void subscribe(List<String> topics) throws MqException;

    void subscribe(List<String> topics, IConsumerRebalanceListener listener) throws MqException;

    /**
     * Waits up to timeoutMs for records after the current position.
     */
    IConsumerRecords<K, V> poll(long timeoutMs);

    /**
     * Commits the current positions for the group.
     */
    void commit();

    void commitSync(Map<TopicPartition, OffsetAndMetadata> offsets);
}
