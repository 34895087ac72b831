// Replacement for the app's backend and the outside services it calls (SMS gateway, card-payment page, dispatch), on the JDK's HTTP server.
// Standalone run (from the repository root, foreground, Ctrl-C stops it):
//   javac -d target/stubserver $(find stubs/server/src -name '*.java') && java -cp target/stubserver:stubs/server/data stubserver.StubServer 18089
// Arguments: [port, default 18089] [seed file, default: classpath /seed.txt, else stubs/server/data/seed.txt].
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the app's backend and outside services, on the JDK's built-in HTTP server.
 *
 * <p>Routes (the base URLs of src/main/res/values/settings.xml):
 * <ul>
 * <li>{@code /api/<name>.php} (POST form; pay_accept.php and pay_exception.php also GET): the
 * backend;</li>
 * <li>{@code /api/dp/<userid>}, {@code /api/dp/driver_<id>}, {@code /api/img/<name>} (GET): PNG
 * placeholders, 404 for unknown ids and names;</li>
 * <li>{@code /pay/page?...} (GET): hosted card-payment page, answers unpaid (302 to the exception
 * URL) unless a test set {@link #paymentApproved};</li>
 * <li>{@code /sms/send?...} (POST): SMS gateway, records every message ({@link #lastSmsTo});</li>
 * <li>{@code /dispatch/newbooking?...} (GET): booking dispatch, assigns the nearest free driver;</li>
 * <li>{@code /push/customer_device_id?...} (GET): push player id.</li>
 * </ul>
 * State lives in memory; the seed file gives drivers, car types, pay and card types, offers and
 * promo codes, saved cards, past rides and the latest app version. One line per request goes to
 * standard output. Threads are daemons: a running server does not keep a JVM alive.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18089;

    /**
     * Whether the hosted payment page answers "paid". The server itself never sets it: it answers
     * unpaid unless a test replaces this supplier (and puts back {@code () -> false} afterwards).
     */
    public static volatile BooleanSupplier paymentApproved = () -> false;

    /** One message the SMS gateway accepted (or the server sent itself, e.g. a new password). */
    public static final class Sms {
        private final String number;
        private final String sender; // recorded as the SMS gateway receives it; nothing reads it
        private final String text;
        private final long time; // System.currentTimeMillis() when recorded; nothing reads it

        Sms(String number, String sender, String text, long time) {
            this.number = number;
            this.sender = sender;
            this.text = text;
            this.time = time;
        }

        /** Destination, digits only (e.g. "2348012345678"). */
        public String number() {
            return number;
        }

        /** The message text, percent-decoded once. */
        public String text() {
            return text;
        }

        @Override
        public String toString() {
            return "Sms{" + number + ": " + text + "}";
        }
    }

    private static final Set<String> GET_TOO = new HashSet<String>(Arrays.asList("pay_accept.php", "pay_exception.php"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final Seed seed;
    private final int port;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private StubServer(HttpServer http, ExecutorService pool, Backend backend, Seed seed) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
        this.seed = seed;
        this.port = http.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String seedPath = args.length > 1 ? args[1] : null;
        StubServer server = start(port, seedPath);
        System.out.println("[stubserver] listening on " + server.baseUrl() + " (seed: " + server.seed.source + "); Ctrl-C stops it");
        server.stopped.await();
    }

    /** Starts a new server on 127.0.0.1:port (0 = any free port) with the default seed. */
    public static StubServer start(int port) {
        return start(port, null);
    }

    /** Starts a new server on 127.0.0.1:port with the seed file at seedPath (null = default). */
    public static StubServer start(int port, String seedPath) {
        try {
            Seed seed = Seed.load(seedPath);
            Backend backend = new Backend(seed);
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
            ExecutorService pool = Executors.newCachedThreadPool(new DaemonThreads());
            final StubServer server = new StubServer(http, pool, backend, seed);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    server.handle(exchange);
                }
            });
            http.setExecutor(pool);
            // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                }
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server could not start on port " + port + ": " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stub server", e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The newest SMS to that number (non-digits ignored), or null. */
    public Sms lastSmsTo(String number) {
        String digits = Backend.digits(number);
        List<Sms> all = backend.outbox();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).number().equals(digits)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Stops the server (idempotent). */
    public void stop() {
        if (stopped.getCount() == 0) {
            return;
        }
        http.stop(0);
        pool.shutdownNow();
        stopped.countDown();
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) {
        long t0 = System.nanoTime();
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        Backend.Reply reply;
        try {
            reply = route(ex, method, path, uri.getRawQuery());
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Backend.Reply.text(500, "Internal error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (reply.location != null) {
                ex.getResponseHeaders().set("Location", reply.location);
            }
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (IOException e) {
            System.out.println("[stubserver] reply failed: " + e);
        } finally {
            ex.close();
        }
        long ms = (System.nanoTime() - t0) / 1000000L;
        System.out.println("[stubserver] " + method + " " + path + " -> " + reply.status + " " + reply.summary + " (" + ms + " ms)");
    }

    private Backend.Reply route(HttpExchange ex, String method, String path, String rawQuery) throws IOException {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (path.startsWith("/api/")) {
            String rest = path.substring("/api/".length());
            if (rest.startsWith("dp/") || rest.startsWith("img/")) {
                if (!get) {
                    return notAllowed();
                }
                boolean dp = rest.startsWith("dp/");
                String name = Http.decode(rest.substring(dp ? 3 : 4));
                boolean known = dp ? backend.knownPicture(name) : backend.knownImage(name);
                if (!known) {
                    return Backend.Reply.text(404, "Not found");
                }
                int colour = dp ? (name.startsWith("driver_") ? 0x3A6EA5 : 0x8A8F98) : Png.colourFor(name);
                return Backend.Reply.png(Png.solid(48, 48, colour));
            }
            if (!Backend.ROUTES.containsKey(rest)) {
                return Backend.Reply.text(404, "Not found");
            }
            if (!post && !(get && GET_TOO.contains(rest))) {
                return notAllowed();
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            Http.addForm(params, rawQuery);
            if (post) {
                Http.addForm(params, readBody(ex));
            }
            return backend.api(rest, new Backend.Params(params), apiBase(ex));
        }
        if ("/pay/page".equals(path)) {
            if (!get) {
                return notAllowed();
            }
            return backend.payPage(rawQuery, paid());
        }
        if ("/sms/send".equals(path)) {
            if (!post) {
                return notAllowed();
            }
            return backend.sms(new Backend.Params(Http.form(rawQuery)));
        }
        if ("/dispatch/newbooking".equals(path)) {
            if (!get) {
                return notAllowed();
            }
            return backend.dispatch(new Backend.Params(Http.form(rawQuery)));
        }
        if ("/push/customer_device_id".equals(path)) {
            if (!get) {
                return notAllowed();
            }
            return backend.push(new Backend.Params(Http.form(rawQuery)));
        }
        return Backend.Reply.text(404, "Not found");
    }

    private static Backend.Reply notAllowed() {
        return Backend.Reply.text(405, "Method not allowed");
    }

    private static boolean paid() {
        BooleanSupplier s = paymentApproved;
        try {
            return s != null && s.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** api base as the client addressed it ("http://<Host>/api/"), for picture URLs in replies. */
    private String apiBase(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-:\\[\\]]+") || host.contains("null")) {
            host = "127.0.0.1:" + port;
        }
        return "http://" + host + "/api/";
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final class DaemonThreads implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
