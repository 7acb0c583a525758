// Stand-in for the platform MQ's IRecordMetadata: where a sent record was stored.
package com.huawei.cloudsop.mq.api.common;

public interface IRecordMetadata {
    String topic();
}
