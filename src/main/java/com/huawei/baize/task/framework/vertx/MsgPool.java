/*
 * Tracks messages in flight by sequence number in two concurrent maps. getMsgData allocates a
 * number and parks an empty MsgData in the send map. The listener removes it from there and, after
 * handling, puts it in the ack map, where it stays until removeAckData takes it.
 */
package com.huawei.baize.task.framework.vertx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息池
 *
 */
class MsgPool {
    // 消息唯一标识
    private final AtomicLong seqCreator = new AtomicLong(0L);

    // 消息发送池
    private final Map<Long, MsgData> msgDataMap = new ConcurrentHashMap<>();

    // 消息ACK池
    private final Map<Long, MsgData> ackDataMap = new ConcurrentHashMap<>();

    MsgData getMsgData() {
        // incrementAndGet makes the first number 1 and gives each call in this pool a distinct
        // number.
        long seq = seqCreator.incrementAndGet();
        MsgData msgData = new MsgData(seq);
        msgDataMap.put(seq, msgData);

        return msgData;
    }

    MsgData removeMsgData(Long seq) {
        return msgDataMap.remove(seq);
    }

    void addAckData(MsgData msgData) {
        ackDataMap.put(msgData.seq(), msgData);
    }

    MsgData removeAckData(Long seq) {
        return ackDataMap.remove(seq);
    }
}
