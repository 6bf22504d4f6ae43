/*
 * Runs end-to-end routing checks against the data source that ShardingExample builds. Each test
 * creates a logic table, inserts one row through sharding and reads it back with a query on
 * user_id. It then opens H2 directly as ds_0 and counts the rows in every physical table,
 * expecting exactly one row in the table whose suffix the sharding values select. The data source
 * is created once and shared by all tests, which use different logic tables so they do not
 * collide.
 */
package com.sydetix.cloud.common.sharding.proxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShardingExampleTest {
    private static DataSource dataSource;

    @BeforeAll
    static void createDataSource() throws Exception {
        dataSource = ShardingExample.createDataSource();
    }

    @AfterAll
    static void closeDataSource() throws Exception {
        ((AutoCloseable) dataSource).close();
    }

    @Test
    void orderRowGoesToTableOfOrderId() throws SQLException {
        // order_id 1000123 ends in 123, which gives suffix 23; user_id 5123 has the same last
        // three digits, so the SELECT on user_id alone reaches the same table.
        assertRouted("CREATE TABLE t_order (order_id BIGINT PRIMARY KEY, user_id BIGINT, status VARCHAR(20))",
                "INSERT INTO t_order (order_id, user_id, status) VALUES (1000123, 5123, 'NEW')",
                "t_order_", 23, "SELECT order_id FROM t_order WHERE user_id = 5123", 1000123L);
    }

    @Test
    void payRowGoesToTableOfOrderIdBeforePayId() throws SQLException {
        // pay_id 2000007 alone would give suffix 7, so the expected 49 from order_id 1000149 shows
        // that order_id is tried first; user_id 5149 also ends in 149, so the SELECT finds the
        // row.
        assertRouted("CREATE TABLE t_pay (pay_id BIGINT PRIMARY KEY, order_id BIGINT, user_id BIGINT, refund_id BIGINT)",
                "INSERT INTO t_pay (pay_id, order_id, user_id, refund_id) VALUES (2000007, 1000149, 5149, 0)",
                "t_pay_", 49, "SELECT pay_id FROM t_pay WHERE user_id = 5149", 2000007L);
    }

    private static void assertRouted(String createSql, String insertSql, String tablePrefix, int suffix, String selectSql, long id) throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(createSql);
            statement.execute(insertSql);
            try (ResultSet resultSet = statement.executeQuery(selectSql)) {
                assertTrue(resultSet.next());
                assertEquals(id, resultSet.getLong(1));
            }
        }
        // Connects straight to the H2 in-memory database ds_0, bypassing sharding, so the counts
        // reflect physical tables; every table from 0 to TABLE_SIZE - 1 must exist or the COUNT
        // query throws.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:ds_0", "sa", ""); Statement statement = connection.createStatement()) {
            for (int i = 0; i < ShardingAlgorithmHelper.TABLE_SIZE; i++) {
                try (ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM " + tablePrefix + i)) {
                    resultSet.next();
                    // The table name is the failure message, so a failure shows which table held
                    // an unexpected count.
                    assertEquals(i == suffix ? 1 : 0, resultSet.getInt(1), tablePrefix + i);
                }
            }
        }
    }
}
