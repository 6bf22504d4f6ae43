/*
 * Routes payment statements to physical tables by the first of order_id, pay_id, user_id and
 * refund_id that has values. Those values go to ShardingAlgorithmHelper, and null is returned when
 * none of the four has a value.
 */
package com.sydetix.cloud.common.sharding.proxy.payment;

import com.sydetix.cloud.common.sharding.proxy.ShardingAlgorithmHelper;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shardingsphere.sharding.api.sharding.complex.ComplexKeysShardingAlgorithm;
import org.apache.shardingsphere.sharding.api.sharding.complex.ComplexKeysShardingValue;

public class CustomTableComplexKeysShardingAlgorithm implements ComplexKeysShardingAlgorithm<Long> {
    @Override
    public Collection<String> doSharding(Collection<String> tableNames, ComplexKeysShardingValue<Long> shardingValue) {
        // 优先直接使用自己的分片键来分表
        Collection<Long> orderIdList = shardingValue.getColumnNameAndShardingValuesMap().get("order_id");
        // All four lookups run up front, but only the first non-empty one in the checks below is
        // used.
        Collection<Long> payIds = shardingValue.getColumnNameAndShardingValuesMap().get("pay_id");
        Collection<Long> userIds = shardingValue.getColumnNameAndShardingValuesMap().get("user_id");
        Collection<Long> refundIds = shardingValue.getColumnNameAndShardingValuesMap().get("refund_id");
        // order_id takes precedence: with order_id 7 and pay_id 88 both present, only tables
        // ending in _7 are matched.
        if (CollectionUtils.isNotEmpty(orderIdList)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderIdList);
        }
        if (CollectionUtils.isNotEmpty(payIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, payIds);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, userIds);
        }
        if (CollectionUtils.isNotEmpty(refundIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, refundIds);
        }
        // Null here means no checked column carried a value; a missing map entry counts as empty.
        return null;
    }
}
