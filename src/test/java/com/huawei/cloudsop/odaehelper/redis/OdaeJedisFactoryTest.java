/*
 * Runs real Redis commands through JedisFactory against a cluster found by name in a JSON hosts
 * file. The folder that holds the file comes from the odae.redis.conf.dir system property. That
 * property is pointed at the test resources before all tests and put back afterwards. A second
 * test checks that ProxyObjectUtil reports an unknown implementation class as an
 * IllegalStateException that wraps a ServerException.
 */
package com.huawei.cloudsop.odaehelper.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.cloudsop.odaehelper.ProxyObjectUtil;
import com.huawei.cloudsop.odaehelper.api.exception.ServerException;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Redis by cluster name on the local one-node cluster (127.0.0.1:6379).
 */
class OdaeJedisFactoryTest {
    private static final String CONF_DIR = "odae.redis.conf.dir";

    private static String oldConfDir;

    @BeforeAll
    static void pointAtHostsFolder() throws Exception {
        oldConfDir = System.getProperty(CONF_DIR);
        // The resource is resolved to a File only so getParent yields its folder; the cluster name
        // passed to getJedisInstance is this file's base name.
        File hosts = new File(OdaeJedisFactoryTest.class.getResource("/odaehelper/redis/odae_test_redis.json").toURI());
        System.setProperty(CONF_DIR, hosts.getParent());
    }

    @AfterAll
    static void restore() {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (oldConfDir == null) {
            System.clearProperty(CONF_DIR);
        } else {
            System.setProperty(CONF_DIR, oldConfDir);
        }
    }

    @Test
    void commandsRunOnTheNamedCluster() {
        // try-with-resources closes the instance even when an assertion fails mid-way.
        try (IJedisOper jedis = JedisFactory.getJedisInstance("odae_test_redis")) {
            assertEquals("OK", jedis.set("odae:k", "v1"));
            assertEquals("v1", jedis.get("odae:k"));
            // expire answers 1 because the key exists at that moment; on a missing key the
            // expected count would not hold.
            assertEquals(1L, jedis.expire("odae:k", 60));
            assertEquals(1L, jedis.del("odae:k"));
            assertNull(jedis.get("odae:k"));

            assertEquals(1L, jedis.hset("odae:h", "f", "hv"));
            assertEquals("hv", jedis.hget("odae:h", "f"));
            assertEquals(1L, jedis.del("odae:h"));

            // Members are added out of score order; zrange over 0..-1 covers the whole set,
            // ordered by score 1, 2, 3.
            jedis.zadd("odae:z", 3, "c");
            jedis.zadd("odae:z", 1, "a");
            jedis.zadd("odae:z", 2, "b");
            assertEquals(new LinkedHashSet<>(Arrays.asList("a", "b", "c")), jedis.zrange("odae:z", 0, -1));
            // Scores 2 to 3 inclusive, with offset 0 and count 10, select b and c.
            assertEquals(new LinkedHashSet<>(Arrays.asList("b", "c")), jedis.zrangeByScore("odae:z", 2, 3, 0, 10));
            assertEquals(1L, jedis.zrem("odae:z", "a"));
            assertEquals(1L, jedis.del("odae:z"));
        }
    }

    @Test
    void missingImplementationIsReportedUnchecked() {
        // The class name points at nothing, so lookup fails; the cause and a message naming the
        // class are both checked.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> ProxyObjectUtil.getProxyObject("com.huawei.cloudsop.odaehelper.NoSuchImpl"));
        assertTrue(e.getCause() instanceof ServerException);
        assertTrue(e.getMessage().contains("NoSuchImpl"));
    }
}
