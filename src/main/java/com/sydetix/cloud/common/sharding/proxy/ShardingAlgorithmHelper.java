/*
 * Maps shard key values to physical table names. Each value's last three decimal digits, taken
 * modulo TABLE_SIZE, give an underscore suffix, and every given table name ending with that suffix
 * is collected into a set.
 */
package com.sydetix.cloud.common.sharding.proxy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ShardingAlgorithmHelper {
    protected static int TABLE_SIZE = 50;

    public static String getTableSuffix(int valueSuffix) {
        return "_" + valueSuffix % TABLE_SIZE;
    }

    public static Set<String> getTableNames(Collection<String> tableNames, Collection<?> columnValues) {
        Set<String> set = new HashSet<>(10);
        for (Object columnValueObj : columnValues) {
            String columnValue = String.valueOf(columnValueObj);
            // 取分片值的后三位，对表数量取模得到表后缀
            String valueSuffix = columnValue.length() < 3 ? columnValue : columnValue.substring(columnValue.length() - 3);
            String tableSuffix = getTableSuffix(Integer.parseInt(valueSuffix));
            for (String tableName : tableNames) {
                if (tableName.endsWith(tableSuffix)) {
                    set.add(tableName);
                }
            }
        }
        return set;
    }
}
