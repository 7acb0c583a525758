// Stand-in for the platform MQ's OffsetAndMetadata: the next offset a consumer group reads.
package com.huawei.cloudsop.mq.api.consumer;

public final class OffsetAndMetadata {
    private final long offset;

    public OffsetAndMetadata(long offset) {
        this.offset = offset;
    }

    public long offset() {
        return offset;
    }
}
