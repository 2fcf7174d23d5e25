/*
 * Stand-in for the shop's backend and geo-IP service (not the real backend), for running and
 * testing the app on this machine. It serves every call of app.shopping.api.ShopApi under
 * /api/<version>/ and JsonApi's /json from the data in seed.json (see ShopStore), plus a
 * placeholder PNG for every /images/... path, the payment page (/pay/<identifier>) that a placed
 * order's payment URL points at, and the content pages as HTML (/pages/<id>).
 *
 * Start it on its own (port from the setting shop.port, default 8080; seed from the first
 * argument or the setting shop.seed, default the seed.json next to this file):
 *
 *   mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.server.ShopServer -Dexec.classpathScope=test -Dshop.port=8080
 *
 * and point the app at it with -Dshop.baseUrl=http://localhost:8080/ -Dshop.geoIpUrl=http://localhost:8080/
 * (and the API key of seed.json). Tests call ShopServer.start(port) and ShopServer.stop() in their JVM.
 *
 * Every /api/ call needs the Basic auth the app sends ("apiKey:placeholder", checked against the
 * seed's "apikey"); when the request carries the app's API-hash header, that must be the SHA-256
 * of method + URL + API key + body, as the app's interceptor computes it. Otherwise the answer is 401.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.server.ShopStore.ApiError;

public final class ShopServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static ShopStore store;
    private static byte[] placeholderPng;

    private ShopServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = start(Integer.getInteger("shop.port", 8080), args.length > 0 ? args[0] : System.getProperty("shop.seed"));
        System.out.println("Shop stand-in on http://localhost:" + port + "/ (API key \"" + store.apiKey() + "\"); stop with Ctrl+C");
        Thread.currentThread().join();
    }

    /** Starts on localhost with a fresh copy of the seed data; port 0 picks a free port. Returns the port. */
    public static int start(int port) throws IOException {
        return start(port, System.getProperty("shop.seed"));
    }

    public static synchronized int start(int port, String seedPath) throws IOException {
        stop();
        try (Reader seed = new InputStreamReader(openSeed(seedPath), StandardCharsets.UTF_8)) {
            store = new ShopStore(seed);
        }
        if (placeholderPng == null) placeholderPng = placeholder();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", ShopServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The settings it serves (tests change a setting here before the app loads it). */
    public static JsonObject settings() {
        return store.settings();
    }

    /** The API key this stand-in's own settings accept. */
    public static String apiKey() {
        return store.apiKey();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The given file; else seed.json on the class path (test resource stubs/server/seed.json) or under the working directory. */
    private static InputStream openSeed(String path) throws IOException {
        if (path != null && !path.isEmpty()) return new FileInputStream(path);
        InputStream in = ShopServer.class.getResourceAsStream("/stubs/server/seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/server/seed.json"));
    }

    private static byte[] placeholder() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0E0E0));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0x9E9E9E));
        g.drawRect(0, 0, 63, 63);
        g.drawLine(0, 0, 63, 63);
        g.drawLine(0, 63, 63, 0);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort());
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/images/")) {
                // Every /images/ path gets the same generated 64 by 64 grey placeholder PNG,
                // whatever image the path names, where a real image host returns the named image.
                send(ex, 200, "image/png", placeholderPng);
            } else if (path.equals("/json")) {
                // The location comes only from the seed's geoip network list, matched against the
                // caller's own address; an address outside every listed network gets status fail,
                // where a real geo-IP service looks up any public address.
                sendJson(ex, 200, store.geo(ex.getRemoteAddress().getAddress(), query.get("fields")), base);
            } else if (path.startsWith("/pay/")) {
                // Merely opening this page marks an awaiting order paid: no payment provider is
                // reached and no money is collected, unlike a real payment page, which only
                // reports success after a payment.
                ShopStore.PurchaseOrder o = store.pay(path.substring("/pay/".length()));
                sendHtml(ex, o == null ? 404 : 200, o == null ? "<h1>Unknown payment</h1>"
                        : String.format("<h1>Payment received</h1><p>Order %s, %.2f, is %s. You can go back to the app.</p>",
                        o.ordernumber, store.amount(o), o.paymentstatus));
            } else if (path.startsWith("/pages/")) {
                ShopStore.Page p = store.page(ShopStore.number(path.substring("/pages/".length()), "page id"));
                sendHtml(ex, 200, p.content);
            } else if (path.equals("/")) {
                sendHtml(ex, 200, "<h1>Shop stand-in</h1><p>The API is under /api/&lt;version&gt;/.</p>");
            } else if (path.startsWith("/api/") && path.indexOf('/', 5) > 0) {
                authorize(ex, base, body);
                String endpoint = path.substring(path.indexOf('/', 5) + 1);
                String text = new String(body, StandardCharsets.UTF_8);
                JsonObject json = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                sendJson(ex, 200, api(ex.getRequestMethod(), endpoint, query, json), base);
            } else {
                throw new ApiError(404, "Not found: " + path);
            }
        } catch (ApiError e) {
            sendJson(ex, e.status, Map.of("errormessage", e.messages), "");
        } catch (RuntimeException e) {
            sendJson(ex, e instanceof IllegalStateException || e instanceof NumberFormatException
                    || e instanceof com.google.gson.JsonParseException ? 400 : 500,
                    Map.of("errormessage", new String[] {"The request could not be processed: " + e}), "");
        } finally {
            ex.close();
        }
    }

    private static void authorize(HttpExchange ex, String base, byte[] body) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String key = null;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                key = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
            } catch (IllegalArgumentException ignored) {
                // not Base64: no key
            }
        }
        if (key == null || !key.equals(store.apiKey())) throw new ApiError(401, "Invalid API key");
        String hash = ex.getRequestHeaders().getFirst("Apptonize-api-hash");
        if (hash != null) {
            String raw = ex.getRequestURI().getRawQuery();
            String url = base + ex.getRequestURI().getRawPath() + (raw != null ? "?" + raw : "");
            if (!hash.equalsIgnoreCase(sha256(ex.getRequestMethod() + url + key + new String(body, StandardCharsets.UTF_8)))) {
                throw new ApiError(401, "Invalid request hash");
            }
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object api(String method, String endpoint, Map<String, String> q, JsonObject body) {
        switch (method + " " + endpoint) {
            case "GET settings": return store.settings();
            case "GET menu": return store.menu();
            case "GET contentblock": return store.contentBlocks();
            case "GET customcontent": return store.customContent();
            case "GET productcategories": return store.categories();
            case "GET brands": return store.brands();
            case "GET country": return store.countries();
            case "GET pages": return store.pageJson(ShopStore.number(required(q, "id"), "id"));
            case "GET productfiltervalues": return store.filterValues();
            case "GET products/filters": return store.productFilters(ShopStore.number(required(q, "categoryid"), "categoryid"));
            case "GET product":
                return q.containsKey("producturl") ? store.productByUrl(q.get("producturl"))
                        : store.productById(ShopStore.number(required(q, "id"), "id"));
            case "GET products": {
                int offset = Integer.parseInt(q.getOrDefault("offset", "0")), quantity = Integer.parseInt(q.getOrDefault("quantity", "100"));
                if (q.containsKey("brandid")) return store.productsByBrand(ShopStore.number(q.get("brandid"), "brandid"), offset, quantity, q.get("sorting"));
                return store.productsByCategory(ShopStore.number(required(q, "categoryid"), "categoryid"), offset, quantity, q.get("sorting"));
            }
            case "GET products/search": return store.search(q);
            case "GET products/autocomplete": return store.autocomplete(q.get("input"));
            case "POST products/productbyids": return store.productsByIds(body);
            case "GET product/reviews": return store.reviews(ShopStore.number(required(q, "productid"), "productid"));
            case "POST reviews/create": store.createReview(body); return Map.of("result", true);
            case "POST usermanagement/register": return store.register(body);
            case "POST usermanagement/login": return store.login(body);
            case "GET usermanagement/account": return store.account(q.get("customerid"), q.get("customeridentifier"));
            case "PUT usermanagement/account": return store.updateAccount(body);
            case "POST usermanagement/resetpassword": return store.resetPassword(body);
            case "GET usermanagement/orders": return store.orders(q.get("customerid"), q.get("customeridentifier"));
            case "GET usermanagement/order": return store.order(required(q, "id"), q.get("customerid"), q.get("customeridentifier"));
            case "GET shoppingcart/check": return store.checkCart(q.get("id"));
            case "POST purchaseorder/create": return store.createOrder(body);
            case "PUT purchaseorder/update": return store.updateOrder(body);
            case "PUT purchaseorder/deliverymethod": return store.setDeliveryMethod(body);
            case "PUT purchaseorder/discountcode": return store.applyDiscountCode(body);
            case "PUT purchaseorder/removediscountcode": return store.removeDiscountCode(body);
            case "GET purchaseorder/paymentmethods": return store.paymentMethods(q.get("purchaseorderid"), q.get("purchaseorderidentifier"));
            case "PUT purchaseorder/paymentmethod": return store.setPaymentMethod(body);
            case "PUT purchaseorder/submit": return store.submit(body);
            case "GET purchaseorder/paymentstatus": return store.paymentStatus(q.get("purchaseorderid"), q.get("purchaseorderidentifier"));
            default: throw new ApiError(404, "No endpoint " + method + " " + endpoint);
        }
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "The parameter " + name + " is missing");
        return v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** "{base}" in the data becomes this server's address as the caller reached it. */
    private static void sendJson(HttpExchange ex, int status, Object value, String base) throws IOException {
        String json = ShopStore.GSON.toJson(value).replace("{base}", base);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
