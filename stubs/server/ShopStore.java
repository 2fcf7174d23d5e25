/*
 * Stand-in for the shop's backend and geo-IP service (not the real backend): the in-memory store
 * behind ShopServer. It is loaded from seed.json with Gson; catalog queries, accounts, purchase
 * orders, payments and reviews work on it, and every change lives in memory until the server stops.
 * JSON keys are the ones the app's models (shop.model.*) read.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ShopStore {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused request: the HTTP status and the messages of the app's ErrorResponse shape. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String[] messages;

        ApiError(int status, String... messages) {
            super(String.join(", ", messages));
            this.status = status;
            this.messages = messages;
        }
    }

    // ---- seed.json, bound by Gson (field names are the seed's keys) ----

    static final class Seed {
        String apikey;
        JsonObject settings, contentblocks, customcontent;
        List<JsonObject> menu, countries;
        List<Category> categories;
        List<Brand> brands;
        List<Filter> filters;
        List<Product> products;
        List<Page> pages;
        List<GeoEntry> geoip;
        List<DeliveryMethod> deliverymethods;
        List<PaymentMethod> paymentmethods;
        List<DiscountCode> discountcodes;
        List<Gift> gifts;
        List<Customer> customers;
        List<PurchaseOrder> orders;
    }

    static final class Category {
        long id;
        String name, displaytype, sorting, img, url;
        List<Category> subcategories = new ArrayList<>();
    }

    static final class Brand {
        long id;
        String title, content;
        boolean visibility = true;
        JsonObject image;
    }

    static final class Filter {
        long id;
        String name;
        List<JsonObject> pfv;
    }

    static final class Product {
        long id, brandid, hits;
        String name, fulltitle, slug, created, shortdescription, description;
        double taxrate;
        List<Long> categories = new ArrayList<>(), relatedproducts = new ArrayList<>(), filtervalues = new ArrayList<>();
        List<String> images = new ArrayList<>();
        JsonObject deliverytimeframe, extradata;
        List<Option> options = new ArrayList<>();
        List<Variant> variants = new ArrayList<>();
        List<JsonObject> specifications = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
    }

    static final class Option {
        String id, name;
        List<OptionValue> values = new ArrayList<>();
    }

    static final class OptionValue {
        String id, name;
    }

    static final class Variant {
        String id, image;
        List<String> optionids = new ArrayList<>();
        double price, originalprice;
        int instock;
        boolean isbackorder, isdefault;
    }

    static final class Review {
        long id;
        float stars;
        String author, content, datetime, customerid;
    }

    static final class Page {
        long id;
        String title, content;
    }

    static final class GeoEntry {
        String network, countryCode, country, city;
    }

    static final class DeliveryMethod {
        String deliverymethodid, name, description;
        double deliverycosts, taxrate, freefrom;
        List<JsonObject> options = new ArrayList<>();
    }

    static final class PaymentMethod {
        String providerid, methodid, name, icon;
        double paymentcosts, taxrate;
        List<JsonObject> options = new ArrayList<>();
    }

    static final class DiscountCode {
        String code, description;
        double percentage, amount, minimumorder;
    }

    static final class Gift {
        long id;
        String name;
        double fromamount;
        List<Long> productids = new ArrayList<>();
    }

    static final class Customer {
        String customerid, customeridentifier, email, password, language;
        boolean newsletter;
        Contact customer = new Contact();
        List<Address> addresses = new ArrayList<>();
    }

    /** Customer2.Contact */
    static final class Contact {
        String companyname, firstname, middlename, lastname, email, phonenumber, mobilephonenumber, idnumber, vatnumber, cocnumber;
    }

    /** Customer2.Address */
    static final class Address {
        String id;
        boolean isbillingaddress, isdeliveryaddress, isdefault;
        String companyname, theattentionof, firstname, lastname, street, housenumber, extension, zipcode, city, countrycode, phone;
    }

    /** A purchase order; once submitted (ordernumber set) it is also one of the customer's orders. */
    static final class PurchaseOrder {
        long id;
        String identifier, customerid, ordernumber, date_add, paymentstatus, usercomments;
        Contact contact;
        Address billingaddress, deliveryaddress;
        List<Line> lines = new ArrayList<>();
        String deliverymethodid, discountcode, providerid, methodid;
        Map<String, String> deliveryoptions = new LinkedHashMap<>(), paymentoptions = new LinkedHashMap<>();
    }

    /** An order line; name, price and tax are fixed when the line is made. */
    static final class Line {
        long productid, giftid;
        String variantid, name, img, variantname;
        int quantity;
        double price, taxrate;
        boolean gift;
    }

    // ---- state ----

    private final Seed seed;
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private final Map<Long, Long> parents = new HashMap<>();
    private final Map<Long, PurchaseOrder> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextOrderId = 5001, nextOrderNumber = 10001, nextReviewId = 1;

    ShopStore(Reader seedJson) {
        // All data is read once from the seed and kept only in memory, so every account, order,
        // review and stock change is lost when ShopServer.start builds a new store, whereas a real
        // backend keeps its data.
        seed = GSON.fromJson(seedJson, Seed.class);
        for (Product p : seed.products) {
            products.put(p.id, p);
            for (Review r : p.reviews) nextReviewId = Math.max(nextReviewId, r.id + 1);
        }
        indexCategories(seed.categories, null);
        for (PurchaseOrder o : seed.orders) {
            for (Line l : o.lines) if (l.name == null) fillLine(l, product(l.productid), variant(product(l.productid), l.variantid), l.quantity);
            orders.put(o.id, o);
            nextOrderId = Math.max(nextOrderId, o.id + 1);
            if (o.ordernumber != null) nextOrderNumber = Math.max(nextOrderNumber, Long.parseLong(o.ordernumber.replaceAll("\\D", "")) + 1);
        }
    }

    private void indexCategories(List<Category> list, Long parent) {
        for (Category c : list) {
            categories.put(c.id, c);
            if (parent != null) parents.put(c.id, parent);
            indexCategories(c.subcategories, c.id);
        }
    }

    String apiKey() {
        return seed.apikey;
    }

    // ---- small helpers ----

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static double ex(double price, double taxrate) {
        return round2(price / (1 + taxrate));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A text field of a request body; absent, null or the number 0 (the app's "no value") give null. */
    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == 0) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean flag(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : Boolean.parseBoolean(e.getAsString());
    }

    static int integer(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static long number(String s, String what) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "Invalid " + what + ": " + s);
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The order keeps the contact and addresses as they were when it was made. */
    private static <T> T copy(T o, Class<T> type) {
        return o == null ? null : GSON.fromJson(GSON.toJson(o), type);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- settings, navigation, content ----

    synchronized JsonObject settings() {
        return seed.settings;
    }

    synchronized List<JsonObject> menu() {
        return seed.menu;
    }

    synchronized JsonObject contentBlocks() {
        return seed.contentblocks;
    }

    synchronized JsonObject customContent() {
        return seed.customcontent;
    }

    synchronized List<Category> categories() {
        return seed.categories;
    }

    synchronized List<Brand> brands() {
        return seed.brands;
    }

    synchronized List<JsonObject> countries() {
        return seed.countries;
    }

    synchronized List<Filter> filterValues() {
        return seed.filters;
    }

    synchronized Page page(long id) {
        for (Page p : seed.pages) if (p.id == id) return p;
        throw new ApiError(404, "Page " + id + " not found");
    }

    synchronized Map<String, Object> pageJson(long id) {
        Page p = page(id);
        return obj("title", p.title, "content", p.content);
    }

    // ---- catalog ----

    private Product product(long id) {
        Product p = products.get(id);
        if (p == null) throw new ApiError(404, "Product " + id + " not found");
        return p;
    }

    private static Variant defaultVariant(Product p) {
        for (Variant v : p.variants) if (v.isdefault) return v;
        return p.variants.get(0);
    }

    private static Variant variant(Product p, String variantId) {
        if (blank(variantId)) return defaultVariant(p);
        for (Variant v : p.variants) if (v.id.equals(variantId.trim())) return v;
        throw new ApiError(400, "Variant " + variantId + " of " + p.name + " does not exist");
    }

    private Set<Long> subtree(long categoryId) {
        Set<Long> ids = new LinkedHashSet<>();
        Category c = categories.get(categoryId);
        if (c != null) collect(c, ids);
        return ids;
    }

    private static void collect(Category c, Set<Long> ids) {
        ids.add(c.id);
        for (Category s : c.subcategories) collect(s, ids);
    }

    /** The product's categories and all their ancestors. */
    private List<Long> categoryPath(Product p) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Long c : p.categories) {
            for (Long id = c; id != null; id = parents.get(id)) ids.add(id);
        }
        return new ArrayList<>(ids);
    }

    private boolean inCategory(Product p, long categoryId) {
        Set<Long> tree = subtree(categoryId);
        for (Long c : p.categories) if (tree.contains(c)) return true;
        return false;
    }

    private Brand brand(long id) {
        for (Brand b : seed.brands) if (b.id == id) return b;
        return null;
    }

    private String brandName(Product p) {
        Brand b = brand(p.brandid);
        return b == null ? null : b.title;
    }

    private static String variantName(Product p, Variant v) {
        List<String> names = new ArrayList<>();
        for (Option o : p.options) for (OptionValue val : o.values) if (v.optionids.contains(val.id)) names.add(val.name);
        return names.isEmpty() ? null : String.join(" / ", names);
    }

    private static double discountFraction(double price, double original) {
        return original > price ? Math.round((original - price) / original * 10000.0) / 10000.0 : 0;
    }

    private static Map<String, Object> ratings(Product p) {
        Map<String, Integer> perScore = new TreeMap<>();
        for (int s = 1; s <= 5; s++) perScore.put(String.valueOf(s), 0);
        double sum = 0;
        for (Review r : p.reviews) {
            perScore.merge(String.valueOf(Math.max(1, Math.min(5, Math.round(r.stars)))), 1, Integer::sum);
            sum += r.stars;
        }
        float avg = p.reviews.isEmpty() ? 0f : (float) (Math.round(sum / p.reviews.size() * 10) / 10.0);
        return obj("numberofratings", p.reviews.size(), "numberofratingsperscore", perScore, "averagerating", avg);
    }

    /** shop.model.Product, the list item. */
    private Map<String, Object> summaryJson(Product p) {
        Variant d = defaultVariant(p);
        Map<String, Object> r = ratings(p);
        boolean manyPrices = p.variants.stream().map(v -> v.price).distinct().count() > 1;
        return obj("id", p.id, "name", p.name, "brand", brandName(p),
                "defaultvariant", obj("isbackorder", d.isbackorder, "instock", d.instock),
                "price", d.price, "price_ex", ex(d.price, p.taxrate), "many_prices", manyPrices,
                "originalprice", d.originalprice, "originalprice_ex", d.originalprice > 0 ? ex(d.originalprice, p.taxrate) : 0.0,
                "discountpercentage", discountFraction(d.price, d.originalprice),
                "img", p.images.isEmpty() ? null : p.images.get(0),
                "averagerating", r.get("averagerating"), "numberofratings", r.get("numberofratings"));
    }

    /** Product2.ProductVariant */
    private static Map<String, Object> variantJson(Product p, Variant v) {
        String img = v.image != null ? v.image : (p.images.isEmpty() ? null : p.images.get(0));
        return obj("id", v.id, "optionids", v.optionids, "price", v.price, "price_ex", ex(v.price, p.taxrate),
                "originalprice", v.originalprice, "originalprice_ex", v.originalprice > 0 ? ex(v.originalprice, p.taxrate) : 0.0,
                "taxrate", p.taxrate, "instock", v.instock, "isbackorder", v.isbackorder, "isdefault", v == defaultVariant(p),
                "image", img == null ? null : obj("img", img, "img_t", img.replace(".png", "-thumb.png")));
    }

    private static List<Map<String, Object>> variantsJson(Product p) {
        return p.variants.stream().map(v -> variantJson(p, v)).collect(Collectors.toList());
    }

    /** shop.model.Product2, the product page. */
    private Map<String, Object> detailJson(Product p) {
        Map<String, Object> m = summaryJson(p);
        m.remove("defaultvariant");
        m.remove("img");
        m.remove("averagerating");
        m.remove("numberofratings");
        m.put("fulltitle", p.fulltitle);
        m.put("brandid", p.brandid);
        m.put("websiteurl", "{base}/products/" + p.slug);
        m.put("images", p.images.stream().map(i -> obj("img", i)).collect(Collectors.toList()));
        m.put("shortdescription", p.shortdescription);
        m.put("description", p.description);
        m.put("deliverytimeframe", p.deliverytimeframe);
        m.put("ratings", ratings(p));
        m.put("relatedproducts", p.relatedproducts);
        m.put("extradata", p.extradata);
        m.put("options", p.options);
        m.put("variants", variantsJson(p));
        m.put("specifications", p.specifications);
        return m;
    }

    synchronized Map<String, Object> productById(long id) {
        Product p = product(id);
        p.hits++;
        return detailJson(p);
    }

    /** The URL may be the product's full website URL, its path or its slug. */
    synchronized Map<String, Object> productByUrl(String url) {
        String slug = url == null ? "" : url.trim().replaceAll("[?#].*$", "").replaceAll("/+$", "");
        slug = slug.substring(slug.lastIndexOf('/') + 1).replaceAll("\\.html?$", "");
        for (Product p : products.values()) {
            if (p.slug.equalsIgnoreCase(slug)) {
                p.hits++;
                return detailJson(p);
            }
        }
        throw new ApiError(404, "No product at " + url);
    }

    private Comparator<Product> sorter(String sorting) {
        String s = sorting == null ? "" : sorting.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "mostviewed": return Comparator.comparingLong((Product p) -> p.hits).reversed();
            case "newest": return Comparator.comparing((Product p) -> p.created == null ? "" : p.created).reversed();
            case "name_asc": return Comparator.comparing((Product p) -> p.name.toLowerCase(Locale.ROOT));
            case "name_desc": return Comparator.comparing((Product p) -> p.name.toLowerCase(Locale.ROOT)).reversed();
            case "price_asc": return Comparator.comparingDouble((Product p) -> defaultVariant(p).price);
            case "price_desc": return Comparator.comparingDouble((Product p) -> defaultVariant(p).price).reversed();
            default: return (a, b) -> 0; // seed order
        }
    }

    private static List<Map<String, Object>> counts(Map<Long, Integer> counts) {
        return counts.entrySet().stream().map(e -> obj("id", e.getKey(), "count", e.getValue())).collect(Collectors.toList());
    }

    /** shop.model.CategoryFilter: one page of the matches plus counts per category and brand and the price range. */
    private Map<String, Object> listing(List<Product> matches, String sorting, int offset, int quantity, String categoryName, String brandName) {
        List<Product> sorted = new ArrayList<>(matches);
        sorted.sort(sorter(sorting));
        Map<Long, Integer> byCategory = new LinkedHashMap<>(), byBrand = new LinkedHashMap<>();
        double min = Double.MAX_VALUE, max = 0;
        for (Product p : sorted) {
            for (Long c : categoryPath(p)) byCategory.merge(c, 1, Integer::sum);
            byBrand.merge(p.brandid, 1, Integer::sum);
            double price = defaultVariant(p).price;
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        int from = Math.max(0, Math.min(offset, sorted.size()));
        int to = quantity <= 0 ? from : Math.min(sorted.size(), from + quantity);
        return obj("categoryname", categoryName, "minprice", sorted.isEmpty() ? 0.0 : min, "maxprice", max,
                "productcategories", counts(byCategory), "brandname", brandName, "brands", counts(byBrand),
                "numberofproducts", sorted.size(),
                "products", sorted.subList(from, to).stream().map(this::summaryJson).collect(Collectors.toList()));
    }

    private List<Product> select(Predicate<Product> filter) {
        return products.values().stream().filter(filter).collect(Collectors.toList());
    }

    synchronized Map<String, Object> productsByCategory(long categoryId, int offset, int quantity, String sorting) {
        Category c = categories.get(categoryId);
        if (c == null) throw new ApiError(404, "Category " + categoryId + " not found");
        return listing(select(p -> inCategory(p, categoryId)), blank(sorting) ? c.sorting : sorting, offset, quantity, c.name, null);
    }

    synchronized Map<String, Object> productsByBrand(long brandId, int offset, int quantity, String sorting) {
        Brand b = brand(brandId);
        if (b == null) throw new ApiError(404, "Brand " + brandId + " not found");
        return listing(select(p -> p.brandid == brandId), sorting, offset, quantity, null, b.title);
    }

    private boolean matchesText(Product p, String input) {
        if (blank(input)) return true;
        StringBuilder hay = new StringBuilder(p.name).append(' ').append(p.fulltitle).append(' ')
                .append(brandName(p)).append(' ').append(p.shortdescription);
        for (Long c : categoryPath(p)) hay.append(' ').append(categories.get(c).name);
        String h = hay.toString().toLowerCase(Locale.ROOT);
        for (String word : input.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!h.contains(word)) return false;
        return true;
    }

    /** The search query map: input, categoryid, brandid, pricefrom, priceto, sorting, offset, quantity. */
    synchronized Map<String, Object> search(Map<String, String> q) {
        String input = q.get("input");
        Long categoryId = blank(q.get("categoryid")) ? null : number(q.get("categoryid"), "categoryid");
        Long brandId = blank(q.get("brandid")) ? null : number(q.get("brandid"), "brandid");
        double from = blank(q.get("pricefrom")) ? 0 : Double.parseDouble(q.get("pricefrom"));
        double to = blank(q.get("priceto")) ? Double.MAX_VALUE : Double.parseDouble(q.get("priceto"));
        List<Product> matches = select(p -> matchesText(p, input)
                && (categoryId == null || inCategory(p, categoryId))
                && (brandId == null || p.brandid == brandId)
                && defaultVariant(p).price >= from && defaultVariant(p).price <= to);
        Brand b = brandId == null ? null : brand(brandId);
        Category c = categoryId == null ? null : categories.get(categoryId);
        int offset = blank(q.get("offset")) ? 0 : Integer.parseInt(q.get("offset"));
        int quantity = blank(q.get("quantity")) ? 100 : Integer.parseInt(q.get("quantity"));
        return listing(matches, q.get("sorting"), offset, quantity, c == null ? null : c.name, b == null ? null : b.title);
    }

    synchronized List<String> autocomplete(String input) {
        if (blank(input)) return new ArrayList<>();
        String in = input.trim().toLowerCase(Locale.ROOT);
        return products.values().stream().filter(p -> p.name.toLowerCase(Locale.ROOT).contains(in))
                .sorted(sorter("mostviewed")).map(p -> p.name).limit(10).collect(Collectors.toList());
    }

    /** Body: ids, and optionally offset, quantity, categoryid and sorting; without sorting the ids' order is kept. */
    synchronized List<Map<String, Object>> productsByIds(JsonObject body) {
        List<Product> list = new ArrayList<>();
        if (body.has("ids") && body.get("ids").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("ids")) {
                Product p = products.get(e.getAsLong());
                if (p != null && !list.contains(p)) list.add(p);
            }
        }
        String cat = text(body, "categoryid");
        if (cat != null) list.removeIf(p -> !inCategory(p, number(cat, "categoryid")));
        list.sort(sorter(text(body, "sorting")));
        int offset = integer(body, "offset", 0), quantity = integer(body, "quantity", list.size());
        int from = Math.max(0, Math.min(offset, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, quantity))).stream()
                .map(this::summaryJson).collect(Collectors.toList());
    }

    /** shop.model.CatalogData: the category with its sub-categories and a summary of each of its products. */
    synchronized Map<String, Object> productFilters(long categoryId) {
        Category c = categories.get(categoryId);
        if (c == null) throw new ApiError(404, "Category " + categoryId + " not found");
        List<Map<String, Object>> data = select(p -> inCategory(p, categoryId)).stream()
                .map(p -> obj("id", p.id, "price", defaultVariant(p).price, "pc", categoryPath(p), "pfv", p.filtervalues, "hits", p.hits))
                .collect(Collectors.toList());
        return obj("productsdata", data, "categories", List.of(c));
    }

    synchronized List<Map<String, Object>> reviews(long productId) {
        return product(productId).reviews.stream().sorted(Comparator.comparing((Review r) -> r.datetime).reversed())
                .map(r -> obj("id", r.id, "stars", r.stars, "author", r.author, "content", r.content, "datetime", r.datetime))
                .collect(Collectors.toList());
    }

    synchronized void createReview(JsonObject body) {
        Customer c = customer(text(body, "customerid"), text(body, "customeridentifier"));
        String pid = text(body, "productid");
        if (pid == null) throw new ApiError(400, "No product given");
        Product p = product(number(pid, "productid"));
        int score = integer(body, "score", 0);
        List<String> errors = new ArrayList<>();
        if (score < 1 || score > 5) errors.add("Please give a rating from 1 to 5 stars");
        if (blank(text(body, "content"))) errors.add("Please write a review");
        if (!errors.isEmpty()) throw new ApiError(400, errors.toArray(new String[0]));
        Review r = new Review();
        r.id = nextReviewId++;
        r.stars = score;
        r.author = blank(text(body, "author")) ? c.customer.firstname : text(body, "author").trim();
        r.content = text(body, "content").trim();
        r.datetime = now("yyyy-MM-dd HH:mm:ss");
        r.customerid = c.customerid;
        p.reviews.add(r);
    }

    /** shop.model.CheckoutCart: current prices, stock and variants of the given products, and the gifts on offer. */
    synchronized Map<String, Object> checkCart(String ids) {
        List<Map<String, Object>> sets = new ArrayList<>();
        for (String s : ids == null ? new String[0] : ids.split(",")) {
            if (blank(s)) continue;
            Product p = products.get(number(s, "product id"));
            if (p != null) sets.add(obj("id", p.id, "variants", variantsJson(p), "options", p.options));
        }
        List<Map<String, Object>> gifts = new ArrayList<>();
        for (Gift g : seed.gifts) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Long id : g.productids) {
                Product p = products.get(id);
                if (p == null || p.variants.stream().noneMatch(v -> v.instock > 0 || v.isbackorder)) continue;
                Variant d = defaultVariant(p);
                items.add(obj("id", p.id, "name", p.name, "brand", brandName(p), "price", 0.0, "price_ex", 0.0,
                        "originalprice", d.price, "originalprice_ex", ex(d.price, p.taxrate),
                        "img", p.images.isEmpty() ? null : p.images.get(0), "options", p.options, "variants", variantsJson(p),
                        "taxrate", p.taxrate));
            }
            if (!items.isEmpty()) gifts.add(obj("id", g.id, "name", g.name, "fromamount", g.fromamount, "products", items));
        }
        return obj("products", sets, "gifts", gifts);
    }

    // ---- accounts ----

    private Customer customer(String id, String identifier) {
        for (Customer c : seed.customers) {
            if (c.customerid.equals(id) && c.customeridentifier.equals(identifier)) return c;
        }
        throw new ApiError(403, "You are not signed in, or your session has expired. Please sign in again.");
    }

    private Customer customerByEmail(String email) {
        for (Customer c : seed.customers) if (email != null && c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    private static boolean validEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Customer2 / CustomerData / CustomerResponse share these keys. */
    private static Map<String, Object> accountJson(Customer c) {
        return obj("customerid", c.customerid, "customeridentifier", c.customeridentifier, "customer", c.customer,
                "addresses", c.addresses, "newsletter", c.newsletter);
    }

    synchronized Map<String, Object> login(JsonObject body) {
        Customer c = customerByEmail(text(body, "email"));
        if (c == null || !c.password.equals(text(body, "password"))) {
            throw new ApiError(400, "The email address or password is incorrect");
        }
        return accountJson(c);
    }

    private void applyContact(Contact contact, JsonObject body) {
        for (String key : new String[] {"companyname", "firstname", "middlename", "lastname", "phonenumber",
                "mobilephonenumber", "idnumber", "vatnumber", "cocnumber"}) {
            if (!body.has(key)) continue;
            String v = text(body, key);
            switch (key) {
                case "companyname": contact.companyname = v; break;
                case "firstname": contact.firstname = v; break;
                case "middlename": contact.middlename = v; break;
                case "lastname": contact.lastname = v; break;
                case "phonenumber": contact.phonenumber = v; break;
                case "mobilephonenumber": contact.mobilephonenumber = v; break;
                case "idnumber": contact.idnumber = v; break;
                case "vatnumber": contact.vatnumber = v; break;
                default: contact.cocnumber = v; break;
            }
        }
    }

    /** Returns shop.model.Customer: the new customer's id and identifier. */
    synchronized Map<String, Object> register(JsonObject body) {
        String email = text(body, "email"), password = text(body, "password");
        List<String> errors = new ArrayList<>();
        if (blank(text(body, "firstname"))) errors.add("Please fill in your first name");
        if (blank(text(body, "lastname"))) errors.add("Please fill in your last name");
        if (!validEmail(email)) errors.add("Please fill in a valid email address");
        else if (customerByEmail(email) != null) errors.add("There is already an account with this email address");
        if (password == null || password.length() < 6) errors.add("The password needs at least 6 characters");
        if (!errors.isEmpty()) throw new ApiError(400, errors.toArray(new String[0]));
        Customer c = new Customer();
        long max = 7000;
        for (Customer o : seed.customers) max = Math.max(max, Long.parseLong(o.customerid));
        c.customerid = String.valueOf(max + 1);
        c.customeridentifier = token();
        c.email = email.trim();
        c.password = password;
        applyContact(c.customer, body);
        c.customer.email = c.email;
        seed.customers.add(c);
        return obj("customerid", c.customerid, "customeridentifier", c.customeridentifier);
    }

    synchronized Map<String, Object> account(String id, String identifier) {
        return accountJson(customer(id, identifier));
    }

    private static Address address(JsonObject a) {
        Address r = new Address();
        r.id = text(a, "id");
        r.isbillingaddress = flag(a, "isbillingaddress", false);
        r.isdeliveryaddress = flag(a, "isdeliveryaddress", false);
        r.isdefault = flag(a, "isdefault", false);
        r.companyname = text(a, "companyname");
        r.theattentionof = text(a, "theattentionof");
        r.firstname = text(a, "firstname");
        r.lastname = text(a, "lastname");
        r.street = text(a, "street");
        r.housenumber = text(a, "housenumber");
        r.extension = text(a, "extension");
        r.zipcode = text(a, "zipcode");
        r.city = text(a, "city");
        r.countrycode = text(a, "countrycode");
        r.phone = a.has("phone") ? text(a, "phone") : text(a, "phonenumber");
        return r;
    }

    /** Changes only what the body holds: details, email, password, newsletter, language, the address list. */
    synchronized Map<String, Object> updateAccount(JsonObject body) {
        Customer c = customer(text(body, "customerid"), text(body, "customeridentifier"));
        List<String> errors = new ArrayList<>();
        String email = text(body, "email");
        if (body.has("email")) {
            Customer other = customerByEmail(email);
            if (!validEmail(email)) errors.add("Please fill in a valid email address");
            else if (other != null && other != c) errors.add("There is already an account with this email address");
        }
        String password = text(body, "password");
        if (body.has("password") && (password == null || password.length() < 6)) errors.add("The password needs at least 6 characters");
        List<Address> addresses = null;
        if (body.has("addresses") && body.get("addresses").isJsonArray()) {
            addresses = new ArrayList<>();
            long next = 1;
            for (Address a : c.addresses) if (a.id != null && a.id.matches("\\d{1,18}")) next = Math.max(next, Long.parseLong(a.id) + 1);
            for (JsonElement e : body.getAsJsonArray("addresses")) {
                Address a = address(e.getAsJsonObject());
                if (blank(a.street) || blank(a.city) || blank(a.countrycode)) errors.add("Please fill in the street, city and country of each address");
                if (blank(a.id)) a.id = String.valueOf(next++);
                addresses.add(a);
            }
        }
        if (!errors.isEmpty()) throw new ApiError(400, errors.stream().distinct().toArray(String[]::new));
        applyContact(c.customer, body);
        if (body.has("email")) c.email = c.customer.email = email.trim();
        if (body.has("password")) {
            c.password = password;
            c.customeridentifier = token(); // a new password ends the sessions made with the old one
        }
        if (body.has("newsletter")) c.newsletter = flag(body, "newsletter", c.newsletter);
        if (body.has("language")) c.language = text(body, "language");
        if (addresses != null) c.addresses = addresses;
        Map<String, Object> r = obj("result", true);
        r.putAll(accountJson(c));
        return r;
    }

    synchronized Map<String, Object> resetPassword(JsonObject body) {
        Customer c = customerByEmail(text(body, "email"));
        if (c == null) throw new ApiError(400, "There is no account with this email address");
        // No email is sent and no reset link exists; only this message is returned, where a real
        // password reset mails a link to the address.
        return obj("message", "We have sent an email to " + c.email + " with a link to choose a new password.");
    }

    synchronized List<Map<String, Object>> orders(String id, String identifier) {
        Customer c = customer(id, identifier);
        return orders.values().stream().filter(o -> c.customerid.equals(o.customerid) && o.ordernumber != null)
                .sorted(Comparator.comparing((PurchaseOrder o) -> o.date_add).reversed())
                .map(o -> obj("id", String.valueOf(o.id), "ordernumber", o.ordernumber, "date_add", o.date_add,
                        "items", o.lines.stream().mapToInt(l -> l.quantity).sum(), "total", totals(o).get("totalamount")))
                .collect(Collectors.toList());
    }

    /** Order.Address */
    private static Map<String, Object> orderAddress(Address a) {
        if (a == null) return null;
        String attention = a.theattentionof != null ? a.theattentionof
                : String.join(" ", Arrays.stream(new String[] {a.firstname, a.lastname}).filter(s -> !blank(s)).toArray(String[]::new));
        return obj("companyname", a.companyname, "theattentionof", blank(attention) ? null : attention, "street", a.street,
                "housenumber", a.housenumber, "extension", a.extension, "zipcode", a.zipcode, "city", a.city, "countrycode", a.countrycode);
    }

    synchronized Map<String, Object> order(String orderId, String id, String identifier) {
        Customer c = customer(id, identifier);
        PurchaseOrder o = orders.get(number(orderId, "order id"));
        if (o == null || o.ordernumber == null || !c.customerid.equals(o.customerid)) throw new ApiError(404, "Order " + orderId + " not found");
        Map<String, Object> m = obj("id", String.valueOf(o.id), "date_add", o.date_add, "ordernumber", o.ordernumber,
                "billingaddress", orderAddress(o.billingaddress), "deliveryaddress", orderAddress(o.deliveryaddress),
                "products", o.lines.stream().map(l -> obj("id", l.productid, "name", l.name, "img", l.img,
                        "variant", l.variantname == null ? null : obj("id", Long.parseLong(l.variantid), "name", l.variantname),
                        "quantity", l.quantity, "price", l.price, "price_ex", ex(l.price, l.taxrate), "taxrate", l.taxrate))
                        .collect(Collectors.toList()));
        m.putAll(totals(o));
        m.put("paymentstatus", o.paymentstatus);
        PaymentMethod pm = paymentMethod(o.providerid, o.methodid);
        m.put("paymentdetails", pm == null ? null : pm.name);
        m.put("usercomments", o.usercomments);
        return m;
    }

    // ---- checkout ----

    private void fillLine(Line l, Product p, Variant v, int quantity) {
        l.productid = p.id;
        l.variantid = v.id;
        l.quantity = quantity;
        l.name = p.name;
        l.img = p.images.isEmpty() ? null : p.images.get(0);
        l.variantname = variantName(p, v);
        l.price = l.gift ? 0.0 : v.price;
        l.taxrate = p.taxrate;
    }

    private PurchaseOrder purchaseOrder(String id, String identifier) {
        PurchaseOrder o = id == null ? null : orders.get(number(id, "purchase order id"));
        if (o == null || !o.identifier.equals(identifier)) throw new ApiError(404, "Purchase order not found");
        return o;
    }

    private PurchaseOrder openOrder(JsonObject body) {
        PurchaseOrder o = purchaseOrder(text(body, "purchaseorderid"), text(body, "purchaseorderidentifier"));
        if (o.ordernumber != null) throw new ApiError(400, "This order has already been placed");
        return o;
    }

    private DiscountCode discountCode(String code) {
        for (DiscountCode d : seed.discountcodes) if (code != null && d.code.equalsIgnoreCase(code.trim())) return d;
        return null;
    }

    private DeliveryMethod deliveryMethod(String id) {
        for (DeliveryMethod d : seed.deliverymethods) if (d.deliverymethodid.equals(id)) return d;
        return null;
    }

    private PaymentMethod paymentMethod(String providerId, String methodId) {
        for (PaymentMethod p : seed.paymentmethods) if (p.providerid.equals(providerId) && p.methodid.equals(methodId)) return p;
        return null;
    }

    private static double subtotal(PurchaseOrder o) {
        return round2(o.lines.stream().mapToDouble(l -> l.price * l.quantity).sum());
    }

    private double discount(PurchaseOrder o) {
        DiscountCode d = discountCode(o.discountcode);
        double sub = subtotal(o);
        if (d == null || sub < d.minimumorder) return 0;
        return round2(Math.min(sub, d.percentage > 0 ? sub * d.percentage : d.amount));
    }

    private double deliveryCosts(DeliveryMethod d, PurchaseOrder o) {
        if (d == null) return 0;
        return d.freefrom > 0 && subtotal(o) - discount(o) >= d.freefrom ? 0.0 : d.deliverycosts;
    }

    /** The amounts every PurchaseOrder* and Order share; the discount lowers each line's share of the tax. */
    private Map<String, Object> totals(PurchaseOrder o) {
        double sub = subtotal(o), disc = discount(o), share = sub > 0 ? disc / sub : 0;
        DeliveryMethod dm = deliveryMethod(o.deliverymethodid);
        PaymentMethod pm = paymentMethod(o.providerid, o.methodid);
        double delivery = deliveryCosts(dm, o), payment = pm == null ? 0 : pm.paymentcosts;
        Map<Double, Double> tax = new TreeMap<>();
        double subEx = 0, discEx = 0;
        for (Line l : o.lines) {
            double gross = l.price * l.quantity, net = gross / (1 + l.taxrate);
            subEx += net;
            discEx += net * share;
            tax.merge(l.taxrate, (gross - net) * (1 - share), Double::sum);
        }
        if (delivery > 0) tax.merge(dm.taxrate, delivery - delivery / (1 + dm.taxrate), Double::sum);
        if (payment > 0) tax.merge(pm.taxrate, payment - payment / (1 + pm.taxrate), Double::sum);
        double total = round2(sub - disc + delivery + payment);
        double taxSum = tax.values().stream().mapToDouble(ShopStore::round2).sum();
        return obj("deliverycosts", delivery, "deliverycosts_ex", dm == null ? 0.0 : ex(delivery, dm.taxrate),
                "discountamount", disc, "disctounamount_ex", round2(discEx),
                "subtotalamount", sub, "subtotalamount_ex", round2(subEx),
                "totalamount", total, "totalamount_ex", round2(total - taxSum),
                "taxamounts", tax.entrySet().stream().filter(e -> round2(e.getValue()) > 0)
                        .map(e -> obj("taxrate", e.getKey(), "taxamount", round2(e.getValue()))).collect(Collectors.toList()));
    }

    /** PurchaseOrderSummary / PurchaseOrderView / PurchaseOrderSummary2: ids and amounts. */
    private Map<String, Object> orderSummary(PurchaseOrder o) {
        Map<String, Object> m = obj("purchaseorderid", o.id, "purchaseorderidentifier", o.identifier);
        m.putAll(totals(o));
        return m;
    }

    /** PurchaseOrder / PurchaseOrder2: the amounts and the delivery methods to choose from. */
    private Map<String, Object> orderWithMethods(PurchaseOrder o) {
        Map<String, Object> m = orderSummary(o);
        m.put("deliverymethods", seed.deliverymethods.stream().map(d -> {
            double costs = deliveryCosts(d, o);
            boolean selected = d.deliverymethodid.equals(o.deliverymethodid);
            return obj("deliverymethodid", d.deliverymethodid, "name", d.name, "description", d.description,
                    "deliverycosts", costs, "deliverycosts_ex", ex(costs, d.taxrate), "selected", selected, "options", d.options,
                    "selectedOptions", selected ? o.deliveryoptions : new HashMap<>());
        }).collect(Collectors.toList()));
        return m;
    }

    /** Reads the customer, addresses, products, gift and comment of a create or update body into the order. */
    private void applyCart(PurchaseOrder o, JsonObject body) {
        JsonObject cust = body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : new JsonObject();
        List<String> errors = new ArrayList<>();
        if (text(cust, "customerid") != null) {
            Customer c = customer(text(cust, "customerid"), text(cust, "customeridentifier"));
            o.customerid = c.customerid;
            o.contact = copy(c.customer, Contact.class);
            o.billingaddress = copy(customerAddress(c, text(body, "billingaddressid"), true), Address.class);
            o.deliveryaddress = copy(customerAddress(c, text(body, "deliveryaddressid"), false), Address.class);
        } else {
            o.customerid = null;
            o.contact = new Contact();
            applyContact(o.contact, cust);
            o.contact.email = text(cust, "email");
            if (o.contact.email != null && !validEmail(o.contact.email)) errors.add("Please fill in a valid email address");
            if (body.has("billingaddress")) o.billingaddress = address(body.getAsJsonObject("billingaddress"));
            if (body.has("deliveryaddress")) o.deliveryaddress = address(body.getAsJsonObject("deliveryaddress"));
        }
        List<Line> lines = new ArrayList<>();
        Map<String, Integer> wanted = new HashMap<>();
        if (body.has("products") && body.get("products").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("products")) {
                JsonObject item = e.getAsJsonObject();
                Product p = products.get(number(text(item, "id"), "product id"));
                if (p == null) {
                    errors.add("Product " + text(item, "id") + " is no longer available");
                    continue;
                }
                Variant v = variant(p, text(item, "variantid"));
                int qty = integer(item, "numberofitems", 1);
                if (qty < 1) continue;
                Line l = new Line();
                fillLine(l, p, v, qty);
                lines.add(l);
                int total = wanted.merge(v.id, qty, Integer::sum);
                if (!v.isbackorder && v.instock < total) {
                    String what = l.variantname == null ? p.name : p.name + " (" + l.variantname + ")";
                    errors.add(v.instock == 0 ? what + " is out of stock" : "Only " + v.instock + " of " + what + " in stock");
                }
            }
        }
        if (lines.isEmpty() && errors.isEmpty()) errors.add("Your shopping cart is empty");
        if (!errors.isEmpty()) throw new ApiError(400, errors.toArray(new String[0]));
        o.lines = lines;
        JsonObject g = body.has("gift") && body.get("gift").isJsonObject() ? body.getAsJsonObject("gift") : null;
        if (g != null) {
            double sub = subtotal(o);
            for (Gift gift : seed.gifts) {
                String gid = text(g, "giftid"), pid = text(g, "productid");
                if (gid == null || pid == null || gift.id != number(gid, "gift id")) continue;
                Product p = products.get(number(pid, "product id"));
                // a gift joins the order only when it is on offer for this order's amount
                if (p != null && gift.productids.contains(p.id) && sub >= gift.fromamount) {
                    Line l = new Line();
                    l.gift = true;
                    l.giftid = gift.id;
                    fillLine(l, p, defaultVariant(p), 1);
                    o.lines.add(l);
                }
            }
        }
        if (body.has("usercomments")) o.usercomments = text(body, "usercomments");
    }

    /** An address id, or the words "billingaddress"/"deliveryaddress" for the customer's own one of that kind. */
    private static Address customerAddress(Customer c, String id, boolean billing) {
        if (id != null) for (Address a : c.addresses) if (a.id.equals(id)) return a;
        for (Address a : c.addresses) if (billing ? a.isbillingaddress : a.isdeliveryaddress) return a;
        for (Address a : c.addresses) if (a.isdefault) return a;
        return c.addresses.isEmpty() ? null : c.addresses.get(0);
    }

    synchronized Map<String, Object> createOrder(JsonObject body) {
        PurchaseOrder o = new PurchaseOrder();
        applyCart(o, body);
        o.id = nextOrderId++;
        o.identifier = token();
        orders.put(o.id, o);
        return orderWithMethods(o);
    }

    synchronized Map<String, Object> updateOrder(JsonObject body) {
        PurchaseOrder o = openOrder(body);
        applyCart(o, body);
        return orderWithMethods(o);
    }

    private static void checkOptions(List<JsonObject> options, Map<String, String> chosen, boolean complete) {
        List<String> missing = new ArrayList<>();
        for (JsonObject opt : options) {
            String key = text(opt, "key"), value = chosen.get(key);
            if (blank(value)) {
                if (complete) missing.add(text(opt, "label"));
                continue;
            }
            if ("selectbox".equalsIgnoreCase(text(opt, "type"))) {
                boolean known = false;
                for (JsonElement v : opt.getAsJsonArray("selectboxvalues")) known |= value.equals(text(v.getAsJsonObject(), "id"));
                if (!known) throw new ApiError(400, "\"" + value + "\" is not a choice for " + text(opt, "label"));
            }
        }
        if (!missing.isEmpty()) throw new ApiError(400, "Please select: " + String.join(", ", missing));
    }

    private static Map<String, String> options(JsonObject body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body.has("options") && body.get("options").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("options").entrySet()) {
                if (!e.getValue().isJsonNull()) m.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return m;
    }

    synchronized Map<String, Object> setDeliveryMethod(JsonObject body) {
        PurchaseOrder o = openOrder(body);
        DeliveryMethod d = deliveryMethod(text(body, "deliverymethodid"));
        if (d == null) throw new ApiError(400, "Unknown delivery method " + text(body, "deliverymethodid"));
        Map<String, String> chosen = options(body);
        checkOptions(d.options, chosen, true);
        o.deliverymethodid = d.deliverymethodid;
        o.deliveryoptions = chosen;
        return orderSummary(o);
    }

    synchronized Map<String, Object> applyDiscountCode(JsonObject body) {
        PurchaseOrder o = openOrder(body);
        String code = text(body, "discountcode");
        DiscountCode d = discountCode(code);
        if (d == null) throw new ApiError(400, "The discount code \"" + (code == null ? "" : code.trim()) + "\" is not valid");
        if (subtotal(o) < d.minimumorder) throw new ApiError(400, "The discount code " + d.code + " is valid from " + d.minimumorder);
        o.discountcode = d.code;
        return orderSummary(o);
    }

    synchronized Map<String, Object> removeDiscountCode(JsonObject body) {
        PurchaseOrder o = openOrder(body);
        o.discountcode = null;
        return orderSummary(o);
    }

    /** shop.model.PaymentSummary */
    private Map<String, Object> paymentSummary(PurchaseOrder o) {
        return obj("paymentamount", totals(o).get("totalamount"), "paymentmethods", seed.paymentmethods.stream().map(p -> {
            boolean selected = p.providerid.equals(o.providerid) && p.methodid.equals(o.methodid);
            return obj("providerid", p.providerid, "methodid", p.methodid, "name", p.name, "icon", p.icon,
                    "paymentcosts", p.paymentcosts, "paymentcosts_ex", ex(p.paymentcosts, p.taxrate), "taxrate", p.taxrate,
                    "options", p.options, "selected", selected, "selectedOptions", selected ? o.paymentoptions : new HashMap<>());
        }).collect(Collectors.toList()));
    }

    synchronized Map<String, Object> paymentMethods(String id, String identifier) {
        return paymentSummary(purchaseOrder(id, identifier));
    }

    /** The app sends the method on every option change, so options may still be missing here; submit checks them. */
    synchronized Map<String, Object> setPaymentMethod(JsonObject body) {
        PurchaseOrder o = openOrder(body);
        PaymentMethod p = paymentMethod(text(body, "providerid"), text(body, "methodid"));
        if (p == null) throw new ApiError(400, "Unknown payment method " + text(body, "methodid"));
        Map<String, String> chosen = options(body);
        checkOptions(p.options, chosen, false);
        o.providerid = p.providerid;
        o.methodid = p.methodid;
        o.paymentoptions = chosen;
        return paymentSummary(o);
    }

    /** Places the order: returns shop.model.PaymentRedirect with a payment page on this server. */
    synchronized Map<String, Object> submit(JsonObject body) {
        PurchaseOrder o = purchaseOrder(text(body, "purchaseorderid"), text(body, "purchaseorderidentifier"));
        if (o.ordernumber == null) {
            List<String> errors = new ArrayList<>();
            if (o.deliveryaddress == null) errors.add("Please choose a delivery address");
            if (o.contact == null || blank(o.contact.email)) errors.add("Please fill in your email address");
            if (!seed.deliverymethods.isEmpty() && deliveryMethod(o.deliverymethodid) == null) errors.add("Please choose a delivery method");
            if (!errors.isEmpty()) throw new ApiError(400, errors.toArray(new String[0]));
            PaymentMethod pm = paymentMethod(o.providerid, o.methodid);
            if (pm != null) checkOptions(pm.options, o.paymentoptions, true);
            Map<Variant, Integer> needed = new LinkedHashMap<>();
            for (Line l : o.lines) needed.merge(variant(product(l.productid), l.variantid), l.quantity, Integer::sum);
            for (Line l : o.lines) {
                Variant v = variant(product(l.productid), l.variantid);
                if (!v.isbackorder && v.instock < needed.get(v)) throw new ApiError(400, "Only " + v.instock + " of " + l.name + " left in stock");
            }
            needed.forEach((v, n) -> v.instock = Math.max(0, v.instock - n));
            o.ordernumber = "ORD" + nextOrderNumber++;
            o.date_add = now("yyyy-MM-dd'T'HH:mm:ssZ");
            o.paymentstatus = "awaiting";
        } else if (!"awaiting".equals(o.paymentstatus)) {
            throw new ApiError(400, "Order " + o.ordernumber + " is already " + o.paymentstatus);
        }
        return obj("ordernumber", o.ordernumber, "paymentamount", totals(o).get("totalamount"),
                "paymenturl", "{base}/pay/" + o.identifier, "datasourceorderid", String.valueOf(o.id));
    }

    /** The payment page was opened: the placed order with this identifier is paid. Returns it, or null. */
    synchronized PurchaseOrder pay(String identifier) {
        for (PurchaseOrder o : orders.values()) {
            if (o.identifier.equals(identifier) && o.ordernumber != null) {
                if ("awaiting".equals(o.paymentstatus)) o.paymentstatus = "paid";
                return o;
            }
        }
        return null;
    }

    synchronized double amount(PurchaseOrder o) {
        return (Double) totals(o).get("totalamount");
    }

    /** shop.model.PaymentResponse */
    synchronized Map<String, Object> paymentStatus(String id, String identifier) {
        PurchaseOrder o = purchaseOrder(id, identifier);
        return obj("paymentstatus", obj("paymentstatus", o.paymentstatus == null ? "awaiting" : o.paymentstatus, "errormessage", null));
    }

    // ---- geo-IP ----

    /** shop.model.GeoLocation for an address, in the geo-IP service's shape ("fields" picks the keys). */
    synchronized Map<String, Object> geo(InetAddress ip, String fields) {
        Map<String, Object> r = null;
        // Networks are tried in seed order and the first match wins, so a narrower network listed
        // after a wider one that contains it is never chosen.
        for (GeoEntry g : seed.geoip) {
            if (inNetwork(ip, g.network)) {
                r = obj("status", "success", "country", g.country, "countryCode", g.countryCode, "city", g.city);
                break;
            }
        }
        if (r == null) r = obj("status", "fail", "message", "no data for this address");
        r.put("query", ip.getHostAddress());
        if (!blank(fields)) {
            Collection<String> keep = Arrays.asList(fields.split(","));
            r.keySet().removeIf(k -> !keep.contains(k));
        }
        return r;
    }

    private static boolean inNetwork(InetAddress ip, String cidr) {
        try {
            String[] parts = cidr.split("/");
            byte[] net = InetAddress.getByName(parts[0]).getAddress(), addr = ip.getAddress();
            if (net.length != addr.length) return false;
            int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : net.length * 8;
            for (int i = 0; i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                if ((net[i / 8] & mask) != (addr[i / 8] & mask)) return false;
            }
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

}
