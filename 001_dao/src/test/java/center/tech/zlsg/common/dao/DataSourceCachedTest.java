/*
 * Checks DataSourceCached against a live MariaDB. It confirms that repeated lookups under one name
 * return the same pool and that a blank host yields null. It also confirms that an expiry pass at
 * created+300 leaves a reused pool open, while one run 301 seconds past the current time closes it
 * and the next lookup creates a new pool.
 */
package center.tech.zlsg.common.dao;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import center.tech.zlsg.common.util.Utils;

import com.alibaba.druid.pool.DruidDataSource;

import java.lang.reflect.Field;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

// Runs against the local MariaDB with the user and database that .ci/run creates.
class DataSourceCachedTest {

    private static DataSource pool() {
        return DataSourceCached.jdbcTemplate("test", "localhost", 3306, "zlsg_dip", "dip", "dip").getDataSource();
    }

    @AfterAll
    static void close() {
        // Shuts down the cached pools after all tests have run.
        DataSourceCached.close();
    }

    @Test
    void cachesOnePoolPerDatabaseUntilExpired() throws Exception {
        DataSource first = pool();
        long created = Utils.currentSecond();
        assertSame(first, pool());
        // A blank host returns null instead of a pool, and the cached "test" entry is still
        // returned afterwards.
        assertNull(DataSourceCached.jdbcTemplate("test", " ", 3306, "zlsg_dip", "dip", "dip"));

        // runExpire takes the current time as an argument, so the test reaches the singleton
        // through reflection and passes chosen times instead of waiting minutes.
        Field instance = Class.forName(DataSourceCached.class.getName() + "$SingletonInstance").getDeclaredField("instance");
        instance.setAccessible(true);
        // a pool still in use is kept past 300 seconds from its creation
        while (Utils.currentSecond() <= created) {
            Thread.sleep(100);
        }
        assertSame(first, pool());
        ((DataSourceCached) instance.get(null)).runExpire(created + 300L);
        assertFalse(((DruidDataSource) first).isClosed());

        ((DataSourceCached) instance.get(null)).runExpire(Utils.currentSecond() + 301L);
        assertTrue(((DruidDataSource) first).isClosed());
        // Once closed, the pool is gone from the cache and the next lookup builds a new one.
        assertNotSame(first, pool());
    }
}
