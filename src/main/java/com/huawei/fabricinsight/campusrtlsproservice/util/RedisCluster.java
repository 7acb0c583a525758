/*
 * Holds one shared Redis connection. It is created lazily from JedisFactory and reused until
 * deleteJedisOper closes and clears it.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import com.huawei.cloudsop.odaehelper.redis.IJedisOper;
import com.huawei.cloudsop.odaehelper.redis.JedisFactory;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

/**
 * redis集群单例
 *
 */
public final class RedisCluster {
    private static final RedisCluster INSTANCE = new RedisCluster();

    private static final ICLog LOGGER = ICLogFactory.getLog(RedisCluster.class);

    private IJedisOper jedisOper;

    private RedisCluster() {

    }

    public static RedisCluster getInstance() {
        return INSTANCE;
    }

    /**
     * redis连接
     */
    public IJedisOper getJedis(final String redisName) {
        // The cached connection is returned whatever redisName is passed; on failure the field
        // stays null and null is returned.
        if (null != jedisOper) {
            return jedisOper;
        }
        try {
            jedisOper = JedisFactory.getJedisInstance(redisName);
        } catch (Exception e) {
            LOGGER.error("getJedis error");
        }
        return jedisOper;
    }


    /**
     * 初始化时获取redis instance，失败时等待一分钟后重试
     */
    public IJedisOper getJedisInInit(final String redisName) {
        if (null != jedisOper) {
            return jedisOper;
        }
        // Retries by recursion every 60 seconds until a connection is obtained, blocking the
        // calling thread; an interrupt is only logged and the retry goes on.
        try {
            jedisOper = JedisFactory.getJedisInstance(redisName);
        } catch (Exception e) {
            LOGGER.error("getJedis error");
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException interruptedException) {
                LOGGER.error("getJedis: Interrupt error");
            }
            jedisOper = getJedisInInit(redisName);
        }
        return jedisOper;
    }

    /**
     * 删除redis连接
     */
    public void deleteJedisOper() {
        // Clearing the field makes the next getJedis call create a new connection.
        if (null != jedisOper) {
            jedisOper.close();
        }
        jedisOper = null;
    }
}
