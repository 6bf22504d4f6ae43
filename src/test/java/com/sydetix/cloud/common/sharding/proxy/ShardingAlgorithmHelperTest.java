/*
 * Checks how ShardingAlgorithmHelper.getTableNames turns numeric sharding values into physical
 * table names, and provides tables(), which both algorithm tests import to build the same list of
 * candidate tables.
 */
package com.sydetix.cloud.common.sharding.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ShardingAlgorithmHelperTest {
    /**
     * Builds logicTable_0 through logicTable_(TABLE_SIZE - 1) in order; this is the candidate list
     * given to the helper and to the algorithm tests.
     */
    public static List<String> tables(String logicTable) {
        List<String> tableNames = new ArrayList<>();
        for (int i = 0; i < ShardingAlgorithmHelper.TABLE_SIZE; i++) {
            tableNames.add(logicTable + "_" + i);
        }
        return tableNames;
    }

    @Test
    void suffixIsLastThreeDigitsModTableSize() {
        List<String> tableNames = tables("t_order");
        assertEquals(Collections.singleton("t_order_7"), ShardingAlgorithmHelper.getTableNames(tableNames, Collections.singletonList(7L)));
        // These three expectations together hold only when TABLE_SIZE is 50: 7 stays 7, the number
        // ending in 149 gives 149 % 50 = 49, and 150 % 50 = 0.
        assertEquals(Collections.singleton("t_order_49"), ShardingAlgorithmHelper.getTableNames(tableNames, Collections.singletonList(1234567890123456149L)));
        assertEquals(Collections.singleton("t_order_0"), ShardingAlgorithmHelper.getTableNames(tableNames, Collections.singletonList(150L)));
    }

    @Test
    void severalValuesGiveUnionAndSuffixMatchesWholeNumber() {
        List<String> tableNames = tables("t_order");
        // 2001 ends in 001, so it lands on t_order_1 like 1 does, and the set keeps that table
        // once; an exact set match also shows that 42 picks only t_order_42, not a table such as
        // t_order_4.
        Collection<String> result = ShardingAlgorithmHelper.getTableNames(tableNames, Arrays.asList(1L, 2001L, 42L));
        assertEquals(new HashSet<>(Arrays.asList("t_order_1", "t_order_42")), result);
    }
}
