// Stand-in for the platform MQ broker: in-memory topics (one partition each) with offsets, consumer groups with committed positions.
package com.huawei.cloudsop.mq.api.factory;

import com.huawei.cloudsop.mq.api.common.IRecordMetadata;
import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRebalanceListener;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecord;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.consumer.OffsetAndMetadata;
import com.huawei.cloudsop.mq.api.producer.IProducer;
import com.huawei.cloudsop.mq.api.producer.IProducerCallback;
import com.huawei.cloudsop.mq.api.producer.IProducerRecord;
import com.huawei.cloudsop.mq.exception.MqException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemoryBroker {
    static final MemoryBroker INSTANCE = new MemoryBroker();

    private static final int PARTITION = 0;

    private static final int DEFAULT_MAX_POLL_RECORDS = 500;

    /**
     * topic -> values by offset
     */
    private final Map<String, List<Object>> topics = new HashMap<>();

    /**
     * group -> partition -> next offset to read
     */
    private final Map<String, Map<TopicPartition, Long>> committed = new HashMap<>();

    private MemoryBroker() {
    }

    synchronized boolean topicExist(String topic) {
        return topics.containsKey(topic);
    }

    /**
     * Appends to the topic (created on first use) and wakes waiting polls.
     */
    synchronized long append(String topic, Object value) {
        List<Object> log = topics.computeIfAbsent(topic, t -> new ArrayList<>());
        log.add(value);
        notifyAll();
        return log.size() - 1L;
    }

    synchronized void commit(String group, TopicPartition partition, long offset) {
        committed.computeIfAbsent(group, g -> new HashMap<>()).put(partition, offset);
    }

    synchronized long committed(String group, TopicPartition partition) {
        return committed.getOrDefault(group, Collections.emptyMap()).getOrDefault(partition, 0L);
    }

    /**
     * Reads up to max records after the positions, waiting up to timeoutMs for the first; advances the positions.
     */
    synchronized List<IConsumerRecord<Object, Object>> poll(Map<TopicPartition, Long> positions, int max,
            long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        List<IConsumerRecord<Object, Object>> out = new ArrayList<>();
        while (true) {
            for (Map.Entry<TopicPartition, Long> pos : positions.entrySet()) {
                List<Object> log = topics.getOrDefault(pos.getKey().topic(), Collections.emptyList());
                long offset = pos.getValue();
                while (offset < log.size() && out.size() < max) {
                    out.add(new Record(pos.getKey(), offset, log.get((int) offset)));
                    offset++;
                }
                pos.setValue(offset);
            }
            long left = deadline - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) {
                return out;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return out;
            }
        }
    }

    private static final class Record implements IConsumerRecord<Object, Object>, IRecordMetadata {
        private final TopicPartition partition;

        private final long offset;

        private final Object value;

        Record(TopicPartition partition, long offset, Object value) {
            this.partition = partition;
            this.offset = offset;
            this.value = value;
        }

        @Override
        public String topic() {
            return partition.topic();
        }

        @Override
        public int partition() {
            return partition.partition();
        }

        @Override
        public long offset() {
            return offset;
        }

        @Override
        public Object value() {
            return value;
        }
    }

    static final class ProducerRecord<K, V> implements IProducerRecord<K, V> {
        private final String topic;

        private final V value;

        /**
         * The key picks a partition; every topic here has one, so it is not kept.
         */
        ProducerRecord(String topic, K key, V value) {
            this.topic = topic;
            this.value = value;
        }

        @Override
        public String topic() {
            return topic;
        }

        @Override
        public V value() {
            return value;
        }
    }

    static final class Producer<K, V> implements IProducer<K, V> {
        private volatile boolean closed;

        @Override
        public boolean topicExist(String topic) {
            return INSTANCE.topicExist(topic);
        }

        @Override
        public void send(IProducerRecord<K, V> record, IProducerCallback<K, V> callback) throws MqException {
            if (closed) {
                throw new MqException("producer closed");
            }
            long offset = INSTANCE.append(record.topic(), record.value());
            if (callback != null) {
                callback.onCompletion(new Record(new TopicPartition(record.topic(), PARTITION), offset, record.value()),
                        null, record);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    static final class Consumer<K, V> implements IConsumer<K, V> {
        private final String group;

        private final int maxPollRecords;

        private final Map<TopicPartition, Long> positions = new LinkedHashMap<>();

        private IConsumerRebalanceListener listener;

        Consumer(Map<String, Object> config) {
            Object groupId = config == null ? null : config.get("group.id");
            Object max = config == null ? null : config.get("max.poll.records");
            this.group = groupId == null ? "" : groupId.toString();
            this.maxPollRecords = max == null ? DEFAULT_MAX_POLL_RECORDS : Integer.parseInt(max.toString());
        }

        @Override
        public boolean topicExist(String topic) {
            return INSTANCE.topicExist(topic);
        }

        @Override
        public void subscribe(List<String> topics) throws MqException {
            subscribe(topics, null);
        }

        /**
         * Positions start at the group's committed offsets (0 for a new group).
         */
        @Override
        public synchronized void subscribe(List<String> topics, IConsumerRebalanceListener rebalanceListener)
                throws MqException {
            if (topics == null || topics.isEmpty()) {
                throw new MqException("no topic to subscribe");
            }
            if (listener != null && !positions.isEmpty()) {
                listener.onPartitionsRevoked(new ArrayList<>(positions.keySet()));
            }
            positions.clear();
            for (String topic : topics) {
                TopicPartition partition = new TopicPartition(topic, PARTITION);
                positions.put(partition, INSTANCE.committed(group, partition));
            }
            listener = rebalanceListener;
            if (listener != null) {
                listener.onPartitionsAssigned(new ArrayList<>(positions.keySet()));
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public synchronized IConsumerRecords<K, V> poll(long timeoutMs) {
            List records = INSTANCE.poll(positions, maxPollRecords, timeoutMs);
            List<IConsumerRecord<K, V>> typed = Collections.unmodifiableList(records);
            return () -> typed;
        }

        @Override
        public synchronized void commit() {
            positions.forEach((partition, offset) -> INSTANCE.commit(group, partition, offset));
        }

        @Override
        public void commitSync(Map<TopicPartition, OffsetAndMetadata> offsets) {
            offsets.forEach((partition, offset) -> INSTANCE.commit(group, partition, offset.offset()));
        }
    }
}
