/*
 * Checks TaskService with pools of size 1 and the pool-size limit that VertxFrameworkDelegate
 * enforces. It also checks that MsgDigestCodec decodes only MsgDigest frames. Finally, a
 * VertxInstance send to an id with no listener must be acked with an exception and must leave no
 * payload in the instance's message pool.
 */
package com.huawei.baize.task.framework.vertx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.baize.task.base.CompletableTask;
import com.huawei.baize.task.framework.TaskService;

import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Pool sizes as a host configures them, e.g. a job with a thread pool size of 1; the digest codec of
 * the message bus.
 */
class VertxPoolSizeTest {
    @Test
    void poolSizeOneStillRunsTasks() throws Exception {
        Properties props = new Properties();
        props.setProperty("eventLoopPoolSize", "1");
        props.setProperty("workerPoolSize", "1");
        TaskService service = new TaskService();
        // A freshly constructed service is configured directly from Properties, with one thread in
        // each pool.
        service.processAfterConstruction(props);

        // With a single worker, the second blocking task still completes after the first.
        assertEquals("one", service.runTask(new CompletableTask<String>("pool-1a", t -> "one")));
        assertEquals("two", service.runTask(new CompletableTask<String>("pool-1b", t -> "two")));
        // Configuring the same service a second time throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> service.processAfterConstruction(props));
    }

    @Test
    void poolSizesOutOfRangeAreRejected() {
        IllegalArgumentException exp = assertThrows(IllegalArgumentException.class,
            () -> new VertxFrameworkDelegate(new VertxOptions().setWorkerPoolSize(1025)));
        assertEquals("workerPoolSize=1025 invalid", exp.getMessage());
    }

    @Test
    void codecDecodesDigestsOnly() throws Exception {
        MsgDigestCodec codec = new MsgDigestCodec();
        Buffer frame = Buffer.buffer("head");
        codec.encodeToWire(frame, new MsgDigest("msg", 7L));
        // encodeToWire appends after the 4 bytes of "head", so decoding starts at position 4 and
        // reads back both fields.
        MsgDigest back = codec.decodeFromWire(4, frame);
        assertEquals("msg", back.msgId());
        assertEquals(7L, back.seq());

        // a frame holding another serializable class is refused before that class is built
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(other)) {
            out.writeObject(new Date(0L));
        }
        // Decoding a frame that holds a serialized Date yields null instead of an object.
        assertNull(codec.decodeFromWire(0, Buffer.buffer(other.toByteArray())));
    }

    @Test
    void failedSendIsAckedAndReleasesItsPayload() throws Exception {
        // no message listener on this bus, so the request fails at once
        VertxInstance instance = new VertxInstance("no-listener", new VertxOptions().setEventLoopPoolSize(1));
        // The codec is registered on this bus before the send; the finally block closes Vertx so
        // its threads end with the test.
        instance.getVertx().eventBus().registerCodec(new MsgDigestCodec());
        try {
            CompletableFuture<Exception> acked = new CompletableFuture<>();
            instance.send("nobody", "payload", (reply, exp) -> acked.complete(exp));
            assertNotNull(acked.get(5, TimeUnit.SECONDS));
            // Once the failed send has been acked, no payload remains under key 1 in the message
            // pool.
            assertNull(instance.getMsgPool().removeMsgData(1L));
        } finally {
            instance.getVertx().close();
        }
    }
}
