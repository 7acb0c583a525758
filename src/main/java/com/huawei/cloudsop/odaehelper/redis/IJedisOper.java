/*
 * Declares the Redis operations callers get from JedisFactory.getJedisInstance: string, hash, set
 * and sorted-set calls, each addressed by a String key, with the same argument and return types as
 * the matching Jedis calls. The interface extends Closeable, so a handle can be released after
 * use.
 */
package com.huawei.cloudsop.odaehelper.redis;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IJedisOper extends Closeable {
    String set(String key, String value);

    String get(String key);

    List<String> hmget(String key, String[] keys);

    String hmset(String key, Map<String, String> hash);

    Set<String> hkeys(String key);

    List<String> hvals(String key);

    Long hdel(String key, String[] fields);

    Map<String, String> hgetAll(String key);

    Long hset(String key, String field, String value);

    Long expire(String key, int seconds);

    Long del(String key);

    String hget(String key, String field);

    Set<String> smembers(String key);

    Long scard(String key);

    Long srem(String key, String[] members);

    Long sadd(String key, String[] members);

    Long setnx(String key, String member);

    String getSet(String key, String val);

    Boolean sismember(String key, String val);

    Long zadd(String key, double score, String val);

    Long zrem(final String key, final String... val);

    Set<String> zrange(final String key, final long start, final long end);

    Set<String> zrangeByScore(final String key, final double min,final double max, final int offset, final int count);

    /**
     * Redeclared without throws IOException, so callers can close the handle, including in
     * try-with-resources, without handling a checked exception.
     */
    @Override
    void close();
}
