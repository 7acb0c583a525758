/*
 * Wraps one message-queue consumer for a single topic and creates it lazily on the first consume.
 * consume builds the consumer with retries, subscribes when the topic exists, and then polls with
 * pollTime. consumeThenCommitOffset polls and then commits at once. The consumer and the
 * subscribed flag are plain fields shared across calls, and each of them only moves from unset to
 * set.
 */
package com.huawei.fabricinsight.commonsdk.mq;

import com.huawei.bsp.biz.common.util.FortifyUtil;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.factory.ConsumerFactory;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;
import com.huawei.fabricinsight.commonsdk.util.EscapeUtil;

import java.util.Collections;
import java.util.Map;

public class MqConsumer {
    private static final ICLog LOGGER = ICLogFactory.getLog(MqConsumer.class);

    private final String topicName;
    private final int maxRetryCnt;
    private final int sleepTime;
    private final int pollTime;
    private final Map<String, Object> configMap;

    private IConsumer<String, String> consumer;

    /**
     * Set only when a subscribe succeeds and never reset. Once it is true, consume stops checking
     * whether the topic exists.
     */
    private boolean subscribed;

    /**
     * Parameter order is pollTime, maxRetryCnt, sleepTime, which differs from the field order.
     */
    public MqConsumer(String topicName, int pollTime ,int maxRetryCnt, int sleepTime, Map<String, Object> configMap) {
        this.topicName = topicName;
        this.pollTime = pollTime;
        this.configMap = configMap;
        this.sleepTime = sleepTime;
        this.maxRetryCnt = maxRetryCnt;
    }

    /**
     * Returns null when no consumer exists, and creation is tried again on each later call until
     * one succeeds; so is subscribing, once the topic exists.
     */
    public IConsumerRecords<String, String> consume() {
        // createConsumer already tries to subscribe, so the else keeps one call from subscribing
        // twice.
        if (consumer == null) {
            createConsumer();
        } else if (!subscribed && consumer.topicExist(topicName)) {
            subscribe();
        }

        if (consumer == null) {
            LOGGER.error("no consumer exist for {}", topicName);
            return null;
        }

        return consumer.poll(pollTime);
    }

    public IConsumerRecords<String, String> consumeThenCommitOffset() {
        IConsumerRecords<String, String> records = consume();
        // Commits straight after polling, before the caller handles the records. If no consumer
        // exists, the records are null and the commit does nothing.
        commit();
        return records;
    }

    private void createConsumer() {
        consumer = ConsumerFactory.getInstance().getConsumer(this.configMap);

        int retryCnt = 0;
        // Makes one initial factory call plus up to maxRetryCnt+1 retries. For example,
        // maxRetryCnt 2 retries at counts 0, 1 and 2, then breaks at 3, for 4 calls in total.
        while (consumer == null) {
            if (retryCnt > maxRetryCnt) {
                LOGGER.error("create kafka topic={} consumer failed finally!", topicName);
                break;
            }

            retryCnt++;
            LOGGER.warn("create kafka topic={} consumer failed! retry count is {}", topicName, retryCnt);
            FortifyUtil.sleepThread(sleepTime);
            consumer = ConsumerFactory.getInstance().getConsumer(this.configMap);
        }

        // If the topic is missing or every subscribe fails, the consumer is kept unsubscribed, and
        // a later consume subscribes it again.
        if (consumer != null && consumer.topicExist(topicName)) {
            subscribe();
        }
    }

    private void subscribe() {
        boolean subscribeSuccess = false;
        int retryCnt = 0;
        // Allows up to maxRetryCnt+1 attempts. For example, with maxRetryCnt 0 a failed attempt
        // raises the count to 1, and the next check breaks.
        while (!subscribeSuccess) {
            if (retryCnt > this.maxRetryCnt) {
                LOGGER.error("subscribe kafka topic={} failed finally!", topicName);
                break;
            }
            retryCnt++;

            try {
                consumer.subscribe(Collections.singletonList(topicName));
                subscribeSuccess = true;
                subscribed = true;
            } catch (MqException e) {
                LOGGER.error("subscribe kafka topic={} exception:{}", topicName,
                        EscapeUtil.escapeLineFeed(e.getMessage()));
            }

            // Also runs after a successful subscribe, so every subscribe returns at least
            // sleepTime later.
            FortifyUtil.sleepThread(sleepTime);
        }
    }

    public void commit() {
        // consumer stays null when creation failed
        if (consumer != null) {
            consumer.commit();
        }
    }

}
