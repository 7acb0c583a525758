/*
 * Gives out Redis access in two ways: getJedisInstance delegates to a lazily created IJedisFactory
 * proxy shared by the whole JVM, while the deprecated methods build a JedisCluster directly. The
 * direct path resolves a cluster name, sets JVM-wide properties, reads that name's JSON host list
 * from the files distributed with the Spark job, and connects. Callers own any cluster they get
 * back and release it through closeJedisCluster.
 */
package com.huawei.cloudsop.odaehelper.redis;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.spark.SparkFiles;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

public class JedisFactory {

    /**
     * Cached proxy shared by every caller in the JVM; it stays null until the first
     * getJedisInstance call.
     */
    private static IJedisFactory jedisFactoryProxyGlobal;

    public static IJedisOper getJedisInstance(String jedisName) {
        IJedisFactory jedisFactoryProxy = getJedisFactoryProxy();
        return jedisFactoryProxy.getJedisInstance(jedisName);
    }

    private static IJedisFactory getJedisFactoryProxy(){

        // The first call builds the proxy from the implementation class name, and later calls
        // return the cached instance.
        if(jedisFactoryProxyGlobal==null){
            jedisFactoryProxyGlobal = (IJedisFactory) ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.redis.JedisFactoryImpl");
        }
        return jedisFactoryProxyGlobal;
    }

    interface IJedisFactory {
         IJedisOper getJedisInstance(String jedisName);
    }

    @Deprecated
    public static JedisCluster createCluster() {
        return createDefaultCluster();
    }

    /**
     * 从环境变量或系统属性jedis_default_clusterName读取集群名并创建集群
     *
     * @return JedisCluster
     */
    private static JedisCluster createDefaultCluster() {
        // The environment variable wins; the system property of the same name is read only when
        // the variable is missing or blank, and if both are blank the method throws.
        String jedisName = System.getenv("jedis_default_clusterName");
        if (StringUtils.isBlank(jedisName)) {
            jedisName = System.getProperty("jedis_default_clusterName");
            if (StringUtils.isBlank(jedisName)) {
                throw new IllegalStateException("FI redis cluster Name=" + jedisName + " is invalid");
            }
        }
        return createJedisCluster(jedisName);
    }

    @Deprecated
    public static JedisCluster createCluster(String jedisName) {
        return createJedisCluster(jedisName);
    }

    private static JedisCluster createJedisCluster(String jedisName) {
        if (StringUtils.isBlank(jedisName)) {
            throw new IllegalArgumentException("illegal jedis name");
        }
        // These properties are set for the whole JVM on every call, before the hosts are read, and
        // they stay set after this method returns.
        System.setProperty("redis.authentication.jaas", "true");
        System.setProperty("SERVER_REALM", "hadoop.com");
        Set<HostAndPort> hosts = getHosts(jedisName);
        return createCluster(hosts);
    }

    @Deprecated
    public static JedisCluster createCluster(Set<HostAndPort> hosts) {
        if (null == hosts) {
            throw new IllegalArgumentException("illegal: hosts = null");
        }
        // The second argument is the Jedis timeout in milliseconds; an empty host set passes the
        // null check above unchanged.
        return new JedisCluster(hosts, 5000);
    }

    @Deprecated
    public static Set<HostAndPort> getHosts(String jedisName) {
        String jedisConf;
        Set<HostAndPort> hosts = new HashSet<>();
        // SparkFiles.get gives the local path of a file distributed to the job, so a name of
        // cluster1 reads cluster1.json, which must be a JSON array of objects with ip and port
        // keys.
        String confPath = SparkFiles.get(jedisName + ".json");
        File jedisFile = new File(confPath);
        try {
            jedisConf = FileUtils.readFileToString(jedisFile);
            ObjectMapper mapper = new ObjectMapper();
            List<JsonNode> hostNodes = mapper.readValue(jedisConf,
                    new TypeReference<List<JsonNode>>() {
                    });
            if (hostNodes != null) {
                for (JsonNode host : hostNodes) {
                    if (host != null) {
                        // A missing ip or port key makes get return null, so the next call throws
                        // and the catch rethrows it; null array entries are skipped.
                        String hostIp = host.get("ip").asText();
                        int hostPort = host.get("port").asInt();
                        hosts.add(new HostAndPort(hostIp, hostPort));
                    }
                }
            }
            return hosts;
        } catch (Exception e) {
            // Every failure, from a missing file to malformed JSON, comes out as an unchecked
            // IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }

    @Deprecated
    public static void closeJedisCluster(JedisCluster client) {
        // Delegates to JedisCluster.close, so the client passed in must not be null.
        client.close();

    }
}
