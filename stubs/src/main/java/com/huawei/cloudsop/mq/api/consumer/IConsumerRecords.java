// Stand-in for the platform MQ's IConsumerRecords: the records of one poll.
package com.huawei.cloudsop.mq.api.consumer;

import java.util.List;

public interface IConsumerRecords<K, V> {
    List<IConsumerRecord<K, V>> records();
}
