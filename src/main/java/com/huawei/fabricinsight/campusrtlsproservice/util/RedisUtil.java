/*
 * Wraps single Redis commands on the campus_issues_redis instance obtained from RedisCluster. Each
 * command fetches the cached connection and, when none exists, calls reConnect to drop it and
 * fetch it once more before issuing the command.
 */
package com.huawei.fabricinsight.campusrtlsproservice.util;

import com.huawei.cloudsop.odaehelper.redis.IJedisOper;
import com.huawei.fabricinsight.commonsdk.logger.ICLog;
import com.huawei.fabricinsight.commonsdk.logger.ICLogFactory;

public final class RedisUtil {
    private static final String REDIS_NAME = "campus_issues_redis";

    private static final ICLog LOGGER = ICLogFactory.getLog(RedisUtil.class);

    private RedisUtil() {
    }

    /**
     * 从redis获取信息
     */
    public static synchronized String get(final String key) {
        // All methods synchronize on the RedisUtil class, so commands and reconnects made through
        // this class never interleave.
        IJedisOper jedisOp = RedisCluster.getInstance().getJedis(REDIS_NAME);
        if (jedisOp == null) {
            jedisOp = reConnect();
        }
        return jedisOp.get(key);
    }

    /**
     * 初始化时从redis获取信息
     */
    public static synchronized String getInInit(final String key) {
        String ret = null;
        IJedisOper jedisOp = RedisCluster.getInstance().getJedisInInit(REDIS_NAME);
        try {
            // Unlike get, a failing command here triggers one reconnect and retry, and a second
            // failure propagates to the caller.
            ret = jedisOp.get(key);
        } catch (Exception e) {
            jedisOp = reConnect();
            ret = jedisOp.get(key);
        }
        return ret;
    }

    /**
     * 删除redis的key
     *
     * @param key
     * @return 删除的数量
     */
    public static synchronized long del(final String key) {
        IJedisOper jedisOp = RedisCluster.getInstance().getJedis(REDIS_NAME);
        if (jedisOp == null) {
            jedisOp = reConnect();
        }
        return jedisOp.del(key);
    }

    /**
     * 在redis中存储key-value
     */
    public static synchronized String set(final String key, final String val) {
        IJedisOper jedisOp = RedisCluster.getInstance().getJedis(REDIS_NAME);
        if (jedisOp == null) {
            jedisOp = reConnect();
        }
        return jedisOp.set(key, val);
    }


    public static synchronized String hget(final String key, final String mapKey) {
        IJedisOper jedisOp = RedisCluster.getInstance().getJedis(REDIS_NAME);
        if (jedisOp == null) {
            jedisOp = reConnect();
        }
        return jedisOp.hget(key, mapKey);
    }

    private static synchronized IJedisOper reConnect() {
        LOGGER.error("redis reconnect.");
        // Closing first forces getJedis past its cache; the class lock is reentrant, so calling
        // this from the synchronized commands does not block.
        RedisCluster.getInstance().deleteJedisOper();
        return RedisCluster.getInstance().getJedis(REDIS_NAME);
    }
}
