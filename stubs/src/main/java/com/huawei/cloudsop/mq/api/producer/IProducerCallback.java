// Stand-in for the platform MQ's IProducerCallback: told when a sent record is stored or failed.
package com.huawei.cloudsop.mq.api.producer;

import com.huawei.cloudsop.mq.api.common.IRecordMetadata;

public abstract class IProducerCallback<K, V> {
    /**
     * @param record the record this callback belongs to; onCompletion gets it back
     */
    protected IProducerCallback(IProducerRecord<K, V> record) {
    }

    public abstract void onCompletion(IRecordMetadata metadata, Exception exception, IProducerRecord<K, V> record);
}
