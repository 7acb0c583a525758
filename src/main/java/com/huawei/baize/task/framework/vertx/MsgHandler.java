/*
 * Pairs a registered handler function with a flag for how the listener runs it. When the flag is
 * set, the handler runs on an event-loop context; otherwise it runs on the worker pool, and its
 * result comes back through completion callbacks.
 */
package com.huawei.baize.task.framework.vertx;

import java.util.function.Function;

/**
 * 消息处理
 */
class MsgHandler {
    // 是否简单模式
    private final boolean simple;

    // 消息处理函数
    private final Function<Object, Object> handler;

    public MsgHandler(boolean simple, Function<Object, Object> handler) {
        this.simple = simple;
        this.handler = handler;
    }

    public boolean isSimple() {
        return simple;
    }

    public Function<Object, Object> getHandler() {
        return handler;
    }
}
