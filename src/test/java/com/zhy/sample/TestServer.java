package com.zhy.sample;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Test helper: a loopback HTTP server that the app reaches through the JVM proxy settings. It answers
 * by the end of the path (case-insensitive) and keeps the form fields last sent to each path. The
 * backend's paths (/app.php/...) are answered only over HTTPS: the https proxy port answers CONNECT and
 * relays to a TLS server with the stand-in's key (stubs/server/app-server.p12, the test JVM's key and trust
 * store).
 */
public class TestServer implements AutoCloseable {

    private static final Pattern part = Pattern.compile(
            "name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> sent = new ConcurrentHashMap<>();
    /** How long each answer waits, in milliseconds. */
    volatile long delay;

    public TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler handler = exchange -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String path = exchange.getRequestURI().getPath().toLowerCase();
            Map<String, String> fields = parse(exchange.getRequestBody());
            fields.put("head", String.valueOf(exchange.getRequestHeaders().getFirst("head")));
            byte[] answer = null;
            for (Map.Entry<String, byte[]> entry : answers.entrySet())
                if (path.endsWith(entry.getKey()) && (exchange instanceof HttpsExchange || !path.contains("/app.php/"))) {
                    sent.put(entry.getKey(), fields);
                    answer = entry.getValue();
                }
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null)
                    out.write(answer);
            }
        };
        server.createContext("/", handler);
        server.start();
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/", handler);
        tls.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::tunnel);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Answers each CONNECT with 200, then relays the bytes both ways between the client and the TLS server. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> {
                    try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        for (int tail = 0, b; tail != 0x0d0a0d0a && (b = in.read()) >= 0; )
                            tail = tail << 8 | b;
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        daemon(() -> relay(target, c));
                        relay(c, target);
                    } catch (IOException e) {
                        // the client or the TLS server closed the connection
                    }
                });
            }
        } catch (IOException e) {
            // the tunnel was closed
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed or reset the connection: end the other too, or its request waits for its read timeout
            try {
                to.close();
            } catch (IOException closed) {
                // already closed
            }
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers requests whose path ends with path (lower case) with the JSON {code, msg, data}. */
    public TestServer answer(String path, String code, String msg, String data) {
        return answer(path, ("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Answers requests whose path ends with path (lower case) with these bytes. */
    public TestServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    /** The fields last sent to path, with the "head" header; null when nothing was sent. */
    public Map<String, String> sent(String path) {
        return sent.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String body = bytes.toString(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new ConcurrentHashMap<>();
        Matcher matcher = part.matcher(body);
        if (body.startsWith("--")) {
            while (matcher.find())
                fields.put(matcher.group(1), matcher.group(2) != null ? "file:" + matcher.group(2)
                        : new String(matcher.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
