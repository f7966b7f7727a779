// Stand-in for a game server's recharge endpoint (not part of this project), JDK only.
// Run: java stubs/GameServer.java PORT
// GET /mokylin/recharge.php?orderid=... answers {"ret":1} for an orderid it has not credited yet
// and {"ret":-6} for one it has; each request is printed.

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    public static void main(String[] args) throws Exception {
        Set<String> credited = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/mokylin/recharge.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String orderid = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("orderid=")) {
                    orderid = pair.substring("orderid=".length());
                }
            }
            byte[] body = (credited.add(String.valueOf(orderid)) ? "{\"ret\":1}" : "{\"ret\":-6}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("game server stand-in on port " + args[0]);
    }
}
