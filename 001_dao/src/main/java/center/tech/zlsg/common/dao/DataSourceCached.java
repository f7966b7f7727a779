/*
 * Keeps a process-wide cache of Druid connection pools, keyed by database type, host, port,
 * database name and user, and hands out JdbcTemplate objects bound to them. The static
 * jdbcTemplate calls lock the singleton, normalize and check the connection details, then reuse a
 * cached pool or build, initialize and register a new one. The first new pool starts a timer that
 * runs a sweep every 30 seconds. The sweep closes and drops pools whose expiry has passed, and
 * each jdbcTemplate call pushes that expiry forward. close stops the sweep.
 */
package center.tech.zlsg.common.dao;

import center.tech.zlsg.common.crypto.CryptoMD5;
import center.tech.zlsg.common.util.ForEach;
import center.tech.zlsg.common.util.Utils;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataSourceCached {

    private static final Logger log = LoggerFactory.getLogger(DataSourceCached.class);

    /**
     * Shared between caller threads and the timer thread; the value is the hex form of the
     * connection key built in getCachedObj.
     */
    private final Map<String, CachedObj> m_mapDataSource = new ConcurrentHashMap<>();
    /**
     * Null until the first pool is cached, and reset to null by cancelTimer so a later new pool
     * starts a fresh timer.
     */
    private Timer m_runTimer;

    /**
     * Stops only the sweep; pools already cached stay open.
     */
    public static void close() {
        SingletonInstance.instance.cancelTimer();
    }

    public static JdbcTemplate jdbcTemplate(String name, String host, Integer port, String dbName, String dbUser, String dbPwd) {
        return jdbcTemplate(Source.Mysql, name, host, port, dbName, dbUser, dbPwd);
    }

    /**
     * 获取JdbcTemplate对象(复用排连接池对象)
     */
    public static JdbcTemplate jdbcTemplate(Source source,
                                            String name,
                                            String host, Integer port, String dbName, String dbUser, String dbPwd) {
        // The sweep method runExpire is synchronized on this same instance, so lookup, creation
        // and sweeping never interleave, and two threads asking for one key cannot both build a
        // pool.
        synchronized( SingletonInstance.instance )
        {
            // Null when source is null, a required detail is blank, or the pool failed to
            // initialize.
            CachedObj cachedObj = SingletonInstance.instance.getCachedObj(source, name, host, port, dbName, dbUser, dbPwd);
            if (cachedObj == null) {
                return null;
            }
            return cachedObj.jdbcTemplate();
        }
    }


    // =======================================================================

    private DataSourceCached() {
    }

    /**
     * Holder class, so the instance is created on first use under the JVM's class-initialization
     * lock.
     */
    private static class SingletonInstance {
        private static final DataSourceCached instance = new DataSourceCached();
    }

    private CachedObj getCachedObj(Source source,
                                   String name,
                                   String host, Integer port, String dbName, String dbUser, String dbPwd)
    {
        if( null == source )
            return null;

        // trimToNull turns blank strings into null so the isAnyEmpty check below rejects them.
        host = StringUtils.trimToNull(host);
        dbName = StringUtils.trimToNull(dbName);
        dbUser = StringUtils.trimToNull(dbUser);
        dbPwd = StringUtils.trimToNull(dbPwd);

        if( port == null )
            port = 3306;

        // The password may be null; only host, database name and user are required.
        if (StringUtils.isAnyEmpty(host, dbName, dbUser)) {
            return null;
        }

        // The key joins the parts without separators, e.g. Mysql, "db1", 3306, "app", "u" gives
        // "0db13306appu". The password is not part of it, so a call with another password gets the
        // already cached pool.
        final StringBuilder sbKey = new StringBuilder();
        sbKey.append(source.value);
        sbKey.append(host);
        sbKey.append(port);
        sbKey.append(dbName);
        sbKey.append(dbUser);
        final String key = CryptoMD5.hex( sbKey.toString() );


        // A hit is returned even if its expiry has passed but the sweep has not yet run.
        CachedObj cachedObj = m_mapDataSource.get(key);
        if( null != cachedObj )
            return cachedObj;

        // On an exception nothing is cached and null is returned, so the next call tries again.
        try  {
            DruidDataSource dataSource = this.getDataSource(source, name, host, port, dbName, dbUser, dbPwd );
            if( null != dataSource ) {
                cachedObj = new CachedObj(dataSource);
                m_mapDataSource.put(key, cachedObj);
                startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedObj;
    }

    // 获取数据源
    private DruidDataSource getDataSource( Source source,
                                           String name,
                                           String host, Integer port, String dbName, String dbUser, String dbPwd ) throws Exception
    {
        host = StringUtils.trimToNull(host);
        dbName = StringUtils.trimToNull(dbName);
        if( port == null )
            port = 3306;

        if (StringUtils.isAnyEmpty(host, dbName, dbUser)) {
            return null;
        }

        final String dbUrl = String.format("jdbc:mysql://%s:%d/%s?useUnicode=true&useSSL=false&characterEncoding=utf-8&serverTimezone=Asia/Shanghai",
                host, port, dbName);

        name = StringUtils.trimToNull(name);

        DruidDataSource dataSource = new DruidDataSource();
        if( source == Source.Mysql ) {
            dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        }
        dataSource.setName(name);
        dataSource.setUrl(dbUrl);
        dataSource.setUsername(dbUser);
        dataSource.setPassword(dbPwd);

        // The pool opens one connection at start, keeps at least one idle, and allows at most 20
        // in use.
        dataSource.setInitialSize(1);
        dataSource.setMinIdle(1);
        dataSource.setMaxActive(20);
        //removeAbandonedTimeout：超时时间(以秒数为单位)
        dataSource.setRemoveAbandonedTimeout(180);

        //配置获取连接等待超时的时间
        dataSource.setMaxWait(10000);
        //配置间隔多久才进行一次检测，检测需要关闭的空闲连接，单位是毫秒
        dataSource.setTimeBetweenEvictionRunsMillis(10000);
        // 配置一个连接在池中最小生存的时间，单位是毫秒
        dataSource.setMinEvictableIdleTimeMillis(300000);

        if(source == Source.Mysql) {
            // The validation query is set only for MySQL, where testWhileIdle and testOnBorrow use
            // it to check connections.
            dataSource.setValidationQuery("SELECT NOW()");
        }
        dataSource.setTestWhileIdle(true);
        dataSource.setTestOnBorrow(true);
        dataSource.setTestOnReturn(false);

        if(source == Source.Oracle) {
            dataSource.setPoolPreparedStatements(true);
            dataSource.setMaxPoolPreparedStatementPerConnectionSize(20);
        }
        //配置监控统计拦截的filters
        dataSource.setFilters("stat");

        try {
            // On failure the pool is closed and null is returned, so a half-built pool is never
            // cached.
            dataSource.init();
            return dataSource;
        } catch (Exception e) {
            log.error("error JdbcPool.initSource()", e);
            dataSource.close();
            return null;
        }
    }

    /**
     * value is the numeric code used in the cache key and matched by valueOf(short).
     */
    protected enum Source {
        Mysql(0),
        Oracle(1),

        UnKnow(-1),
        ;

        private int value;

        Source(int value) { this.value=value; }

        /**
         * Any code with no match gives UnKnow.
         */
        public static Source valueOf(short status) {
            for (Source item : Source.values()) {
                if (item.value == status) {
                    return item;
                }
            }
            return UnKnow;
        }
    }

    class CachedObj {

        // 过期时间(秒)
        long lastTime;
        // 数据源
        DruidDataSource dataSource;

        CachedObj( DruidDataSource dataSource)
        {
            this.dataSource = dataSource;
            // Expiry is 300 seconds after creation or the last jdbcTemplate() call; with the
            // 30-second sweep an unused pool lives about 300 to 330 seconds.
            this.lastTime = Utils.currentSecond() + 300;
        }

        synchronized
        public JdbcTemplate jdbcTemplate()
        {
            // Each call returns a new JdbcTemplate sharing the one pool and extends its expiry; null
            // when there is no pool or it was not initialized.
            if( dataSource != null && dataSource.isInited() ) {
                lastTime = Utils.currentSecond() + 300;
                final JdbcTemplate jdbcTemplate = new JdbcTemplate();
                jdbcTemplate.setDataSource(dataSource);
                return jdbcTemplate;
            }
            return null;
        }

        /**
         * With lastTime 1000, a currTime of 999 returns false, and a currTime of 1000 closes the
         * pool and returns true. Closing holds the same lock as jdbcTemplate().
         */
        public boolean expired(long currTime)
        {
            if( currTime < lastTime )
                return false;

            synchronized (this) {
                if (null != dataSource) {
                    dataSource.close();
                }
            }

            return true;
        }
    }


    // =======================================================================

    public void startTimer()
    {
        // Callers hold the singleton's lock, so only one timer is created.
        if( m_runTimer != null )
            return;

        m_runTimer = new Timer();
        // The first sweep runs after 5 seconds, then one runs every 30 seconds on the Timer's own
        // thread.
        m_runTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runExpire();
            }
        }, 5000, 30000);
    }

    @PreDestroy
    public void cancelTimer()
    {
        if( m_runTimer == null )
            return;

        // Clearing the field lets the next new pool start a timer again.
        m_runTimer.cancel();
        m_runTimer = null;
    }

    void runExpire() {
        this.runExpire(Utils.currentSecond());
    }

    synchronized void runExpire(long currTime)
    {
        // The iterator handle removes entries that are null or whose pool expired() has just
        // closed.
        ForEach.map(m_mapDataSource, (ite, key, cachedObj) -> {
            if (null == cachedObj || cachedObj.expired(currTime)) {
                ite.remove();
            }
        });
    }

}
