// Stand-in for the platform's JedisFactoryImpl: a JedisCluster on the hosts listed in <name>.json (SparkFiles inside Spark, else the folder in -Dodae.redis.conf.dir or $ODAE_REDIS_CONF_DIR).
package com.huawei.cloudsop.odaehelper.redis;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.SparkEnv;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisFactoryImpl implements JedisFactory.IJedisFactory {
    /**
     * System property naming the folder that holds the hosts files outside Spark.
     */
    public static final String CONF_DIR_PROPERTY = "odae.redis.conf.dir";

    /**
     * Environment variable read when the system property is not set.
     */
    public static final String CONF_DIR_ENV = "ODAE_REDIS_CONF_DIR";

    public JedisFactoryImpl() {
    }

    @Override
    public IJedisOper getJedisInstance(String jedisName) {
        if (StringUtils.isBlank(jedisName)) {
            throw new IllegalArgumentException("illegal jedis name");
        }
        Set<HostAndPort> hosts = SparkEnv.get() != null ? JedisFactory.getHosts(jedisName) : readHosts(jedisName);
        return new JedisOper(JedisFactory.createCluster(hosts));
    }

    private static Set<HostAndPort> readHosts(String jedisName) {
        String confDir = System.getProperty(CONF_DIR_PROPERTY);
        if (StringUtils.isBlank(confDir)) {
            confDir = System.getenv(CONF_DIR_ENV);
        }
        if (StringUtils.isBlank(confDir)) {
            throw new IllegalStateException("Neither -D" + CONF_DIR_PROPERTY + " nor " + CONF_DIR_ENV + " is set");
        }
        Set<HostAndPort> hosts = new HashSet<>();
        try {
            for (JsonNode host : new ObjectMapper().readTree(new File(confDir, jedisName + ".json"))) {
                hosts.add(new HostAndPort(host.get("ip").asText(), host.get("port").asInt()));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException(e);
        }
        return hosts;
    }

    /**
     * IJedisOper over one JedisCluster; close closes the cluster.
     */
    private static final class JedisOper implements IJedisOper {
        private final JedisCluster cluster;

        private JedisOper(JedisCluster cluster) {
            this.cluster = cluster;
        }

        @Override
        public String set(String key, String value) {
            return cluster.set(key, value);
        }

        @Override
        public String get(String key) {
            return cluster.get(key);
        }

        @Override
        public List<String> hmget(String key, String[] keys) {
            return cluster.hmget(key, keys);
        }

        @Override
        public String hmset(String key, Map<String, String> hash) {
            return cluster.hmset(key, hash);
        }

        @Override
        public Set<String> hkeys(String key) {
            return cluster.hkeys(key);
        }

        @Override
        public List<String> hvals(String key) {
            return cluster.hvals(key);
        }

        @Override
        public Long hdel(String key, String[] fields) {
            return cluster.hdel(key, fields);
        }

        @Override
        public Map<String, String> hgetAll(String key) {
            return cluster.hgetAll(key);
        }

        @Override
        public Long hset(String key, String filed, String value) {
            return cluster.hset(key, filed, value);
        }

        @Override
        public Long expire(String key, int seconds) {
            return cluster.expire(key, seconds);
        }

        @Override
        public Long del(String key) {
            return cluster.del(key);
        }

        @Override
        public String hget(String key, String field) {
            return cluster.hget(key, field);
        }

        @Override
        public Set<String> smembers(String key) {
            return cluster.smembers(key);
        }

        @Override
        public Long scard(String key) {
            return cluster.scard(key);
        }

        @Override
        public Long srem(String key, String[] members) {
            return cluster.srem(key, members);
        }

        @Override
        public Long sadd(String key, String[] members) {
            return cluster.sadd(key, members);
        }

        @Override
        public Long setnx(String key, String member) {
            return cluster.setnx(key, member);
        }

        @Override
        public String getSet(String key, String val) {
            return cluster.getSet(key, val);
        }

        @Override
        public Boolean sismember(String key, String val) {
            return cluster.sismember(key, val);
        }

        @Override
        public Long zadd(String key, double score, String val) {
            return cluster.zadd(key, score, val);
        }

        @Override
        public Long zrem(String key, String... val) {
            return cluster.zrem(key, val);
        }

        @Override
        public Set<String> zrange(String key, long start, long end) {
            return new LinkedHashSet<>(cluster.zrange(key, start, end));
        }

        @Override
        public Set<String> zrangeByScore(String r, double min, double max, int offset, int count) {
            return new LinkedHashSet<>(cluster.zrangeByScore(r, min, max, offset, count));
        }

        @Override
        public void close() {
            cluster.close();
        }
    }
}
