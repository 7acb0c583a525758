/*
 * Serializable summary that travels on the event bus in place of the payload. The message id
 * selects the handler, and the sequence number locates the full MsgData held in the pool.
 */
package com.huawei.baize.task.framework.vertx;

import java.io.Serializable;

/**
 * 消息通信体摘要
 */
class MsgDigest implements Serializable {
    // serialVersionUID
    private static final long serialVersionUID = 3990972153362197551L;

    // 消息Id
    private String msgId;

    // 消息唯一标识
    private long seq;

    /**
     * No-argument form; the fields can be filled afterwards with the chained setters.
     */
    public MsgDigest() {
    }

    public MsgDigest(String msgId, long seq) {
        this.msgId = msgId;
        this.seq = seq;
    }

    public String msgId() {
        return msgId;
    }

    public long seq() {
        return seq;
    }

    public MsgDigest msgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public MsgDigest seq(long seq) {
        this.seq = seq;
        return this;
    }
}
