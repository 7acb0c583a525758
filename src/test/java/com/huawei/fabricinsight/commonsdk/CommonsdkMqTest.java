/*
 * Round-trips messages through MqProducer and MqConsumer on named topics. It checks that committed
 * offsets hide messages from later consumers of the same group but not from another group, and
 * that a consumer created before its topic exists picks the topic up later. The last test uses
 * reflection to show that a producer recreated for a missing topic closes the producer it
 * replaces.
 */
package com.huawei.fabricinsight.commonsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.mq.api.consumer.IConsumerRecord;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.factory.ProducerFactory;
import com.huawei.cloudsop.mq.api.producer.IProducer;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.fabricinsight.commonsdk.mq.MqConsumer;
import com.huawei.fabricinsight.commonsdk.mq.MqProducer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class CommonsdkMqTest {
    /** What MqProducer sends, MqConsumer reads once per group after committing. */
    @Test
    void producedMessagesAreConsumedOncePerGroup() {
        MqProducer producer = new MqProducer("mq-topic", 1, 10, Collections.emptyMap());
        producer.sendMsg("m1");
        producer.sendMsgByPartitionKey("key", "m2");
        producer.destroyProducer();

        Map<String, Object> group = Collections.singletonMap("group.id", "mq-group");
        MqConsumer consumer = new MqConsumer("mq-topic", 200, 1, 10, group);
        // Both messages come back in send order, and committing here is what makes the next
        // consumer of mq-group see nothing.
        assertEquals(Arrays.asList("m1", "m2"), values(consumer.consumeThenCommitOffset()));

        // A fresh consumer in the same group starts after the committed offset, so it gets an
        // empty batch.
        assertTrue(values(new MqConsumer("mq-topic", 50, 1, 10, group).consume()).isEmpty());
        // A different group id has no committed offset, so it reads both messages again.
        assertEquals(Arrays.asList("m1", "m2"),
                values(new MqConsumer("mq-topic", 50, 1, 10, Collections.singletonMap("group.id", "other")).consume()));
    }

    /** A consumer whose first consume came before its topic existed subscribes on a later consume. */
    @Test
    void consumerSubscribesOnceTheTopicExists() {
        MqConsumer consumer = new MqConsumer("mq-late", 50, 1, 10, Collections.singletonMap("group.id", "mq-late"));
        // The topic does not exist yet, so this first consume returns nothing instead of failing.
        assertTrue(values(consumer.consume()).isEmpty());
        MqProducer producer = new MqProducer("mq-late", 1, 10, Collections.emptyMap());
        producer.sendMsg("m1");
        producer.destroyProducer();
        // The same consumer instance, with no new subscription call from the test, now receives
        // the message.
        assertEquals(Collections.singletonList("m1"), values(consumer.consume()));
    }

    /** A producer recreated because its topic is missing closes the one it replaces. */
    @Test
    @SuppressWarnings("unchecked")
    void recreatedProducerClosesTheOldOne() throws Exception {
        MqProducer producer = new MqProducer("mq-new", 1, 10, Collections.emptyMap());
        // Creating the producer explicitly fills the private field, so the instance can be
        // captured before sendMsg replaces it.
        producer.createProducer();
        Field field = MqProducer.class.getDeclaredField("producer");
        field.setAccessible(true);
        IProducer<String, String> first = (IProducer<String, String>) field.get(producer);
        producer.sendMsg("m1");
        // The captured producer must refuse a send, which shows it was closed when it was
        // replaced.
        assertThrows(MqException.class,
            () -> first.send(ProducerFactory.getInstance().createProducerRecord("mq-new", "m2"), null));
        producer.destroyProducer();
    }

    /**
     * Flattens a batch into its message values in the order the records are returned.
     */
    private static List<String> values(IConsumerRecords<String, String> records) {
        return records.records().stream().map(IConsumerRecord::value).collect(Collectors.toList());
    }
}
