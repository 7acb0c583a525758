package com.huawei.fabricinsight.commonsdk.syslogparser.constant;

/**
 * ParseConstant
 *
 */
public interface ParseConstant {

    /**
     * recvTs Constant
     */
    String RECV_TS = "recvTs";

    /**
     * deviceMac Constant
     */
    String DEVICE_MAC = "deviceMac";

    /**
     * pri Constant
     */
    String PRI = "pri";

    /**
     * timestamp Constant
     */
    String TIMESTAMP = "timestamp";

    /**
     * host Constant
     */
    String HOST = "host";

    /**
     * vendor Constant
     */
    String VENDOR = "vendor";

    /**
     * version Constant
     */
    String VERSION = "version";

    /**
     * module Constant
     */
    String MODULE = "module";

    /**
     * severity Constant
     */
    String SEVERITY = "severity";

    /**
     * brief Constant
     */
    String BRIEF = "brief";

    /**
     * type Constant
     */
    String TYPE = "type";

    /**
     * pid Constant
     */
    String PID = "pid";

    /**
     * description Constant
     */
    String DESC = "desc";

    /**
     * interface about kv parse strategy Constant
     */
    interface KVParseStrategy {

        /**
         * kv model Constant
         */
        String KV_MODEL = "KVModel";

        /**
         * split word Constant
         */
        String SPLIT_WORD = "splitWord";

        /**
         * split kv Constant
         */
        String SPLIT_KV = "splitKV";
    }

    /**
     * interface about regular parse strategy Constant
     */
    interface RegParseStrategy {

        /**
         * reg model Constant
         */
        String REG_MODEL = "REGModel";
    }
}
