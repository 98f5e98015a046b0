/*
 * Stand-in for the app's own backend servers, which are not here: a plain HTTP server on the JDK's
 * com.sun.net.httpserver that answers the program's calls from the request and keeps its state in memory. It runs only
 * when started (main, or a test's Backend.start); the app reaches it only when the setting backend.url points there.
 * Each area of the program registers its calls from a file of its own (SignIn, Home, Ride, ...).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** Answers one call: a Map or List (sent as JSON), a String (sent as it is), or null for {"status":"SUCCESS"}. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer sent with an HTTP error status: a refusal that the app reads from the body of a failed call. */
    public static final class Refusal {
        final int status;
        final Object answer;

        Refusal(int status, Object answer) {
            this.status = status;
            this.answer = answer;
        }
    }

    /** Refuses a call with the HTTP status given (never 401 or 422) and the answer as its body. */
    public static Refusal refuse(int status, Object answer) {
        return new Refusal(status, answer);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Accounts accounts = new Accounts();
    /** The payments area, whose dues a payment made elsewhere (the UPI SDK's) settles. */
    Payments payments;
    private HttpServer server;

    private Backend() {
        new SignIn(this);
        new Home(this);
        new Ride(this);
        new Products(this);
        payments = new Payments(this);
        new Wallet(this);
        new Passes(this);
        new Account(this);
        new Upi(this);
        new PassPlans(this);
        new ApayEvents(this);
        new Shuttle(this);
        new Share(this);
        new OutstationCabs(this);
        new Push(this);
    }

    /** The handler registered for a path so far, or null (an area that answers part of another's call chains it). */
    public Handler route(String path) {
        return routes.get(Request.normalise(path));
    }

    /** Registers the handler of a path, given without its leading slash (as the code builds it under the base). */
    public void on(String path, Handler handler) {
        routes.put(Request.normalise(path), handler);
    }

    /** Starts a stand-in on the loopback address; port 0 takes a free port. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value of the setting backend.url that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Handler handler = routes.get(request.path);
        Object answer;
        try {
            answer = handler == null ? null : handler.handle(request);
        } catch (Exception e) {
            log(request.method + " /" + request.path + " failed: " + e);
            answer = Collections.singletonMap("status", "FAILURE");
        }
        if (handler == null) {
            log(request.method + " /" + request.path + " (no handler)");
        } else {
            log(request.method + " /" + request.path);
        }
        int status = 200;
        if (answer instanceof Refusal) {
            status = ((Refusal) answer).status;
            answer = ((Refusal) answer).answer;
        }
        if (answer == null) {
            answer = Collections.singletonMap("status", "SUCCESS");
        }
        byte[] body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(String line) {
        System.out.println("standin: " + line);
    }

    /** Starts the stand-in on the port given (default 8080) and serves until stopped. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("serving; start the app with -Dbackend.url=" + backend.url());
    }
}
