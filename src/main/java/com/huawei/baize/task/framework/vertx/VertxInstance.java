/*
 * Runs one Vert.x instance: initAvailVerticles deploys a set of task verticles and a
 * message-listener verticle, and blockDeploy waits for each deployment to finish. getAvailVerticle
 * then hands the task verticles out in turn. send posts only a digest of msgId and seq on the
 * event bus, while the payload waits in MsgPool under that seq until the reply's seq retrieves the
 * ack data. Handlers registered by msgId are looked up by getMsgHandler. Every deployment shares
 * one config object that carries this instance.
 */
package com.huawei.baize.task.framework.vertx;

import com.huawei.baize.base.common.Conditions;
import com.huawei.baize.task.base.BaizeTaskException;
import com.huawei.baize.task.base.TaskExpEnum;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.json.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.xml.ws.Holder;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class VertxInstance {
    private final VertxOptions vertxOptions;

    private final Vertx vertx;

    /**
     * One config object is reused for every deployment, so each verticle can read this
     * VertxInstance from it under VERTX_INST_KEY.
     */
    private final JsonObject jsonObject = new SimpleJsonObject().put(VertxConstant.VERTX_INST_KEY, this);

    /**
     * Holds payloads and ack results keyed by sequence number, so the event bus carries only the
     * small MsgDigest.
     */
    private MsgPool msgPool = new MsgPool();

    /**
     * Maps each msgId to its handler; putMsgTaskContext refuses a second registration for the same
     * id.
     */
    private final Map<String, MsgHandler> msgMap = new ConcurrentHashMap<>();

    /**
     * Holds only verticles whose deployment succeeded, so it may hold fewer than availNum or be
     * empty.
     */
    private final Queue<VerticleInstance> availables = new ConcurrentLinkedQueue<>();

    /**
     * Only the message-listener verticle is stored here, and only after it deploys.
     */
    private final Map<String, VerticleInstance> verticleMap = new ConcurrentHashMap<>();

    private final String name;

    VertxInstance(String name, @NonNull VertxOptions vertxOptions) {
        this.name = name;
        this.vertxOptions = vertxOptions;
        this.vertx = Vertx.vertx(vertxOptions);
    }

    /**
     * Deploys availNum task verticles, default-Verticle-1 to default-Verticle-availNum.
     */
    void initAvailVerticles(int availNum) {
        for (int i = 1; i <= availNum; i++) {
            VerticleInstance verticleInstance = new VerticleInstance(VertxConstant.VERTICLE_DEFAULT_NAME + i);
            try {
                blockDeploy(verticleInstance);
                // Only verticles whose deployment succeeded join the rotation.
                availables.add(verticleInstance);
            } catch (BaizeTaskException e) {
                // A failed deployment is logged and the loop moves on to the next index.
                log.error("verticle {} deploy failed for {}.", verticleInstance.getName(), e);
            }
        }
        MsgListenerVerticleInstance msgListenerVerticle = new MsgListenerVerticleInstance(VertxConstant.VERTICLE_MSG_LISTENER);
        try {
            blockDeploy(msgListenerVerticle);
            verticleMap.put(VertxConstant.VERTICLE_MSG_LISTENER, msgListenerVerticle);
        } catch (BaizeTaskException e) {
            log.error("verticle {} deploy failed for {}.", msgListenerVerticle.getName(), e);
        }

        // register coder
        vertx.eventBus().registerCodec(new MsgDigestCodec());
    }

    /**
     * Taking from the head and adding back at the tail hands out verticles round-robin; both happen
     * under one lock, so concurrent callers never see the queue empty in between. A queue with no
     * deployed verticle makes remove() throw NoSuchElementException.
     */
    synchronized VerticleInstance getAvailVerticle() {
        VerticleInstance availVerticle = availables.remove();
        availables.add(availVerticle);
        return availVerticle;
    }

    MsgHandler getMsgHandler(String msgId) {
        return msgMap.get(msgId);
    }

    void putMsgTaskContext(String msgId, Function<Object, Object> handler, boolean isSimple) {
        // A duplicate msgId throws and leaves the existing handler in place.
        Conditions.requireArgument(!msgMap.containsKey(msgId), "msgId %s is conflict", msgId);
        msgMap.put(msgId, new MsgHandler(isSimple, handler));
    }

    private void blockDeploy(VerticleInstance verticleInst) throws BaizeTaskException {
        DeploymentOptions deploymentOptions = new DeploymentOptions().setConfig(jsonObject);

        String message = String.format(Locale.ROOT, "Verticle[%s]", verticleInst.getName());
        Holder<String> deployId = new Holder<>();
        Holder<BaizeTaskException> excpHolder = new Holder<>();

        // The deployment completes asynchronously, so the latch holds the caller until the
        // callback has filled both holders.
        CountDownLatch latch = new CountDownLatch(1);
        vertx.deployVerticle(verticleInst, deploymentOptions, ret -> {
            if (ret.succeeded()) {
                deployId.value = ret.result();
            } else if (ret.failed()){
                deployId.value = VertxConstant.DEPLOYED_FAIL;
                excpHolder.value = new BaizeTaskException(TaskExpEnum.VERTICLE_DEPLOY_FAILED, message, ret.cause());
            }
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interruption is reported as a deploy failure, and the deploy id is not set.
            throw new BaizeTaskException(TaskExpEnum.VERTICLE_DEPLOY_FAILED, message);
        }
        // On failure the verticle still gets DEPLOYED_FAIL as its id before the stored exception
        // is thrown.
        verticleInst.setDeployId(deployId.value);
        if (excpHolder.value != null) {
            throw excpHolder.value;
        }
    }

    void send(@NonNull String msgId, @NonNull Object data, @Nullable BiConsumer<Object, Exception> ackHandler) {
        // The pooled MsgData assigns the sequence number that links this request to its reply.
        MsgData msgData = msgPool.getMsgData();
        msgData.userData(data);

        MsgDigest msgDigest = new MsgDigest(msgId, msgData.seq());

        vertx.eventBus().request(VertxConstant.MSG_ADDRESS, msgDigest,
                VertxConstant.DFT_DELIVERY_OPTIONS, reply -> {
                    if(reply.succeeded()) {
                        // 根据seq，从msgPool中取到结果
                        MsgDigest ackDigest = (MsgDigest)reply.result().body();
                        // The reply digest carries the same seq, which pulls the ack result out of
                        // the pool and frees its slot.
                        MsgData ackData = msgPool.removeAckData(ackDigest.seq());
                        // 调用注入的回调函数
                        Optional.ofNullable(ackHandler).ifPresent(hdl ->{
                            hdl.accept(ackData.replyData(), ackData.exception());
                        });
                    } else {
                        // A failed request (no listener, timeout) takes its payload out of the pool
                        // and hands the failure to the ackHandler.
                        msgPool.removeMsgData(msgData.seq());
                        Optional.ofNullable(ackHandler).ifPresent(hdl ->
                            hdl.accept(null, (Exception) reply.cause()));
                    }
                    // Only reached as an error when the request failed, after the ackHandler has it.
                    Conditions.requireArgument(!reply.failed(), "msgId %s send fail", msgId);
                }
        );
    }

    public String getName() {
        return name;
    }

    public VertxOptions getVertxOptions() {
        return vertxOptions;
    }

    public Vertx getVertx() {
        return vertx;
    }

    public MsgPool getMsgPool() {
        return msgPool;
    }

    /**
     * Keeps arbitrary objects, such as the VertxInstance, in a JsonObject used as deployment
     * config.
     */
    static class SimpleJsonObject extends JsonObject {
        public JsonObject put(String key, Object object) {
            // Writes straight into the backing map, so the object is stored as is.
            this.getMap().put(key, object);
            return this;
        }

        @Override
        public JsonObject copy() {
            // Returning itself means any copy Vert.x makes of the config keeps the same map and
            // the same VertxInstance reference.
            return this;
        }
    }
}
