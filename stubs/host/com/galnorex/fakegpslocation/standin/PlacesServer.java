// Stand-in for the Google Places nearby-search web service, which can't be had here: a small HTTP
// server on 127.0.0.1 that answers /maps/api/place/nearbysearch/json from places.tsv beside it,
// with the places of the asked type within the radius (metres) of the location, in the service's
// JSON shape. A test starts it in-process; for a run: java -cp target/test-classes
// com.galnorex.fakegpslocation.standin.PlacesServer PORT
package com.galnorex.fakegpslocation.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlacesServer {
    public static final String PATH = "/maps/api/place/nearbysearch/json";

    private PlacesServer() {
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        List<String[]> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesServer.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    places.add(line.split("\t"));
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    /**
     * Any key parameter is ignored, and each result carries only its name, types and location. The
     * Places web service refuses a request without a valid key and returns more fields per place.
     */
    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int code = 200;
        String body;
        try {
            String[] location = query.get("location").split(",");
            double latitude = Double.parseDouble(location[0]);
            double longitude = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));
            StringBuilder results = new StringBuilder();
            // Every match comes back in one response, whereas the web service gives at most 20 per
            // page, with a token for the next page.
            for (String[] place : places) {
                if (place[1].equals(query.get("types")) && distanceMetres(latitude, longitude,
                        Double.parseDouble(place[2]), Double.parseDouble(place[3])) <= radius) {
                    results.append(results.length() == 0 ? "" : ",")
                            .append("{\"name\":\"").append(place[0].replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"types\":[\"").append(place[1])
                            .append("\"],\"geometry\":{\"location\":{\"lat\":").append(place[2])
                            .append(",\"lng\":").append(place[3]).append("}}}");
                }
            }
            body = "{\"results\":[" + results + "],\"status\":\""
                    + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}";
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Great-circle distance on a sphere of the Earth's mean radius. */
    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Places stand-in at http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?");
    }
}
