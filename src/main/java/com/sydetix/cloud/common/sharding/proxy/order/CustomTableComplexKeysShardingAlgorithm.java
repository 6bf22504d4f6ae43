/*
 * Picks the physical tables for a statement by walking a fixed list of column names, from order_id
 * to allot_order_item_id, and taking the first one whose values in the sharding-value map are
 * non-empty. Only those values go to ShardingAlgorithmHelper.getTableNames, which keeps the tables
 * whose name ends in the derived suffix. Any other keyed columns in the same condition are
 * ignored, and null comes back when no listed column has a value.
 */
package com.sydetix.cloud.common.sharding.proxy.order;

import com.sydetix.cloud.common.sharding.proxy.ShardingAlgorithmHelper;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shardingsphere.sharding.api.sharding.complex.ComplexKeysShardingAlgorithm;
import org.apache.shardingsphere.sharding.api.sharding.complex.ComplexKeysShardingValue;

/**
 * ShardingSphere calls doSharding with the candidate table names and, for each sharding column
 * present in the SQL condition, the Long values found for it.
 */
public class CustomTableComplexKeysShardingAlgorithm implements ComplexKeysShardingAlgorithm<Long> {
    /**
     * List order is the priority. With order_id 1001 and user_id 2050 both given, order_id wins:
     * its digits 001 give 1 % 50 = 1, so tables ending in _1 are chosen, and user_id's suffix _0
     * is never computed. Moving a block changes routing for such statements.
     */
    @Override
    public Collection<String> doSharding(Collection<String> tableNames, ComplexKeysShardingValue<Long> shardingValue) {
        // 优先直接使用自己的分片键来分表
        Collection<Long> orderIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_id");
        // isNotEmpty is false both when the map has no entry for the column and when the entry is
        // an empty collection, so either case falls through to the next column.
        if (CollectionUtils.isNotEmpty(orderIds)) {
            // Several values, as from an IN list, give the union of their tables. A value whose
            // suffix matches no table name adds nothing, so the result can be empty.
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderIds);
        }
        // Each later column is tried only when every column above it had no value.
        Collection<Long> orderItemIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_item_id");
        if (CollectionUtils.isNotEmpty(orderItemIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderItemIds);
        }
        Collection<Long> orderInvoiceIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_invoice_id");
        if (CollectionUtils.isNotEmpty(orderInvoiceIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderInvoiceIds);
        }
        Collection<Long> giveawayOrderItemIds = shardingValue.getColumnNameAndShardingValuesMap().get("giveaway_order_item_id");
        if (CollectionUtils.isNotEmpty(giveawayOrderItemIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, giveawayOrderItemIds);
        }
        Collection<Long> settlementIds = shardingValue.getColumnNameAndShardingValuesMap().get("settlement_id");
        if (CollectionUtils.isNotEmpty(settlementIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, settlementIds);
        }
        // user_id ranks below the order, item, invoice, giveaway and settlement ids, so a
        // condition on both settlement_id and user_id routes by settlement_id.
        Collection<Long> userIds = shardingValue.getColumnNameAndShardingValuesMap().get("user_id");
        if (CollectionUtils.isNotEmpty(userIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, userIds);
        }
        Collection<Long> refundIds = shardingValue.getColumnNameAndShardingValuesMap().get("refund_id");
        if (CollectionUtils.isNotEmpty(refundIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, refundIds);
        }
        Collection<Long> orderAddrIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_addr_id");
        if (CollectionUtils.isNotEmpty(orderAddrIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderAddrIds);
        }
        Collection<Long> orderPreSaleInfoIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_pre_sale_info_id");
        if (CollectionUtils.isNotEmpty(orderPreSaleInfoIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderPreSaleInfoIds);
        }
        Collection<Long> purchaseOrderIds = shardingValue.getColumnNameAndShardingValuesMap().get("purchase_order_id");
        if (CollectionUtils.isNotEmpty(purchaseOrderIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, purchaseOrderIds);
        }
        Collection<Long> purchaseItemIds = shardingValue.getColumnNameAndShardingValuesMap().get("purchase_item_id");
        if (CollectionUtils.isNotEmpty(purchaseItemIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, purchaseItemIds);
        }
        Collection<Long> purchaseOrderAddrIds = shardingValue.getColumnNameAndShardingValuesMap().get("purchase_order_addr_id");
        if (CollectionUtils.isNotEmpty(purchaseOrderAddrIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, purchaseOrderAddrIds);
        }
        Collection<Long> orderSelfStationIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_self_station_id");
        if (CollectionUtils.isNotEmpty(orderSelfStationIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderSelfStationIds);
        }
        Collection<Long> orderVirtualInfoIds = shardingValue.getColumnNameAndShardingValuesMap().get("order_virtual_info_id");
        if (CollectionUtils.isNotEmpty(orderVirtualInfoIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, orderVirtualInfoIds);
        }
        Collection<Long> deliveryOrderIds = shardingValue.getColumnNameAndShardingValuesMap().get("delivery_order_id");
        if (CollectionUtils.isNotEmpty(deliveryOrderIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, deliveryOrderIds);
        }
        Collection<Long> deliveryOrderItemIds = shardingValue.getColumnNameAndShardingValuesMap().get("delivery_order_item_id");
        if (CollectionUtils.isNotEmpty(deliveryOrderItemIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, deliveryOrderItemIds);
        }
        // shop_id is routed with the same last-three-digits rule as the id columns.
        Collection<Long> shopIds = shardingValue.getColumnNameAndShardingValuesMap().get("shop_id");
        if (CollectionUtils.isNotEmpty(shopIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, shopIds);
        }
        Collection<Long> allotOrderIds = shardingValue.getColumnNameAndShardingValuesMap().get("allot_order_id");
        if (CollectionUtils.isNotEmpty(allotOrderIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, allotOrderIds);
        }

        // allot_order_item_id is the lowest-priority column checked.
        Collection<Long> allotOrderItemIds = shardingValue.getColumnNameAndShardingValuesMap().get("allot_order_item_id");
        if (CollectionUtils.isNotEmpty(allotOrderItemIds)) {
            return ShardingAlgorithmHelper.getTableNames(tableNames, allotOrderItemIds);
        }
        // Null, not an empty collection, comes back when none of the listed columns has a value.
        return null;
    }

}
