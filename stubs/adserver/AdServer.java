/*
 * Decodes the form body and query string of each request under /v4/ into an ordered map and
 * appends it to a synchronized list, then answers it. An endpoint outside the six listed gets an
 * empty 404, and a missing or empty app or client gets NG with code 1. A client that does not
 * match the data file's entry for the app gets NG with code 2. Anything else gets OK, and init and
 * sceneInfo add a result read from the properties. received() copies the list under its lock, so
 * tests can read it while the server thread is still adding requests.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stand-in for the Orca ad server behind http://deliver.adserver.example/v4/. It answers init,
 * sceneInfo, show, event, vTrack and eval in the shapes the SDK's response handlers read, computed
 * from each request and a small data file of the apps and scenes it serves, and records every
 * request it receives. stubs/hosts points the host at this machine.
 */
public final class AdServer {

    public static final String DATA_FILE = "stubs/adserver/adserver.properties";

    /** One received request: the endpoint's name and its form parameters. */
    public static final class Request {
        public final String endpoint;
        public final Map<String, String> params;

        Request(String endpoint, Map<String, String> params) {
            this.endpoint = endpoint;
            this.params = params;
        }

        @Override
        public String toString() {
            return endpoint + " " + params;
        }
    }

    private final Properties data = new Properties();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer server;

    private AdServer(String dataFile, int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v4/", this::handle);
    }

    /** Starts the server on 127.0.0.1:80 with the data file under stubs/. */
    public static AdServer start() throws IOException {
        AdServer adServer = new AdServer(DATA_FILE, 80);
        adServer.server.start();
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far, in order. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received so far at one endpoint. */
    public List<Request> received(String endpoint) {
        List<Request> list = new ArrayList<>();
        for (Request request : received()) {
            if (request.endpoint.equals(endpoint)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/v4/".length());
        Map<String, String> params = parseForm(exchange);
        received.add(new Request(endpoint, params));
        JSONObject answer;
        try {
            answer = answer(endpoint, params);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form = form.isEmpty() ? query : form + "&" + query;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private JSONObject answer(String endpoint, Map<String, String> params) throws JSONException {
        switch (endpoint) {
            case "init":
            case "sceneInfo":
            case "show":
            case "event":
            case "vTrack":
            case "eval":
                break;
            default:
                return null;
        }
        String app = params.get("app");
        String client = params.get("client");
        if (isEmpty(app) || isEmpty(client)) {
            return status("NG", 1, "client or app is missing");
        }
        if (!client.equals(data.getProperty("app." + app + ".client"))) {
            return status("NG", 2, "unknown client or app");
        }
        JSONObject answer = status("OK", 0, "");
        if (endpoint.equals("init")) {
            answer.put("result", initResult(app));
        } else if (endpoint.equals("sceneInfo")) {
            answer.put("result", sceneResult(app, params.get("scene")));
        }
        return answer;
    }

    private JSONObject initResult(String app) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("app", app);
        result.put("adav", data.getProperty("app." + app + ".adav", "1"));
        result.put("oscompver", data.getProperty("app." + app + ".oscompver", "0"));
        result.put("debug", data.getProperty("app." + app + ".debug", "0"));
        JSONArray blacks = new JSONArray();
        for (String entry : data.getProperty("app." + app + ".blacks", "").split(",")) {
            int colon = entry.lastIndexOf(':');
            if (colon > 0) {
                JSONObject row = new JSONObject();
                row.put("code", entry.substring(0, colon).trim());
                row.put("bosver", entry.substring(colon + 1).trim());
                blacks.put(row);
            }
        }
        result.put("blacks", blacks);
        return result;
    }

    /** Each asked scene that the data file knows; its pages are URL-encoded, as the SDK decodes them. */
    private JSONObject sceneResult(String app, String scenes) throws JSONException {
        JSONObject result = new JSONObject();
        for (String scene : (scenes == null ? "" : scenes).split("\\|")) {
            String prefix = "scene." + scene + ".";
            if (scene.isEmpty() || data.getProperty(prefix + "rp") == null) {
                continue;
            }
            JSONObject info = new JSONObject();
            info.put("app", app);
            info.put("scene", scene);
            for (String key : new String[] {"rp", "creative", "video", "site", "scontents", "review", "visited"}) {
                info.put(key, data.getProperty(prefix + key, ""));
            }
            for (String key : new String[] {"hcontents", "vcontents", "rcontents"}) {
                info.put(key, encode(data.getProperty(prefix + key, "")));
            }
            long seconds = Long.parseLong(data.getProperty(prefix + "expire", "3600"));
            info.put("expire", expireTime(System.currentTimeMillis() + seconds * 1000L));
            result.put(scene, info);
        }
        return result;
    }

    /** The time in the SDK's "yyyy-MM-dd'T'HH:mm:sszzzz" form, e.g. 2026-12-16T10:00:00GMT+00:00. */
    private static String expireTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'GMT+00:00'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject status(String status, int errorCode, String errorMessage) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("errorCode", String.valueOf(errorCode));
        answer.put("errorMessage", errorMessage);
        return answer;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
