/*
 * Reads JSON syslog records from one message-queue topic on a single background thread, filters
 * them by configured keywords and strategy policies, and hands the matching ones to a
 * SyslogProcessor. startConsume fills the config map first and then starts a loop. On each cycle
 * the loop creates and subscribes the consumer if needed, polls, processes the batch and commits
 * it. currentOffsets is shared between the batch loop and the rebalance listener, which commits it
 * synchronously when partitions are revoked. Records that fail parsing or filtering still have
 * their offsets recorded.
 */
package com.huawei.fabricinsight.commonsdk.sysloghandle.sink;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRebalanceListener;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecord;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.consumer.OffsetAndMetadata;
import com.huawei.cloudsop.mq.api.factory.ConsumerFactory;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.ConfigurationLoader;
import com.huawei.fabricinsight.commonsdk.sysloghandle.config.model.StrategyPolicy;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogModel;
import com.huawei.fabricinsight.commonsdk.sysloghandle.model.SyslogOriginalModel;
import com.huawei.fabricinsight.commonsdk.sysloghandle.sink.policy.IStrategyPolicy;
import com.huawei.fabricinsight.commonsdk.sysloghandle.sink.policy.PolicyFactory;
import com.huawei.fabricinsight.commonsdk.util.JsonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class SyslogConsumer {

    private static final ICLog LOGGER = ICLogFactory.getLog(SyslogConsumer.class);

    /**
     * Caps each poll at 200 records, passed to the consumer as max.poll.records.
     */
    private static final int MAX_POLL_RECORDS = 200;

    /**
     * Timeout passed to every poll call.
     */
    private static final int MAX_POLL_TIME = 1000;

    /**
     * Pause in milliseconds after an empty poll, a failed cycle, or a failed attempt to create or
     * subscribe.
     */
    private static final int SLEEP_TIME = 5000;

    /**
     * Longest gap allowed between polls, which is 5 minutes. Processing a batch of up to 200
     * records must finish within it.
     */
    private static final int MAX_POLL_INTERVAL_MS = 300000;

    private static final String SEQ_FLAG = "-%d";

    private final String groupId;

    private final String topicName;

    /**
     * Filled once by consumerConfig, which startConsume runs before the loop that creates the
     * consumer from it.
     */
    private final Map<String, Object> configs = new HashMap<>();

    /**
     * Holds, for each partition, the next offset to read. Entries are overwritten but never
     * removed.
     */
    private final Map<TopicPartition, OffsetAndMetadata> currentOffsets = new HashMap<>();

    /**
     * Null until the first cycle creates it. Every later cycle reuses the same instance.
     */
    private IConsumer<String, String> consumer;

    private final SyslogProcessor syslogProcessor;

    /**
     * Cleared by stopConsume; the consumer thread then ends after its current cycle.
     */
    private volatile boolean running = true;

    /**
     * Constructor
     * @param groupId The groupId of consumer
     * @param topicName The name of the subscribed topic
     * @param syslogProcessor The processor of the syslog
     */
    public SyslogConsumer(String groupId, String topicName, SyslogProcessor syslogProcessor) {
        this.groupId = groupId;
        this.topicName = topicName;
        this.syslogProcessor = syslogProcessor;
    }

    /**
     * Start consume the syslog which in kafka's topic continually
     */
    public void startConsume() {
        // 1. Get configs of the consumer
        consumerConfig();

        // 2. Begin to consumer syslog
        beginConsume();
    }

    private void beginConsume() {
        // The pool has one thread and gets one task that runs until stopConsume, so all polling
        // and processing runs on that thread.
        ExecutorService executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10),
                new ThreadFactoryBuilder().setNameFormat("syslogHandel-%d").build());
        executor.execute(() -> {
            // Replaces the name set by the thread factory with one that includes the topic.
            Thread.currentThread().setName("syslogHandel-consumer-kafka-" + topicName);
            LOGGER.info("RhmKafkaConsumer begin to run ...");
            // Because running is volatile, this loop sees the write made by stopConsume on another
            // thread.
            while (running) {
                LOGGER.info("RhmKafkaConsumer running ...");
                consumeSyslog();
            }
        });
        // shutdown only stops new tasks from being accepted. It does not interrupt the running
        // loop, which keeps consuming until stopConsume.
        executor.shutdown();
    }

    /**
     * Stop consuming: the consumer thread ends after its current poll cycle.
     */
    public void stopConsume() {
        running = false;
    }

    private void consumeSyslog() {
        // Any exception in a cycle is logged and followed by a pause. The consumer stays set, so
        // the next cycle polls again without recreating it.
        try {
            // 3. Create consumer with configs and subscribe topic
            createConsumer();

            // 4. Consume syslog from the broker
            IConsumerRecords<String, String> consumeRecord = consume();
            // A null or empty poll leads to a pause, so an idle topic is not polled in a tight
            // loop.
            if (consumeRecord == null) {
                sleepForAWhile();
                return;
            }
            List<IConsumerRecord<String, String>> records = consumeRecord.records();
            if (records == null || records.isEmpty()) {
                sleepForAWhile();
                return;
            }

            LOGGER.debug("consumeRecord size{}", records.size());

            // 5. Parse the syslog as syslog original model
            for (IConsumerRecord<String, String> record : records) {
                // A null record ends the cycle without committing. Offsets of earlier records in
                // the batch stay in currentOffsets.
                if (record == null) {
                    return;
                }

                // parse2SyslogModel never returns null. Rejected or unparsable records come back
                // as a no-arg SyslogModel, and only models with a non-empty brief reach the
                // processor.
                SyslogModel model = parse2SyslogModel(record.value());

                // 6. Filter the syslog and process them by the filtered syslogs
                if (StringUtils.isNotEmpty(model.getBrief())) {
                    syslogProcessor.processSyslog(model);
                }

                // 7. Update the consumer offset
                currentOffsets.put(new TopicPartition(record.topic(), record.partition()),
                    new OffsetAndMetadata(record.offset() + 1));
            }

            // 8. Commit the offsets once the whole batch is processed
            consumer.commit();
        } catch (Exception e) {
            LOGGER.error("Exception occurs when consuming syslog.", e);
            sleepForAWhile();
        }
    }

    private SyslogModel parse2SyslogModel(String value) {
        SyslogOriginalModel originalModel = JsonUtils.parse2Object(value, SyslogOriginalModel.class);
        if (originalModel == null) {
            return new SyslogModel();
        }
        boolean isConform = modelConformPolicy(originalModel);
        if (!isConform) {
            return new SyslogModel();
        }

        return new SyslogModel(originalModel);
    }

    /**
     * The brief must appear in the sink keywords. A brief with no strategy list passes. Otherwise
     * it passes when any strategy matches the detail, for example a "contain" strategy with "down"
     * matching "Link DOWN" case-insensitively.
     */
    private boolean modelConformPolicy(SyslogOriginalModel originalModel) {
        String brief = originalModel.getBrief();

        List<String> sinkKeywords = ConfigurationLoader.getInstance().getSinkKeywords();
        if (!sinkKeywords.contains(brief)) {
            return false;
        }

        Map<String, List<StrategyPolicy>> keyStrategyMap = ConfigurationLoader.getInstance().getFilterStrategyMap();
        if (!keyStrategyMap.containsKey(brief)) {
            return true;
        }

        List<StrategyPolicy> keyStrategiesList = keyStrategyMap.get(brief);
        for (StrategyPolicy keyStrategy : keyStrategiesList) {
            String strategy = keyStrategy.getStrategy();
            // Strategies with an empty type are skipped, and unknown types come back null and are
            // skipped too. A brief whose strategies all fall into these cases is rejected.
            if (!StringUtils.isEmpty(strategy) && !StringUtils.isEmpty(brief)) {
                IStrategyPolicy strategyPolicy = PolicyFactory.getInstance().getPolicyProcesser(strategy);
                if (strategyPolicy == null) {
                    continue;
                }
                String originalDetail = originalModel.getOriginalDetail();
                if (strategyPolicy.validPolicy(originalDetail, keyStrategy.getRegex())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creation is followed by subscription. Both retry until they succeed.
     */
    private void createConsumer() {
        if (consumer != null) {
            return;
        }
        setConsumer();
        subscribe();
    }

    private void consumerConfig() {
        // Both keys and values are read as plain strings. The value is the JSON parsed by
        // parse2SyslogModel.
        configs.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        configs.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        configs.put("group.id", groupId);
        configs.put("max.poll.records", MAX_POLL_RECORDS);
        // Auto commit is off. Offsets are committed after each processed batch and by the
        // rebalance listener on revoke.
        configs.put("enable.auto.commit", false);
        configs.put("max.poll.interval.ms", MAX_POLL_INTERVAL_MS);
    }

    private void setConsumer() {
        consumer = ConsumerFactory.getInstance().getConsumer(configs);
        // Retries every 5 seconds for as long as the factory returns null. This wait does not
        // check running.
        while (consumer == null) {
            LOGGER.info("Retry creating consumer ...");
            sleepForAWhile();
            consumer = ConsumerFactory.getInstance().getConsumer(configs);
        }

        LOGGER.info("Create consumer ok: {}", topicName);
    }

    private void subscribe() {
        boolean subscribeSuccess = false;
        // Only MqException triggers a retry. Any other exception propagates to consumeSyslog's
        // catch, and the next cycle attempts subscribe again.
        while (!subscribeSuccess) {
            try {
                consumer.subscribe(Collections.singletonList(topicName), new IConsumerRebalanceListener() {
                    public void onPartitionsRevoked(Collection<TopicPartition> collection) {
                        // Commits the processed offsets synchronously before the partitions move,
                        // so the next owner resumes after the last record handled here.
                        consumer.commitSync(currentOffsets);
                    }

                    public void onPartitionsAssigned(Collection<TopicPartition> collection) { }
                });
                subscribeSuccess = true;
            } catch (MqException e) {
                LOGGER.error("Consumer subscribe error.");
                sleepForAWhile();
            }
        }

        LOGGER.info("Subscribe topic ok: {}", topicName);
    }

    private IConsumerRecords<String, String> consume(){
        return consumer.poll(MAX_POLL_TIME);
    }

    /**
     * An interrupt is logged, and control returns to the caller as if the sleep had finished.
     */
    private static void sleepForAWhile(){
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            LOGGER.error("Exception occurs when sleeping.");
        }
    }
}
