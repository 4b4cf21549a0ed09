// Stand-in for the real backend that drives the SDK (the real one can't be had here). It listens on
// 127.0.0.1 and answers the SDK's HTTP requests from scenario.json, serves template.html as the web
// template page, and speaks WAMP v1 on ws://127.0.0.1:<port>/wss2/NNN. The SDK derives the socket URL
// from the base URL, so HTTP and WebSocket share one port: a small front reads each new connection's
// request head and hands it to the JDK HttpServer or, for an Upgrade, to a Java-WebSocket server.
// Every request is printed as one line and kept in requests().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBackend {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\\s]+)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final byte[] HEAD_END = {'\r', '\n', '\r', '\n'};

    private final int requestedPort;
    private final Path dir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> overrides = new ConcurrentHashMap<>();
    private final Map<String, Map.Entry<Integer, String>> failures = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, List<String>> byCount = new ConcurrentHashMap<>();
    private byte[] template;
    private ServerSocket front;
    private HttpServer http;
    private Wamp wamp;
    private ExecutorService pool;

    /** Serves the scenario and template in stubs/backend/ under the current directory; port 0 picks a free one. */
    public StandInBackend(int port) {
        this(port, Paths.get("stubs", "backend"));
    }

    public StandInBackend(int port, Path dir) {
        this.requestedPort = port;
        this.dir = dir;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        StandInBackend backend = args.length > 1 ? new StandInBackend(port, Paths.get(args[1])) : new StandInBackend(port);
        backend.start();
        System.out.println("stand-in backend at " + backend.baseUrl() + ", WAMP at ws://127.0.0.1:" + backend.port() + "/wss2/NNN");
        Thread.currentThread().join();
    }

    public void start() {
        try {
            front = new ServerSocket();
            front.setReuseAddress(true);
            front.bind(new InetSocketAddress(LOOPBACK, requestedPort));
            String text = new String(Files.readAllBytes(dir.resolve("scenario.json")), StandardCharsets.UTF_8);
            Map<String, String> scenario = members(text.replace("127.0.0.1:PORT", "127.0.0.1:" + port()));
            answers.putAll(members(scenario.get("answers")));
            members(scenario.get("byCount")).forEach((path, list) -> byCount.put(path, elements(list)));
            template = Files.readAllBytes(dir.resolve("template.html"));
            pool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in");
                thread.setDaemon(true);
                return thread;
            });
            http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(pool);
            http.start();
            wamp = new Wamp();
            wamp.start();
            if (!wamp.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("WAMP server did not start");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        pool.execute(this::acceptLoop);
    }

    public void stop() {
        try {
            front.close();
            wamp.stop(1000);
        } catch (IOException | InterruptedException e) {
            System.out.println("stand-in stop: " + e);
        }
        http.stop(0);
        for (Socket socket : sockets) {
            close(socket);
        }
        pool.shutdownNow();
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Answers path (e.g. "verify/frame", no leading '/') with json from now on; null goes back to the scenario. */
    public void answer(String path, String json) {
        failures.remove(path);
        if (json == null) {
            overrides.remove(path);
        } else {
            overrides.put(path, json);
        }
    }

    /** Answers path with the HTTP error code and body (e.g. an HTML error page) until answer(path, ...). */
    public void fail(String path, int code, String body) {
        failures.put(path, new AbstractMap.SimpleEntry<>(code, body));
    }

    /** Sends the WAMP EVENT [8, topic, json] to every open socket; json is the event, e.g. {"message":{...}}. */
    public void pushEvent(String topic, String json) {
        String event = "[8," + quote(topic) + "," + json + "]";
        record("WS > " + event);
        // Every open connection gets the EVENT here, whether or not it subscribed to the topic. A
        // WAMP v1 broker instead sends an EVENT only to clients subscribed to that topic.
        for (WebSocket socket : wamp.getConnections()) {
            if (socket.isOpen()) {
                socket.send(event);
            }
        }
    }

    private void record(String line) {
        System.out.println(line);
        requests.add(line);
    }

    // Front port: one HTTP head decides where the whole connection goes.
    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> route(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        sockets.add(client);
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] last = new byte[4];
            int b;
            while (!Arrays.equals(last, HEAD_END) && head.size() < 65536 && (b = in.read()) >= 0) {
                head.write(b);
                System.arraycopy(last, 1, last, 0, 3);
                last[3] = (byte) b;
            }
            boolean upgrade = UPGRADE.matcher(head.toString("ISO-8859-1")).find();
            Socket target = new Socket(LOOPBACK, upgrade ? wamp.getPort() : http.getAddress().getPort());
            sockets.add(target);
            target.getOutputStream().write(head.toByteArray());
            pool.execute(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    private void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // either side went away
        }
        close(from);
        close(to);
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    // HTTP side.
    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String uri = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            StringBuilder line = new StringBuilder(method).append(' ').append(uri).append(query == null ? "" : "?" + query);
            for (Map.Entry<String, List<String>> header : new TreeMap<>(exchange.getRequestHeaders()).entrySet()) {
                if (header.getKey().toLowerCase().startsWith("glasseson-")) {
                    line.append(" | ").append(headerName(header.getKey())).append(": ").append(String.join(",", header.getValue()));
                }
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && boundary.find()) {
                line.append(" | parts: ").append(parts(body, boundary.group(1)));
            } else if (body.length > 0) {
                line.append(" | body: ").append(text(body, 0, body.length, 2000) ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes");
            }
            record(line.toString());
            respond(exchange, uri.replaceAll("^/+|/+$", ""), exchange.getRequestHeaders().getFirst("GlassesOn-Test-Id"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Failure, else override, else the scenario's answer, else its answer list by request count (per test id), else the page. */
    private void respond(HttpExchange exchange, String path, String testId) throws IOException {
        String body = overrides.get(path);
        String contentType = "application/json; charset=utf-8";
        Map.Entry<Integer, String> failure = failures.get(path);
        if (failure != null) {
            body = failure.getValue();
            contentType = "text/html; charset=utf-8";
        } else if (body == null && answers.containsKey(path)) {
            body = json(answers.get(path));
        } else if (body == null && byCount.containsKey(path)) {
            List<String> list = byCount.get(path);
            int count = counts.merge(path + " " + testId, 1, Integer::sum);
            body = json(list.get(Math.min(count, list.size()) - 1));
        } else if (body == null && "GET".equals(exchange.getRequestMethod())) {
            body = new String(template, StandardCharsets.UTF_8);
            contentType = "text/html; charset=utf-8";
        }
        int code = failure != null ? failure.getKey() : body == null ? 404 : 200;
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String json(String value) {
        return "null".equals(value) ? "" : value;
    }

    // The scenario and WAMP messages need no more JSON than this: a value's raw text, split at its top level.

    /** The members of a JSON object text, as unquoted name to raw value text. */
    private static Map<String, String> members(String object) {
        Map<String, String> out = new TreeMap<>();
        for (String part : elements(object)) {
            int colon = end(part, 0);
            out.put(unquote(part.substring(0, colon).trim()), part.substring(part.indexOf(':', colon) + 1).trim());
        }
        return out;
    }

    /** The elements of a JSON array text (or the "name": value pairs of an object text), as raw text. */
    private static List<String> elements(String container) {
        List<String> out = new ArrayList<>();
        String text = container.trim();
        int at = 1;
        while (at < text.length() - 1) {
            int next = at;
            while (next < text.length() - 1 && text.charAt(next) != ',') {
                next = end(text, next);
            }
            if (!text.substring(at, next).trim().isEmpty()) {
                out.add(text.substring(at, next).trim());
            }
            at = next + 1;
        }
        return out;
    }

    /** Index just past the string, bracketed value or single character at from. */
    private static int end(String text, int from) {
        char first = text.charAt(from);
        if (first == '"') {
            int at = from + 1;
            while (text.charAt(at) != '"') {
                at += text.charAt(at) == '\\' ? 2 : 1;
            }
            return at + 1;
        }
        if (first != '{' && first != '[') {
            return from + 1;
        }
        int at = from + 1;
        while (text.charAt(at) != (first == '{' ? '}' : ']')) {
            at = end(text, at);
        }
        return at + 1;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String unquote(String json) {
        return json.substring(1, json.length() - 1).replaceAll("\\\\(.)", "$1");
    }

    /** "glasseson-flow-id" (as the JDK keeps it) becomes "GlassesOn-Flow-Id". */
    private static String headerName(String name) {
        StringBuilder out = new StringBuilder("GlassesOn");
        for (String word : name.substring("glasseson-".length()).split("-")) {
            out.append('-').append(word.isEmpty() ? "" : Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase());
        }
        return out.toString();
    }

    /** Lists the parts of a multipart body: short text parts as name=value, the others as name(size). */
    private static String parts(byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<String> out = new ArrayList<>();
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int start = at + delimiter.length - 2;
            int headEnd = indexOf(body, HEAD_END, start);
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-' || headEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            String partName = name.find() ? name.group(1) : "?";
            int from = headEnd + 4;
            int length = next - from;
            out.add(text(body, from, length, 80)
                    ? partName + "=" + new String(body, from, length, StandardCharsets.ISO_8859_1)
                    : partName + "(" + length + " bytes)");
            at = next + 2;
        }
        return String.join(", ", out);
    }

    private static boolean text(byte[] bytes, int from, int length, int max) {
        if (length > max) {
            return false;
        }
        for (int i = from; i < from + length; i++) {
            if (bytes[i] >= 0 && bytes[i] < 0x20 || bytes[i] == 0x7f) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // WebSocket side: WELCOME on open; a SUBSCRIBE to a topic with a "wss2/<topic>" answer gets it as an EVENT.
    private class Wamp extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Wamp() {
            super(new InetSocketAddress(LOOPBACK, 0), Collections.singletonList(
                    new Draft_6455(Collections.emptyList(), Arrays.<IProtocol>asList(new Protocol("wamp"), new Protocol("")))));
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            record("WS open " + handshake.getResourceDescriptor() + " | protocol: " + handshake.getFieldValue("Sec-WebSocket-Protocol"));
            socket.send("[0,\"" + UUID.randomUUID() + "\",1,\"stand-in\"]");
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            record("WS < " + message);
            List<String> call = elements(message);
            // Only SUBSCRIBE (type 5) gets any reply in this stub, and the EVENT is sent at once
            // on subscribing rather than when something is published. CALL, PUBLISH and
            // UNSUBSCRIBE are only logged, whereas a WAMP v1 server answers each CALL with
            // CALLRESULT or CALLERROR and forwards each PUBLISH to the topic's subscribers.
            if ("5".equals(call.get(0))) {
                String topic = unquote(call.get(1));
                String path = "wss2/" + topic;
                String answer = answers.get(path);
                String event = overrides.containsKey(path) ? overrides.get(path) : answer == null ? null : json(answer);
                if (event != null && !event.isEmpty()) {
                    String frame = "[8," + quote(topic) + "," + event + "]";
                    record("WS > " + frame);
                    socket.send(frame);
                }
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            record("WS close " + code + (remote ? " by client" : " by stand-in"));
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            System.out.println("WS error: " + e);
        }
    }
}
