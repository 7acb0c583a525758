/*
 * Consumes each digest sent to the shared message address. It takes the payload and handler the
 * digest names, runs the handler on an available verticle and replies to the sender. The handler's
 * result or failure never travels in the reply. It is stored in the pool's ack map under the same
 * sequence number, and the reply carries only a fresh digest naming that number.
 */
package com.huawei.baize.task.framework.vertx;

import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.base.Task;

import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;

import java.util.concurrent.ExecutionException;

import javax.validation.constraints.NotNull;

/**
 * 消息实例
 */
public class MsgListenerVerticleInstance extends VerticleInstance {
    public MsgListenerVerticleInstance(@NotNull String name) {
        super(name);
    }

    @Override
    public void start() throws Exception {
        EventBus eventBus = getVertxInstance().getVertx().eventBus();

        MessageConsumer<Object> msgConsumer = eventBus.consumer(VertxConstant.MSG_ADDRESS);
        // The completion handler ignores its result, so start returns without waiting for the
        // consumer registration to finish.
        msgConsumer.handler(message -> msgHandler(message)).completionHandler(res -> {
        });
    }

    private void msgHandler(Message<?> message) {
        VertxInstance vertxInstance = getVertxInstance();
        MsgDigest digest = (MsgDigest) message.body();
        MsgPool msgPool = vertxInstance.getMsgPool();

        // Removing the entry moves the MsgData out of the send map. The same object, with its
        // reply or exception filled in, later goes into the ack map.
        MsgData msgData = msgPool.removeMsgData(digest.seq());
        MsgHandler msgHandler = vertxInstance.getMsgHandler(digest.msgId());
        // The work runs on whichever verticle the instance offers, which need not be this
        // listener.
        VerticleInstance verticleInstance = vertxInstance.getAvailVerticle();

        if (msgHandler.isSimple()) {
            Task task = new Task(digest.msgId(),
                tsk -> {
                    Object replyData = msgHandler.getHandler().apply(msgData.userData());
                    // The ack data is stored before the reply is sent, so it is already in the ack
                    // map when the reply arrives.
                    msgPool.addAckData(msgData.replyData(replyData));

                    message.reply(new MsgDigest(digest.msgId(), digest.seq()),
                        VertxConstant.DFT_DELIVERY_OPTIONS);
                },
                (tsk, exp) -> {
                    // MsgData holds only Exception, so any other Throwable, such as an Error, is
                    // wrapped in ExecutionException.
                    msgPool.addAckData(msgData.exception(
                        exp instanceof Exception ? (Exception) exp : new ExecutionException(exp)));

                    message.reply(new MsgDigest(digest.msgId(), digest.seq()),
                        VertxConstant.DFT_DELIVERY_OPTIONS);
                });

            // In simple mode the handler runs and replies on that verticle's event-loop context.
            verticleInstance.runOnContext(task);
        } else {
            // Here the handler's return value becomes the task result. The callbacks below store
            // it or the failure once the worker pool completes the task.
            CompletableTask<Object> completableTask = new CompletableTask<>(digest.msgId(),
                tsk -> msgHandler.getHandler().apply(msgData.userData()),
                (tsk, replyData) -> {
                    msgPool.addAckData(msgData.replyData(replyData));

                    message.reply(new MsgDigest(digest.msgId(), digest.seq()),
                        VertxConstant.DFT_DELIVERY_OPTIONS);
                },
                (tsk, exp) -> {
                    msgPool.addAckData(msgData.exception(
                        exp instanceof Exception ? (Exception) exp : new ExecutionException(exp)));

                    message.reply(new MsgDigest(digest.msgId(), digest.seq()),
                        VertxConstant.DFT_DELIVERY_OPTIONS);
                });

            verticleInstance.execute(completableTask);
        }
    }
}
