package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's servers (stubs/, not part of the app): one HTTP server on 127.0.0.1, ports 80 and 8080,
 * that answers every host name of stubs/hosts from the data set in store.xml. Paths match case-insensitively.
 * Start: {@code java -cp target/test-classes stubserver.StubServer} after {@code mvn -q test-compile}; tests call
 * {@link #start()} in-process, and {@link #markPaid(String)} is the only way a member becomes paid.
 */
public class StubServer {

    /** Answers one request. */
    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();
    private static final List<HttpServer> servers = new ArrayList<HttpServer>();
    private static volatile Store store;
    private static boolean verbose;

    static {
        StudyApi.register(routes);
        ExamApi.register(routes);
        MemberApi.register(routes);
        AnalysisApi.register(routes);
        MediaApi.register(routes);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("stand-in server listening on 127.0.0.1:80 and 127.0.0.1:8080 (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (later calls do nothing). Robolectric loads test classes again in its own
     * class loader, so every public method runs on the copy of the system class loader, which owns the ports.
     */
    public static synchronized void start() throws IOException {
        if (!isHome()) {
            callHome("start", new Class<?>[0]);
            return;
        }
        if (!servers.isEmpty()) {
            return;
        }
        store = Store.load();
        InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
        for (int port : new int[] { 80, 8080 }) {
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stubserver");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            servers.add(server);
        }
    }

    /** Marks a member (by uid) paid, so that login answers isPay 1 for it. Only tests call this. */
    public static void markPaid(String uid) {
        if (!isHome()) {
            callHome("markPaid", new Class<?>[] { String.class }, uid);
            return;
        }
        store().markPaid(uid);
    }

    /** Reads the data set anew and forgets every change (paid members, uploads, submissions). */
    public static void reset() {
        if (!isHome()) {
            callHome("reset", new Class<?>[0]);
            return;
        }
        store = Store.load();
    }

    /**
     * What an upload endpoint received, oldest first, each as its field names and values: "points" (SetPointLogin
     * nodes), "feedback", "memberLevel", "useTime", "phoneInfo", "token" (issued tokens).
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String what) {
        if (!isHome()) {
            return (List<Map<String, String>>) callHome("received", new Class<?>[] { String.class }, what);
        }
        return store().received(what);
    }

    static Store store() {
        if (store == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return store;
    }

    private static boolean isHome() {
        try {
            return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader())
                    == StubServer.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    private static Object callHome(String name, Class<?>[] types, Object... args) {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader())
                    .getMethod(name, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            Handler handler = routes.get(call.path.toLowerCase(Locale.ROOT));
            if (handler == null) {
                handler = MediaApi.fallback(call);
            }
            if (handler == null) {
                call.send(404, "text/plain; charset=utf-8", "not found: " + call.path);
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.send(500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + call.host + exchange.getRequestURI() + " -> "
                    + exchange.getResponseCode());
        }
    }

    /** One request: its host, path, parameters (query and form, names case-insensitive) and body. */
    static class Call {
        final HttpExchange exchange;
        final String host;
        final String path;
        final String body;
        final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getPath();
            readParams(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            body = bytes.toString(StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && !body.trim().startsWith("<")) {
                readParams(body);
            }
        }

        private void readParams(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The parameter's value, "" when it is missing. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The body as an XML document, or null when it is not one. */
        Document bodyXml() {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                builder.setErrorHandler(null);
                return builder.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                return null;
            }
        }

        void xml(Xml xml) throws IOException {
            send(200, "text/xml; charset=utf-8", xml.toString());
        }

        void json(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json);
        }

        void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            }
            exchange.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
            if (!head && bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    /** Builds an XML answer in one line (no whitespace between elements); text is escaped. */
    static class Xml {
        private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        Xml open(String tag) {
            out.append('<').append(tag).append('>');
            return this;
        }

        Xml close(String tag) {
            out.append("</").append(tag).append('>');
            return this;
        }

        Xml el(String tag, String text) {
            return open(tag).text(text).close(tag);
        }

        Xml text(String text) {
            out.append(escape(text));
            return this;
        }

        /** An element with attributes in the given order: name, value, name, value... */
        Xml el(String tag, String text, String... attributes) {
            out.append('<').append(tag);
            for (int i = 0; i < attributes.length; i += 2) {
                out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
            out.append('>');
            return text(text).close(tag);
        }

        static String escape(String text) {
            if (text == null) {
                return "";
            }
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }

    /** A JSON string literal. */
    static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** A flat JSON object of string values: name, value, name, value... */
    static String jsonObject(String... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(json(namesAndValues[i])).append(':').append(json(namesAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    /** The encoding of the paramValue / ret fields: Base64 of the UTF-8 text (what frame.param.ParamParser undoes). */
    static String encodeParam(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
