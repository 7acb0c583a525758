/*
 * Event-bus codec for MsgDigest that uses Java serialization on the wire and hands the same object
 * through within one process. encodeToWire appends the serialized bytes to the buffer.
 * decodeFromWire reads them back under a filter that admits only MsgDigest. name() returns the
 * same constant that the default delivery options select, so replies sent with those options go
 * through this codec.
 */
package com.huawei.baize.task.framework.vertx;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.MessageCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息交换体编解码器
 *
 */
class MsgDigestCodec implements MessageCodec<MsgDigest, MsgDigest> {
    // 日志模块
    private static final Logger log = LoggerFactory.getLogger(MsgDigestCodec.class);

    // 只允许反序列化MsgDigest
    private static final ObjectInputFilter MSG_DIGEST_ONLY =
        ObjectInputFilter.Config.createFilter(MsgDigest.class.getName() + ";!*");

    @Override
    public void encodeToWire(Buffer buffer, MsgDigest msgDigest) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
            // appendBytes is reached only after writeObject succeeds.
            objectOutputStream.writeObject(msgDigest);

            buffer.appendBytes(byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            // On a write failure only the message is logged and nothing is appended to the buffer.
            log.error(ex.getMessage());
        }
    }

    @Override
    public MsgDigest decodeFromWire(int pos, Buffer buffer) {
        // Reads from pos to the end of the buffer, so the digest must be the last thing written;
        // any read or class failure, or a class other than MsgDigest, yields null instead of an
        // exception.
        try (
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                buffer.getBytes(pos, buffer.length()));

            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)) {
            // The filter must be in place before readObject. A rejected class raises
            // InvalidClassException, an IOException, so it ends in the null return below.
            objectInputStream.setObjectInputFilter(MSG_DIGEST_ONLY);
            return (MsgDigest) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            // ignore
        }

        return null;
    }

    @Override
    public MsgDigest transform(MsgDigest msgDigest) {
        // Local delivery passes the same instance with no copy, so sender and receiver share it.
        return msgDigest;
    }

    @Override
    public String name() {
        return VertxConstant.DFT_MSG_DIGEST_CODEC;
    }

    @Override
    public byte systemCodecID() {
        // -1 marks a user-defined codec rather than one of the Vert.x built-in codecs.
        return -1;
    }
}
