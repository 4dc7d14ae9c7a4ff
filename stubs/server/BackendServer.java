/*
 * Stand-in for the app's own backend server, which is not rebuilt here. A plain HTTP server on 127.0.0.1 that answers
 * each request path with the JSON body kept for that path in a data file the run gives it (paths as the app writes them
 * after Constant.ROOT_URL; a path with no entry gets {"cn":0,"message":"","data":{}}), accepts form and multipart posts,
 * and keeps every request (path and form fields) so a run can read what the app sent. No business logic: the data file
 * is the run's input.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    public static final String NO_ENTRY = "{\"cn\":0,\"message\":\"\",\"data\":{}}";

    /** One request the app sent: its path (as written after the root URL) and its form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    /**
     * Binds 127.0.0.1 on the given port (0: a free one). A server this JVM already bound there (from another class
     * loader, e.g. another Robolectric sandbox) is taken over: its requests come here from now on.
     */
    public void start(int port) throws IOException {
        String key = BackendServer.class.getName() + ":" + port;
        Object running = port == 0 ? null : System.getProperties().get(key);
        if (running instanceof HttpServer) {
            server = (HttpServer) running;
            server.removeContext("/");
            server.createContext("/", this::handle);
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.getProperties().put(key, server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts a new run: replaces the answers with the data file's (a JSON object of path -> answer body), forgets the requests. */
    public void load(File dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            Map<String, String> read = new HashMap<>();
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String path = it.next();
                read.put(path, data.get(path).toString());
            }
            answers.clear();
            answers.putAll(read);
            requests.clear();
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request sent to the path, or null. */
    public Request lastRequest(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, fields);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        requests.add(new Request(path, fields));
        String answer = answers.get(path);
        byte[] out = (answer == null ? NO_ENTRY : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts become fields; a file part becomes its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            String fileName = attribute(head, "filename");
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            fields.put(name, fileName != null ? fileName
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
