/*
 * End-to-end tests of the web endpoints through MockMvc, backed by the real database and a
 * throwaway HTTP server that plays the game server. Before each test a fresh stub starts on a free
 * port, server 901 is pointed at it, server 902 at an unreachable port, and earlier test orders
 * are cleared. Requests are signed the way StringSign checks them. Assertions read the ret codes
 * and the stored result column.
 */
package center.tech.zlsg.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import center.tech.zlsg.dip.service.PayTaskScheduler;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

// Runs against the local MariaDB with the user, database and stubs/game.sql that .ci/run loads;
// a small HTTP server here plays the game server.
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class DipApplicationTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate payTaskJdbcTemplate;
    @Autowired
    PayTaskScheduler payTaskScheduler;

    HttpServer gameServer;
    /**
     * Order ids the stub has already credited; the stub's handler threads share it, hence a
     * concurrent set.
     */
    final Set<String> credited = ConcurrentHashMap.newKeySet();
    /**
     * Counts every request that reaches the stub, to show a repeated order is never passed on.
     */
    final AtomicInteger gameCalls = new AtomicInteger();

    @BeforeEach
    void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, read back later through getAddress().
        gameServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gameServer.createContext("/mokylin/recharge.php", exchange -> {
            gameCalls.incrementAndGet();
            // Pulls the orderid value out of the query, e.g. "a=1&orderid=test-1&b=2" gives
            // "test-1".
            String orderid = exchange.getRequestURI().getQuery().replaceAll(".*orderid=([^&]*).*", "$1");
            // The first request for an orderid answers ret 1, and any repeat answers ret -6.
            byte[] body = (credited.add(orderid) ? "{\"ret\":1}" : "{\"ret\":-6}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gameServer.start();
        gameInfo(901, gameServer.getAddress().getPort());
        // Nothing listens on port 1, so recharges for server 902 cannot reach a game server.
        gameInfo(902, 1);
        // Removes rows left by earlier runs, so the test order ids count as new.
        payTaskJdbcTemplate.update("DELETE FROM `t_mokylin_recharge` WHERE `orderid` LIKE 'test-%'");
    }

    @AfterEach
    void tearDown() {
        gameServer.stop(0);
    }

    void gameInfo(int serverId, int netPort) {
        // REPLACE overwrites any existing row for the serverId, which lets a test repoint a
        // server; the values follow the table's column order.
        payTaskJdbcTemplate.update("REPLACE INTO `t_game_info` VALUES (?, '127.0.0.1', ?, 'localhost', 3306, 'zlsg_game', 'dip', 'dip')",
                serverId, netPort);
    }

    static String now() {
        // Unix time in seconds, the form the time parameter takes.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // sign = md5 of the other parameters as name=value in name order joined by '&', then the key
    static MockHttpServletRequestBuilder signed(String url, String... nameValues) {
        // The TreeMap sorts the names, matching the order in which the signature is computed.
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        String text = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        // sign is added as a parameter but left out of the signed text.
        MockHttpServletRequestBuilder request = get(url).param("sign", DigestUtils.md5DigestAsHex((text + "dip_app_key").getBytes(StandardCharsets.UTF_8)));
        params.forEach(request::param);
        return request;
    }

    static MockHttpServletRequestBuilder recharge(String orderid, String serverId) {
        return recharge(orderid, serverId, "alice");
    }

    static MockHttpServletRequestBuilder recharge(String orderid, String serverId, String uname) {
        return signed("/bt/recharge.php", "appid", "1001", "serverId", serverId, "orderid", orderid, "uname", uname,
                "playerId", "10001", "cash", "10", "money", "100", "time", now());
    }

    String result(String orderid) {
        return payTaskJdbcTemplate.queryForObject("SELECT `result` FROM `t_mokylin_recharge` WHERE `orderid` = ?", String.class, orderid);
    }

    @Test
    void refusesBadlySignedRequests() throws Exception {
        String player = "/bt/player_list.php";
        mvc.perform(signed(player, "appid", "1001", "serverId", "901", "uname", "alice", "time", now()))
                .andExpect(content().json("{\"ret\":1}"));
        mvc.perform(signed(player, "appid", "1002", "serverId", "901", "uname", "alice", "time", now()))
                .andExpect(content().json("{\"ret\":-1,\"msg\":\"AppID错误!\"}"));
        mvc.perform(signed(player, "appid", "1001", "serverId", "901", "uname", "alice"))
                .andExpect(content().json("{\"ret\":-2}"));
        // A time 301 seconds old is refused with the same -2 as a missing time.
        mvc.perform(signed(player, "appid", "1001", "serverId", "901", "uname", "alice", "time", String.valueOf(Long.parseLong(now()) - 301)))
                .andExpect(content().json("{\"ret\":-2}"));
        // Every other parameter stays valid and only sign is overwritten, isolating the -5
        // signature failure.
        mvc.perform(signed(player, "appid", "1001", "serverId", "901", "uname", "alice", "time", now()).with(request -> {
                    request.setParameter("sign", "0");
                    return request;
                }))
                .andExpect(content().json("{\"ret\":-5}"));
    }

    @Test
    void looksUpPlayersInTheGameDatabase() throws Exception {
        // The true flag makes the comparison strict, so any extra field in the reply fails the
        // test.
        mvc.perform(signed("/bt/player_list.php", "appid", "1001", "serverId", "901", "uname", "alice", "time", now()))
                .andExpect(content().json("{\"ret\":1,\"data\":{\"playerId\":10001,\"name\":\"Alice\"}}", true));
        // An account with no player gives ret 0 and nothing else.
        mvc.perform(signed("/bt/player_list.php", "appid", "1001", "serverId", "901", "uname", "nobody", "time", now()))
                .andExpect(content().json("{\"ret\":0}", true));
        // Server 999 has no t_game_info row.
        mvc.perform(signed("/bt/player_list.php", "appid", "1001", "serverId", "999", "uname", "alice", "time", now()))
                .andExpect(content().json("{\"ret\":-4}", true));
    }

    @Test
    void rechargeIsStoredSentAndNotRepeated(CapturedOutput output) throws Exception {
        mvc.perform(recharge("test-1", "901")).andExpect(content().json("{\"ret\":1}", true));
        // The stored order's result column holds 1 after a successful credit.
        assertEquals("1", result("test-1"));
        mvc.perform(recharge("test-1", "901")).andExpect(content().json("{\"ret\":-6}", true));
        // Only one request reached the stub, so the repeated orderid was refused before the game
        // server was contacted.
        assertEquals(1, gameCalls.get());
        // an insert that fails for another reason than a repeated orderid reports its own error
        mvc.perform(recharge("test-3", "901", StringUtils.repeat("a", 65))).andExpect(content().json("{\"ret\":-8}", true));
        // The database's own error text is printed to standard output, where
        // OutputCaptureExtension captures it.
        assertTrue(output.getOut().contains("Data too long for column 'uname'"));
    }

    @Test
    void schedulerSendsAFailedOrderAgain() throws Exception {
        // Server 902 points at an unreachable port, so the request answers -7 and the order is
        // kept with that result.
        mvc.perform(recharge("test-2", "902")).andExpect(content().json("{\"ret\":-7}", true));
        assertEquals("-7", result("test-2"));
        // Repoints server 902 at the live stub before the retry.
        gameInfo(902, gameServer.getAddress().getPort());
        // Calls the scheduled job directly instead of waiting for its timer.
        payTaskScheduler.checkMokylinRecharge();
        // The retried order now carries result 1.
        assertEquals("1", result("test-2"));
    }
}
