/*
 * Carries one message exchange under a sequence number. It holds the sender's payload and, once a
 * handler finishes, either its reply or the exception it raised. The setters return this, so one
 * call can fill the result and pass the object on.
 */
package com.huawei.baize.task.framework.vertx;

/**
 * 消息交换数据
 *
 */
class MsgData {
    // 消息唯一标识
    private final Long seq;

    private Object userData;

    private Object replyData;

    private Exception exception;

    public MsgData(Long seq) {
        this.seq = seq;
    }

    public Long seq() {
        return seq;
    }

    public Object userData() {
        return userData;
    }

    public Object replyData() {
        return replyData;
    }

    public Exception exception() {
        return exception;
    }

    public MsgData userData(Object userData) {
        this.userData = userData;
        return this;
    }

    public MsgData replyData(Object replyData) {
        this.replyData = replyData;
        return this;
    }

    public MsgData exception(Exception exception) {
        this.exception = exception;
        return this;
    }
}
