/*
 * Tests the payment complex-keys algorithm over t_pay_0 onward. Each key carries a different small
 * value equal to the suffix it would give, so the chosen table shows which key decided: order_id
 * first, then pay_id, user_id and refund_id.
 */
package com.sydetix.cloud.common.sharding.proxy.payment;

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

    private final List<String> tableNames = tables("t_pay");

    private Collection<String> doSharding(Map<String, Collection<Long>> values) {
        return algorithm.doSharding(tableNames, new ComplexKeysShardingValue<>("t_pay", values, Collections.emptyMap()));
    }

    @Test
    void keysDecideInOrderAndEmptyOnesArePassedOver() {
        // The same map is changed between assertions, so each expectation depends on the edits
        // made before it.
        Map<String, Collection<Long>> values = new HashMap<>();
        values.put("refund_id", Collections.singletonList(4L));
        values.put("user_id", Collections.singletonList(3L));
        values.put("pay_id", Collections.singletonList(2L));
        values.put("order_id", Collections.singletonList(1L));
        assertEquals(Collections.singleton("t_pay_1"), doSharding(values));
        values.put("order_id", Collections.emptyList());
        // An empty list counts as no value, so pay_id with value 2 decides.
        assertEquals(Collections.singleton("t_pay_2"), doSharding(values));
        values.remove("pay_id");
        // With order_id empty and pay_id gone, user_id (3) decides; removing user_id next leaves
        // refund_id (4).
        assertEquals(Collections.singleton("t_pay_3"), doSharding(values));
        values.remove("user_id");
        assertEquals(Collections.singleton("t_pay_4"), doSharding(values));
    }

    @Test
    void noKnownKeyGivesNull() {
        // amount is not a sharding key, so the algorithm returns null instead of an empty
        // collection.
        assertNull(doSharding(Collections.singletonMap("amount", Collections.singletonList(1L))));
    }
}
