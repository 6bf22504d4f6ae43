/*
 * Tests the order complex-keys algorithm by passing it maps of column values over the tables
 * t_order_0 onward and checking which single table it picks. The expectations show that keys are
 * tried in a fixed priority with order_id before user_id. An empty or absent key is skipped, and a
 * map with no recognised key yields null rather than a set.
 */
package com.sydetix.cloud.common.sharding.proxy.order;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.sharding.api.sharding.complex.ComplexKeysShardingValue;
import org.junit.jupiter.api.Test;

import static com.sydetix.cloud.common.sharding.proxy.ShardingAlgorithmHelperTest.tables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CustomTableComplexKeysShardingAlgorithmTest {
    private final CustomTableComplexKeysShardingAlgorithm algorithm = new CustomTableComplexKeysShardingAlgorithm();

    private final List<String> tableNames = tables("t_order");

    private Collection<String> doSharding(Map<String, Collection<Long>> values) {
        // The sharding value is built from the logic table name, the exact values for each column
        // and an empty map of range values.
        return algorithm.doSharding(tableNames, new ComplexKeysShardingValue<>("t_order", values, Collections.emptyMap()));
    }

    @Test
    void earlierKeyDecides() {
        Map<String, Collection<Long>> values = new HashMap<>();
        values.put("user_id", Collections.singletonList(5149L));
        values.put("order_id", Collections.singletonList(1000123L));
        // 1000123 gives 23 and 5149 gives 49, so the result shows that order_id decided; HashMap
        // order plays no part.
        assertEquals(Collections.singleton("t_order_23"), doSharding(values));
    }

    @Test
    void emptyOrAbsentKeyIsPassedOver() {
        Map<String, Collection<Long>> values = new HashMap<>();
        values.put("order_id", Collections.emptyList());
        values.put("user_id", Collections.singletonList(5149L));
        assertEquals(Collections.singleton("t_order_49"), doSharding(values));
        // allot_order_item_id is also a recognised key, and its value 150 maps to t_order_0.
        assertEquals(Collections.singleton("t_order_0"), doSharding(Collections.singletonMap("allot_order_item_id", Collections.singletonList(150L))));
    }

    @Test
    void noKnownKeyGivesNull() {
        // status is not a sharding key, so the algorithm returns null, not an empty collection.
        assertNull(doSharding(Collections.singletonMap("status", Collections.singletonList(1L))));
    }
}
