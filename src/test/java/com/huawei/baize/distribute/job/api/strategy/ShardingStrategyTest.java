/*
 * Tests the default sharding strategy, the strategy factory and the parsing of item parameters.
 * The examples show that the default strategy gives item i to instance i mod instance count. The
 * factory returns that strategy for a blank name or its own class name, and it throws for a class
 * that cannot be found. Item parameters are parsed from comma-separated "item=value" pairs.
 */
package com.huawei.baize.distribute.job.api.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.baize.base.exception.BaizeRuntimeException;
import com.huawei.baize.distribute.job.api.strategy.impl.SimpleRoundRobinShardingStrategy;
import com.huawei.baize.distribute.job.core.job.sharding.ShardingItemParameters;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Sharding strategies and item parameters.
 */
class ShardingStrategyTest {
    private static final JobInstance FIRST = new JobInstance("127.0.0.1@-@1");

    private static final JobInstance SECOND = new JobInstance("127.0.0.1@-@2");

    private static final JobInstance THIRD = new JobInstance("127.0.0.1@-@3");

    @Test
    void roundRobinDealsItemsInTurn() {
        // A null class name yields the default strategy, the same one that the empty name gives
        // below.
        ShardingStrategy strategy = JobShardingStrategyFactory.createStrategy(null);

        // Five items over two instances: 0, 2 and 4 go to FIRST and 1 and 3 go to SECOND, so the
        // first instance gets the extra item.
        assertEquals(Map.of(FIRST, List.of(0, 2, 4), SECOND, List.of(1, 3)),
            strategy.doSharding(List.of(FIRST, SECOND), "job", 5));
        // With more instances than items, the spare instance still gets a key, mapped to an empty
        // list rather than left out.
        assertEquals(Map.of(FIRST, List.of(0), SECOND, List.of(1), THIRD, List.of()),
            strategy.doSharding(List.of(FIRST, SECOND, THIRD), "job", 2));
        // With no instances there is nothing to key on, so the result is an empty map and no
        // exception is thrown.
        assertTrue(strategy.doSharding(List.of(), "job", 3).isEmpty());
    }

    @Test
    void factoryFallsBackToRoundRobinAndRejectsUnknownClasses() {
        assertInstanceOf(SimpleRoundRobinShardingStrategy.class, JobShardingStrategyFactory.createStrategy(""));
        assertInstanceOf(SimpleRoundRobinShardingStrategy.class,
            JobShardingStrategyFactory.createStrategy(SimpleRoundRobinShardingStrategy.class.getName()));
        assertThrows(BaizeRuntimeException.class, () -> JobShardingStrategyFactory.createStrategy("no.such.Strategy"));
    }

    @Test
    void itemParametersParseItemEqualsValueList() {
        // The space after the comma is tolerated, and the keys become Integers.
        assertEquals(Map.of(0, "a", 1, "b"), new ShardingItemParameters("0=a, 1=b").getMap());
        assertTrue(new ShardingItemParameters(null).getMap().isEmpty());
        assertTrue(new ShardingItemParameters("").getMap().isEmpty());
        // An item key that is not a number is rejected at construction, not on a later getMap
        // call.
        assertThrows(IllegalArgumentException.class, () -> new ShardingItemParameters("x=a"));
    }
}
