/*
 * Stand-in replacement for the app's backend server, which can't be had: its state, kept in
 * memory. Users (keyed by user_token, compared in lower case like the XMPP server does), their
 * points and premium time, the waiting queue with its filters, the open connections, Q&A,
 * certified phone numbers and uploaded objects. Every method runs under the one lock.
 */
package com.fenlelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store
{
    public static class User
    {
        final String token;      // as the client sent it (the client compares user1/user2 with it)
        final String secret;     // XMPP password, returned by user/register
        String gender;
        String appId;
        long points;
        long startTime;          // ms; premium runs while now < startTime + timeRemaining * 1000
        long timeRemaining;      // s
        Double lat, lon;         // last known location, from chat/connect
        String distanceFilter, genderFilter; // product ids of the current queue request
        final List<JsonObject> questions = new ArrayList<>();

        User(String token, String secret) { this.token = token; this.secret = secret; }
    }

    public static class Conn
    {
        long timestamp;
        int connectionId;
        String appId;
        String user1, user2;
    }

    public static class Obj
    {
        final String contentType;
        final byte[] data;
        Obj(String contentType, byte[] data) { this.contentType = contentType; this.data = data; }
    }

    private final JsonObject premiumConfig;
    private final long startPoints;
    private final Map<String, User> users = new HashMap<>();
    private final LinkedHashMap<String, User> queue = new LinkedHashMap<>();  // in arrival order
    private final Map<String, Conn> connections = new HashMap<>();           // both users -> same Conn
    private final Map<String, String> certifiedPhones = new HashMap<>();     // deviceId -> phone
    private final Set<String> issuedUploads = new HashSet<>();
    private final Map<String, Obj> objects = new HashMap<>();
    private final Set<String> creditedOrders = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextConnectionId = 1;

    public Store(JsonObject settings)
    {
        this.premiumConfig = settings.getAsJsonObject("premiumConfig");
        this.startPoints = settings.get("startPoints").getAsLong();
    }

    private static String key(String token) { return token.toLowerCase(java.util.Locale.ROOT); }

    public synchronized JsonObject premiumConfig() { return premiumConfig.deepCopy(); }

    public synchronized String randomId()
    {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- users

    public synchronized User user(String token) { return token == null ? null : users.get(key(token)); }

    /** A new user, not yet stored (its XMPP account is created first). */
    public synchronized User newUser(String token, String gender, String appId)
    {
        User u = new User(token, randomId());
        u.gender = gender;
        u.appId = appId;
        u.points = startPoints;
        return u;
    }

    public synchronized void add(User u) { users.put(key(u.token), u); }

    public synchronized void updateProfile(User u, String gender, String appId)
    {
        if (gender != null) u.gender = gender;
        if (appId != null) u.appId = appId;
    }

    public static boolean premiumRunning(User u)
    {
        return System.currentTimeMillis() < u.startTime + u.timeRemaining * 1000L;
    }

    public synchronized JsonObject availability(User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("remainingPoints", u.points);
        o.addProperty("timeRemaining", u.timeRemaining);
        o.addProperty("startTime", u.startTime);
        return o;
    }

    // ---- phone certification (per device)

    public synchronized boolean isCertified(String deviceId) { return deviceId != null && certifiedPhones.containsKey(deviceId); }

    public synchronized void certify(String deviceId, String phone) { certifiedPhones.put(deviceId, phone); }

    // ---- products

    private JsonObject product(String group, String productId)
    {
        if (productId == null || !premiumConfig.has(group)) return null;
        JsonObject g = premiumConfig.getAsJsonObject(group);
        return g.has(productId) ? g.getAsJsonObject(productId) : null;
    }

    private long price(String group, String productId)
    {
        JsonObject p = product(group, productId);
        return p == null ? 0 : p.get("pointsRequired").getAsLong();
    }

    private long filterCost(User u)
    {
        return price("distanceConfig", u.distanceFilter) + price("genderConfig", u.genderFilter);
    }

    // ---- queue and connections

    /** Ends the caller's open connection, if any, and takes it out of the queue. */
    private void leave(User u)
    {
        queue.remove(key(u.token));
        Conn c = connections.remove(key(u.token));
        if (c != null)
        {
            connections.remove(key(c.user1));
            connections.remove(key(c.user2));
        }
    }

    public synchronized void cancel(User u) { leave(u); }

    /** Does a accept b under a's filters? */
    private boolean accepts(User a, User b)
    {
        JsonObject g = product("genderConfig", a.genderFilter);
        if (g != null && !g.get("productDescription").getAsString().equalsIgnoreCase(String.valueOf(b.gender)))
            return false;
        JsonObject d = product("distanceConfig", a.distanceFilter);
        if (d != null)
        {
            if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return false;
            double km = Double.parseDouble(d.get("productDescription").getAsString());
            if (haversineKm(a.lat, a.lon, b.lat, b.lon) > km) return false;
        }
        return true;
    }

    private void charge(User u)
    {
        if (!premiumRunning(u)) u.points = Math.max(0, u.points - filterCost(u));
        u.distanceFilter = null;
        u.genderFilter = null;
    }

    /**
     * Queues the caller (ending its previous connection). Unknown product ids are ignored, and
     * filters the caller can't pay for (no premium time, too few points) are dropped. Pairs it with
     * the first waiting user where each accepts the other, charging both their filters. Returns
     * the peer, or null when the caller waits.
     */
    public synchronized User connect(User u, String distanceFilter, String genderFilter, Double lat, Double lon, String appId)
    {
        leave(u);
        if (lat != null && lon != null) { u.lat = lat; u.lon = lon; }
        u.distanceFilter = product("distanceConfig", distanceFilter) != null ? distanceFilter : null;
        u.genderFilter = product("genderConfig", genderFilter) != null ? genderFilter : null;
        if (!premiumRunning(u) && u.points < filterCost(u))
        {
            u.distanceFilter = null;
            u.genderFilter = null;
        }
        for (Iterator<User> it = queue.values().iterator(); it.hasNext(); )
        {
            User w = it.next();
            if (accepts(u, w) && accepts(w, u))
            {
                it.remove();
                Conn c = new Conn();
                c.timestamp = System.currentTimeMillis();
                c.connectionId = nextConnectionId++;
                c.appId = appId != null ? appId : u.appId;
                c.user1 = u.token;
                c.user2 = w.token;
                connections.put(key(u.token), c);
                connections.put(key(w.token), c);
                charge(u);
                charge(w);
                return w;
            }
        }
        queue.put(key(u.token), u);
        return null;
    }

    public synchronized JsonObject startup(User u)
    {
        JsonObject o = new JsonObject();
        Conn c = connections.get(key(u.token));
        if (c != null)
        {
            JsonObject d = new JsonObject();
            d.addProperty("timestamp", c.timestamp);
            d.addProperty("connectionId", c.connectionId);
            d.addProperty("appId", c.appId);
            d.addProperty("user1", c.user1);
            d.addProperty("user2", c.user2);
            o.add("connectionDetails", d);
        }
        return o;
    }

    /** "OK" while queued or connected, else "BAD". */
    public synchronized String status(User u)
    {
        return u != null && (queue.containsKey(key(u.token)) || connections.containsKey(key(u.token))) ? "OK" : "BAD";
    }

    // ---- Q&A

    public synchronized void addQuestion(User u, String question)
    {
        JsonObject q = new JsonObject();
        q.addProperty("lastUpdateTime", System.currentTimeMillis());
        q.addProperty("question", question);
        q.addProperty("answer", "");   // not answered yet
        u.questions.add(q);
    }

    public synchronized JsonObject answers(User u)
    {
        JsonArray a = new JsonArray();
        for (JsonObject q : u.questions) a.add(q.deepCopy());
        JsonObject o = new JsonObject();
        o.add("questionAnswer", a);
        return o;
    }

    // ---- shop

    /** 0 ok, 2 insufficient points, 3 unknown product. Time adds on while premium runs. */
    public synchronized JsonObject buyTimeToken(User u, String productId)
    {
        JsonObject p = product("timeTokenConfig", productId);
        int code;
        if (p == null) code = 3;
        else if (u.points < p.get("pointsRequired").getAsLong()) code = 2;
        else
        {
            code = 0;
            u.points -= p.get("pointsRequired").getAsLong();
            long time = p.get("time").getAsLong();
            if (premiumRunning(u)) u.timeRemaining += time;
            else { u.startTime = System.currentTimeMillis(); u.timeRemaining = time; }
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("pointsRemaining", u.points);
        o.addProperty("timeRemaining", u.timeRemaining);
        o.addProperty("startTime", u.startTime);
        return o;
    }

    /**
     * Distance in km (rounded) from the given point to the caller's current peer's last known
     * location. 0 ok, 2 insufficient points, 3 no peer / no location / wrong product. Charged
     * unless premium time runs.
     */
    public synchronized JsonObject confirmDistance(User u, String productId, Double lat, Double lon)
    {
        JsonObject cfg = premiumConfig.getAsJsonObject("confirmDistanceConfig");
        long cost = cfg.get("pointsRequired").getAsLong();
        Conn c = connections.get(key(u.token));
        User peer = c == null ? null : user(key(c.user1).equals(key(u.token)) ? c.user2 : c.user1);
        int code;
        long distance = 0;
        if (peer == null || lat == null || lon == null || peer.lat == null || peer.lon == null
                || (productId != null && !productId.equals(cfg.get("productId").getAsString())))
            code = 3;
        else if (!premiumRunning(u) && u.points < cost) code = 2;
        else
        {
            code = 0;
            distance = Math.round(haversineKm(lat, lon, peer.lat, peer.lon));
            if (!premiumRunning(u)) u.points -= cost;
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("Distance", distance);
        o.addProperty("pointsRemaining", u.points);
        return o;
    }

    /** The points pack whose googlePlayProductId (or id) is productId, or null. */
    private JsonObject pointsPack(String productId)
    {
        if (productId == null) return null;
        for (Map.Entry<String, com.google.gson.JsonElement> e : premiumConfig.getAsJsonObject("pointsConfig").entrySet())
        {
            JsonObject p = e.getValue().getAsJsonObject();
            if (productId.equals(e.getKey()) || (p.has("googlePlayProductId") && productId.equals(p.get("googlePlayProductId").getAsString())))
                return p;
        }
        return null;
    }

    /**
     * Credits a paid points pack. No store verification is possible here, so: 3 (invalid order)
     * for a missing orderId/purchaseToken, an unknown product or an order already credited;
     * 4 (verify failed) for a missing signature/purchaseData or purchaseData that doesn't name
     * the same orderId, productId and purchaseToken.
     */
    public synchronized JsonObject creditPoints(User u, String productId, String signature, String orderId,
                                                String purchaseToken, JsonObject purchaseData)
    {
        JsonObject pack = pointsPack(productId);
        int code;
        if (blank(orderId) || blank(purchaseToken) || pack == null || creditedOrders.contains(orderId)) code = 3;
        else if (blank(signature) || purchaseData == null
                || !orderId.equals(str(purchaseData, "orderId"))
                || !purchaseToken.equals(str(purchaseData, "purchaseToken"))
                || !(productId.equals(str(purchaseData, "productId")) || productId.equals(str(purchaseData, "sku"))))
            code = 4;
        else
        {
            code = 0;
            creditedOrders.add(orderId);
            u.points += Long.parseLong(pack.get("points").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("remainingPoints", u.points);
        o.addProperty("purchaseToken", purchaseToken);
        o.addProperty("productId", productId);
        return o;
    }

    // ---- uploads

    public synchronized String issueUpload()
    {
        String id = randomId();
        issuedUploads.add(id);
        return id;
    }

    /** Stores bytes under an id handed out by issueUpload; false for any other id. */
    public synchronized boolean putObject(String id, String contentType, byte[] data)
    {
        if (!issuedUploads.contains(id)) return false;
        objects.put(id, new Obj(contentType, data));
        return true;
    }

    public synchronized Obj object(String id) { return id == null ? null : objects.get(id); }

    // ---- helpers

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String str(JsonObject o, String k)
    {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    /** Haversine great-circle distance in km, the same formula as the client's CLocationUtils. */
    static double haversineKm(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
