/*
 * Stand-in for the reverse-geocoding service that JSBridge.getAddress posts to (a fixed host that
 * can't be reached here). Runs and tests point the JVM's HTTP proxy at it, so the app's request
 * reaches it unchanged. It answers the coordinates of the query ("location=lat,lng") with the
 * nearest place of its own small table, in the fields the app reads.
 */
package geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class GeocoderServer implements HttpHandler {
    /**
     * latitude, longitude, country, province, city, district, street, street number
     */
    private static final String[][] PLACES = {
            {"39.9087", "116.3975", "中国", "北京市", "北京市", "东城区", "东长安街", ""},
            {"31.2304", "121.4737", "中国", "上海市", "上海市", "黄浦区", "人民大道", "200号"},
            {"23.1291", "113.2644", "中国", "广东省", "广州市", "越秀区", "府前路", "1号"},
            {"30.2741", "120.1551", "中国", "浙江省", "杭州市", "上城区", "解放东路", "18号"},
    };

    private final HttpServer server;

    public GeocoderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream body = exchange.getRequestBody();
        String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        String location = param(form.isEmpty() ? query : form, "location");
        String answer;
        if (location == null || location.split(",").length != 2) {
            answer = "{\"status\":2,\"message\":\"location is missing\"}";
        } else {
            double lat = Double.parseDouble(location.split(",")[0]);
            double lng = Double.parseDouble(location.split(",")[1]);
            String[] best = PLACES[0];
            for (String[] place : PLACES) {
                if (distance(place, lat, lng) < distance(best, lat, lng)) {
                    best = place;
                }
            }
            answer = "{\"status\":0,\"result\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "},"
                    + "\"formatted_address\":\"" + best[3] + best[4] + best[5] + best[6] + best[7] + "\","
                    + "\"addressComponent\":{\"country\":\"" + best[2] + "\",\"province\":\"" + best[3]
                    + "\",\"city\":\"" + best[4] + "\",\"district\":\"" + best[5] + "\",\"street\":\"" + best[6]
                    + "\",\"street_number\":\"" + best[7] + "\"}}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double distance(String[] place, double lat, double lng) {
        double dLat = Double.parseDouble(place[0]) - lat;
        double dLng = Double.parseDouble(place[1]) - lng;
        return dLat * dLat + dLng * dLng;
    }

    private static String param(String params, String name) {
        if (params == null) {
            return null;
        }
        for (String pair : params.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
