/*
 * Checks two registry building blocks: how Paths and Path normalize, resolve and compare paths,
 * and whether a SimpleInstance survives a JSON round trip through SerializeUtils. The path test
 * asserts each rule on literal strings. The JSON test serializes an instance, reads it back from
 * UTF-8 bytes, and expects malformed text to raise BaizeServiceCenterException.
 */
package com.huawei.baize.servicecenter.base.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.servicecenter.base.exception.BaizeServiceCenterException;
import com.huawei.baize.servicecenter.base.utils.SerializeUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Registry paths and Instance JSON.
 */
class ServiceCenterPathsTest {
    @Test
    void pathsNormalizeResolveAndCompareByElement() {
        // The dot element is dropped and "jobs/.." cancels out, so the second argument reduces to
        // "jobs" under "/baize".
        Path jobs = Paths.get("/baize", "./jobs/../jobs");
        assertEquals("/baize/jobs", jobs.toNormalizedString());
        assertEquals("/baize/jobs/demo/config", jobs.resolve("demo/config").toNormalizedString());
        // Resolving an absolute path appends its elements instead of replacing the base, and
        // resolving "/" adds nothing.
        assertEquals("/baize/jobs/demo/config", jobs.resolve(Paths.get("/demo/config")).toNormalizedString());
        assertEquals("/baize/jobs", jobs.resolve(Paths.get("/")).toNormalizedString());
        assertEquals("/baize", jobs.getParent().toNormalizedString());
        assertTrue(Paths.get("/").isRoot());
        assertNull(Paths.get("/").getParent());
        assertTrue(Paths.get("/a/b").startsWith("/a"));
        // Paths are compared by whole element, so "/ab" does not start with "/a" even though the
        // strings share a prefix.
        assertFalse(Paths.get("/ab").startsWith("/a"));
        assertTrue(Paths.get("/a").isParent("/a/b"));
        // Only absolute paths are accepted, so a relative first argument throws.
        assertThrows(IllegalArgumentException.class, () -> Paths.get("relative/path"));
    }

    @Test
    void instanceSurvivesJsonRoundTrip() throws BaizeServiceCenterException {
        SimpleInstance instance = new SimpleInstance("node-1");
        instance.setMetadata(Map.of("port", "8080"));

        String json = SerializeUtils.serialize(instance);
        SimpleInstance back = SerializeUtils.deserialize(json.getBytes(StandardCharsets.UTF_8), SimpleInstance.class);

        assertEquals("node-1", back.getName());
        assertEquals(Map.of("port", "8080"), back.getMetadata());
        assertThrows(BaizeServiceCenterException.class, () -> SerializeUtils.deserialize("{not json", SimpleInstance.class));
    }
}
