/*
 * Sends string messages to one topic through a lazily created producer. Before each send, both
 * send methods recreate the producer when it is null or the topic is reported missing. If it is
 * still null, they log and drop the message. Otherwise they hand the record to the producer with a
 * callback that logs failed deliveries.
 */
package com.huawei.fabricinsight.commonsdk.mq;

import com.huawei.bsp.biz.common.util.FortifyUtil;
import com.huawei.cloudsop.mq.api.common.IRecordMetadata;
import com.huawei.cloudsop.mq.api.factory.ProducerFactory;
import com.huawei.cloudsop.mq.api.producer.IProducer;
import com.huawei.cloudsop.mq.api.producer.IProducerCallback;
import com.huawei.cloudsop.mq.api.producer.IProducerRecord;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

import java.util.Map;

/**
 * Wraps one producer for one topic, created on first send and recreated, the old one closed,
 * whenever the topic is reported missing.
 */
public class MqProducer {
    private static final ICLog LOGGER = ICLogFactory.getLog(MqProducer.class);
    private final String topicName;
    private final int maxRetryCnt;
    private final int sleepTime;
    private final Map<String, Object> customConfig;

    /**
     * Null until the first creation, and null again when every creation attempt fails.
     * destroyProducer closes it but leaves the reference set.
     */
    private IProducer<String, String> producer;

    public MqProducer(String topicName, int maxRetryCnt, int sleepTime, Map<String, Object> customConfig) {
        this.topicName = topicName;
        this.customConfig = customConfig;
        this.maxRetryCnt = maxRetryCnt;
        this.sleepTime = sleepTime;
    }

    /**
     * Makes one try plus up to maxRetryCnt+1 retries, sleeping sleepTime between them. For
     * example, 3 gives up to 5 factory calls. The producer stays null if all fail. A producer
     * already held is closed first.
     */
    public void createProducer() {
        // The old producer is closed before replacement. If every attempt then fails, the field
        // ends null.
        if (producer != null) {
            producer.close();
        }
        producer = ProducerFactory.getInstance().getProducer(this.customConfig);

        int retryCnt = 0;
        while (producer == null) {
            if (retryCnt > maxRetryCnt) {
                LOGGER.error("create kafka topic={} producer failed finally!", topicName);
                break;
            }

            retryCnt++;
            LOGGER.warn("create kafka topic={} producer failed! retry count is {}", topicName, retryCnt);
            FortifyUtil.sleepThread(sleepTime);
            producer = ProducerFactory.getInstance().getProducer(this.customConfig);
        }
    }

    public void sendMsg(String msg) {
        // A missing topic also forces re-creation, closing and replacing the current producer.
        if (producer == null || !producer.topicExist(topicName)) {
            createProducer();
        }

        if (producer == null) {
            LOGGER.error("create producer failed for {}", topicName);
            return;
        }

        IProducerRecord<String, String> record = ProducerFactory.getInstance().createProducerRecord(topicName, msg);
        try {
            // An MqException here is logged with the topic only. The message is neither retried
            // nor included in the log.
            producer.send(record, new ProducerMsgCallback(record));
        } catch (MqException e) {
            LOGGER.error("send msg to {} error: MqException", topicName);
        }
    }

    public void sendMsgByPartitionKey(String partitionKey, String msg) {
        // Same readiness check as sendMsg, so a missing topic closes and recreates the producer
        // before this send.
        if (producer == null || !producer.topicExist(topicName)) {
            createProducer();
        }
        if (producer == null) {
            LOGGER.error("create producer failed for {}", topicName);
            return;
        }

        try {
            // Building the record sits inside the try here, so an MqException raised while
            // creating it is also logged, together with the partition key.
            IProducerRecord<String, String> record = ProducerFactory.getInstance().createProducerRecord(topicName, partitionKey, msg);
            producer.send(record, new ProducerMsgCallback(record));
        } catch (MqException mqException) {
            LOGGER.error("send msg to {} - {} error: MqException", topicName, partitionKey);
        }
    }

    public void destroyProducer() {
        if (null != producer) {
            producer.close();
        }
        // The warning is logged even when no producer was ever created.
        LOGGER.warn("stop producer {}", topicName);
    }

    /**
     * Logs the exception message together with the topic taken from the delivery metadata, and
     * only when the send completes with an exception.
     */
    private static class ProducerMsgCallback extends IProducerCallback<String, String> {

        ProducerMsgCallback(IProducerRecord<String, String> record) {
            super(record);
        }

        public void onCompletion(IRecordMetadata metadata, Exception exp, IProducerRecord<String, String> record) {
            if (exp != null) {
                LOGGER.error("mq send error, error: {},topic: {}", exp.getMessage(), metadata.topic());
            }
        }
    }

}
