// Stand-in for the weather server that WeatherApi calls (outside code, not reachable here): a small
// HTTP server on this machine that answers GET /weather and GET /forecast/daily for the place in
// places.json nearest the query's lat/lon, or {"cod": 404} when no place is within one degree.
// Run: mvn -q compile exec:java -Dexec.mainClass=weatherserver.WeatherServer -Dexec.args=8089
package weatherserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
    /**
     * Parsed once in the constructor and read by every request. Each place needs lat, lon, name,
     * description, temp, tempMin, tempMax, humidity and a forecast array.
     */
    private final JsonArray places;
    private final HttpServer server;

    /** Serves the places of placesFile on 127.0.0.1:port (0 takes a free port). */
    public WeatherServer(String placesFile, int port) throws IOException {
        FileReader reader = new FileReader(placesFile);
        places = new JsonParser().parse(reader).getAsJsonArray();
        reader.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One handler serves both paths, and answer picks the shape. Every reply uses status 200;
        // "not found" is signalled only by cod in the body.
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is counted in UTF-8 bytes, not characters, and these headers must be
                // sent before the body stream is written.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // Closing the body stream ends the exchange.
                out.close();
            }
        };
        // Contexts match by path prefix, so a path such as /weather/x also reaches the handler.
        // answer then treats it as a forecast request, because only the exact path "/weather" gets
        // current weather.
        server.createContext("/weather", handler);
        server.createContext("/forecast/daily", handler);
        // Starts serving in the background, so the constructor returns with the socket already
        // accepting requests.
        server.start();
    }

    public int getPort() {
        // The port that was actually bound; it differs from the argument when 0 was passed.
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    JsonObject answer(String path, String query) {
        // Splits the query on & and then on the first =. Only values are URL-decoded, a pair
        // without = maps to "", and a repeated key keeps its last value. For example,
        // "lat=38.7&lon=-9.1" gives {lat: "38.7", lon: "-9.1"}.
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        JsonObject answer = new JsonObject();
        // Both lat and lon must be present and numeric, because they are parsed before any reply
        // is built.
        JsonObject place = nearest(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
        answer.addProperty("cod", place != null ? 200 : 404);
        if (place == null) {
            return answer;
        }
        // Seconds since the epoch: the current-weather dt and the first forecast day share this
        // value.
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/weather")) {
            answer.add("name", place.get("name"));
            answer.addProperty("dt", now);
            answer.add("weather", conditions(place.get("description")));
            JsonObject main = new JsonObject();
            // The place's tempMin and tempMax are renamed to temp_min and temp_max in the reply.
            main.add("temp", place.get("temp"));
            main.add("temp_min", place.get("tempMin"));
            main.add("temp_max", place.get("tempMax"));
            main.add("humidity", place.get("humidity"));
            answer.add("main", main);
        } else {
            JsonObject city = new JsonObject();
            city.add("name", place.get("name"));
            answer.add("city", city);
            JsonArray list = new JsonArray();
            JsonArray forecast = place.getAsJsonArray("forecast");
            for (int day = 0; day < forecast.size(); day++) {
                JsonObject dayForecast = forecast.get(day).getAsJsonObject();
                JsonObject entry = new JsonObject();
                // Each day adds 86400 s, so day 0 is now and day 2 is now + 172800.
                entry.addProperty("dt", now + day * 86400L);
                entry.add("weather", conditions(dayForecast.get("description")));
                JsonObject temperature = new JsonObject();
                temperature.add("min", dayForecast.get("min"));
                temperature.add("max", dayForecast.get("max"));
                entry.add("temp", temperature);
                list.add(entry);
            }
            answer.add("list", list);
        }
        return answer;
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject nearest = null;
        // Starting at 1.0 means places more than one degree away, measured as a straight-line
        // distance over lat/lon degrees, are never chosen. Because the test is <=, a tie goes to
        // the later place in the file. For example, a query at (38.7, -9.1) and a place at (38.72,
        // -9.14) give hypot(0.02, 0.04) ≈ 0.045.
        double nearestDistance = 1.0;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double distance = Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lon").getAsDouble() - lon);
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Builds the one-element array [{"description": ...}] that both reply shapes use for
     * conditions.
     */
    private static JsonArray conditions(JsonElement description) {
        JsonObject condition = new JsonObject();
        condition.add("description", description);
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        return conditions;
    }

    public static void main(String[] args) throws IOException {
        // With no arguments, the server uses port 8089; a second argument replaces the path to the
        // places file.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        WeatherServer server = new WeatherServer(args.length > 1 ? args[1] : "stubs/weatherserver/places.json", port);
        System.out.println("Weather stand-in on http://127.0.0.1:" + server.getPort() + " (run the app with -Dweather.endpoint=http://127.0.0.1:" + server.getPort() + ")");
    }
}
