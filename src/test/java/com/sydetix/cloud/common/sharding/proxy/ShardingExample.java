/*
 * Builds a ShardingSphere data source from the classpath file config-sharding.yaml and runs a
 * console loop over it. Each non-blank line read from standard input is executed as one SQL
 * statement, and either the update count or the rows of the result are printed. One connection and
 * one statement serve every line, and the data source is closed when input ends or a statement
 * throws.
 */
package com.sydetix.cloud.common.sharding.proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.shardingsphere.driver.api.yaml.YamlShardingSphereDataSourceFactory;

public class ShardingExample {
    public static DataSource createDataSource() throws Exception {
        // Converting the resource URL to a File works only when config-sharding.yaml lies in a
        // directory on the classpath; if the resource is missing, getResource returns null and
        // this line throws.
        return YamlShardingSphereDataSourceFactory.createDataSource(new File(ShardingExample.class.getResource("/config-sharding.yaml").toURI()));
    }

    public static void main(String[] args) throws Exception {
        DataSource dataSource = createDataSource();
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String sql;
            // Each line is taken as one whole statement, so SQL spread over several lines is not
            // joined.
            while ((sql = reader.readLine()) != null) {
                if (sql.trim().isEmpty()) {
                    continue;
                }
                // execute returns false when the statement yields an update count or nothing, so
                // only the count is printed.
                if (!statement.execute(sql)) {
                    System.out.println(statement.getUpdateCount());
                    continue;
                }
                try (ResultSet resultSet = statement.getResultSet()) {
                    int columnCount = resultSet.getMetaData().getColumnCount();
                    while (resultSet.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 1; i <= columnCount; i++) {
                            // JDBC columns are numbered from 1, and a null column prints as the
                            // text null.
                            row.append(i > 1 ? "\t" : "").append(resultSet.getString(i));
                        }
                        System.out.println(row);
                    }
                }
            }
        } finally {
            ((AutoCloseable) dataSource).close();
        }
    }
}
