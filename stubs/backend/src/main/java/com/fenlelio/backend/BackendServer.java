/*
 * Stand-in replacement for the app's backend server, which can't be had. It serves the REST
 * contract the app's IChatService and upload/download tasks use (see shared PROJECT.md, "Backend
 * contract"), keeps its state in memory (Store) and talks to users through root@<domain> on the
 * local XMPP server (XmppAgent).
 *
 * Settings (environment variable, or the same name as a -D system property):
 *   BACKEND_HOST (127.0.0.1), BACKEND_PORT (8080), XMPP_HOST (127.0.0.1), XMPP_PORT (5222),
 *   XMPP_DOMAIN (localhost), ROOT_PASSWORD (root-secret), BACKEND_CONFIG (a JSON file like the
 *   bundled config.json: startPoints and premiumConfig), PROSODY_CONFIG (optional, see XmppAgent).
 */
package com.fenlelio.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves the HTTP contract from an in-memory Store on a cached thread pool, reading its JSON
 * settings from BACKEND_CONFIG or else from the bundled /config.json and connecting the XmppAgent
 * before the port opens. Every request goes through handle, which runs route, answers BadRequest
 * with 400 and any other exception with 500 (both with responseCode -1), and closes the exchange
 * in every case. route serves raw bytes under files/ (uploads capped at 20 MiB and accepted only
 * for ids issued by upload/url), then the routes needing no caller, then resolves the caller from
 * the user_token header plus any user_secret header before the remaining routes. register holds
 * registerLock so that a token's XMPP account is created and stored only once, and the "connected"
 * message from chat/connect goes out 500 ms later on a single scheduler thread.
 */
public class BackendServer
{
    private static final int MAX_UPLOAD = 20 * 1024 * 1024;
    private static final long CONNECTED_DELAY_MS = 500;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store;
    private final XmppAgent xmpp;
    private final String selfAddress;
    private final Object registerLock = new Object();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    BackendServer(Store store, XmppAgent xmpp, String selfAddress)
    {
        this.store = store;
        this.xmpp = xmpp;
        this.selfAddress = selfAddress;
    }

    static String setting(String name, String def)
    {
        String v = System.getProperty(name, System.getenv(name));
        return v == null || v.isEmpty() ? def : v;
    }

    public static void main(String[] args) throws Exception
    {
        String host = setting("BACKEND_HOST", "127.0.0.1");
        int port = Integer.parseInt(setting("BACKEND_PORT", "8080"));
        String configPath = setting("BACKEND_CONFIG", null);
        JsonObject settings;
        try (InputStream in = configPath != null ? Files.newInputStream(Paths.get(configPath))
                : BackendServer.class.getResourceAsStream("/config.json"))
        {
            settings = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        XmppAgent xmpp = new XmppAgent(setting("XMPP_HOST", "127.0.0.1"),
                Integer.parseInt(setting("XMPP_PORT", "5222")),
                setting("XMPP_DOMAIN", "localhost"),
                setting("ROOT_PASSWORD", "root-secret"),
                setting("PROSODY_CONFIG", null));
        xmpp.start(30_000);

        BackendServer backend = new BackendServer(new Store(settings), xmpp, host + ":" + port);
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend listening on http://" + host + ":" + port + "/");
    }

    // ---- plumbing

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException
    {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject code(int responseCode)
    {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", responseCode);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException
    {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (s.isBlank()) return new JsonObject();
        try
        {
            return new JsonParser().parse(s).getAsJsonObject();
        }
        catch (RuntimeException e)
        {
            throw new BadRequest(e);   // not a JSON object
        }
    }

    private static Double dbl(JsonObject o, String k)
    {
        try
        {
            return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsDouble() : null;
        }
        catch (NumberFormatException e)
        {
            throw new BadRequest(e);
        }
    }

    private static String query(HttpExchange ex, String name)
    {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String part : q.split("&"))
        {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).equals(name))
                return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The registered caller by user_token; a user_secret header, when sent, must match. */
    private Store.User caller(HttpExchange ex)
    {
        Store.User u = store.user(ex.getRequestHeaders().getFirst("user_token"));
        String secret = ex.getRequestHeaders().getFirst("user_secret");
        return u != null && (secret == null || secret.equals(u.secret)) ? u : null;
    }

    /** URL of an object on this server, addressed the way the client reached us. */
    private String objectUrl(HttpExchange ex, String id)
    {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : selfAddress) + "/files/" + id;
    }

    /** A malformed request: answered with 400. */
    static class BadRequest extends RuntimeException
    {
        BadRequest(Throwable cause) { super(cause); }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            route(ex);
        }
        catch (BadRequest e)
        {
            json(ex, 400, code(-1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            json(ex, 500, code(-1));
        }
        finally
        {
            ex.close();
        }
    }

    // ---- endpoints

    private void route(HttpExchange ex) throws Exception
    {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String route = method + " " + path;

        if (path.startsWith("files/"))
        {
            String id = path.substring("files/".length());
            if (method.equals("PUT"))
            {
                byte[] data = ex.getRequestBody().readNBytes(MAX_UPLOAD + 1);
                if (data.length > MAX_UPLOAD) { send(ex, 413, "text/plain", new byte[0]); return; }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                boolean ok = store.putObject(id, type != null ? type : "application/octet-stream", data);
                send(ex, ok ? 200 : 404, "text/plain", new byte[0]);
            }
            else if (method.equals("GET"))
            {
                Store.Obj o = store.object(id);
                if (o == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, o.contentType, o.data);
            }
            else send(ex, 405, "text/plain", new byte[0]);
            return;
        }

        switch (route)
        {
            case "POST user/register": register(ex); return;
            case "POST user/checkPhoneNumber":
            {
                json(ex, 200, code(store.isCertified(Store.str(body(ex), "deviceId")) ? 1 : 0));
                return;
            }
            case "POST user/certification":
            {
                JsonObject b = body(ex);
                String deviceId = Store.str(b, "deviceId"), phone = Store.str(b, "phoneNumber");
                if (Store.blank(deviceId) || Store.blank(phone)) { json(ex, 200, code(0)); return; }
                store.certify(deviceId, phone);
                json(ex, 200, code(1));
                return;
            }
            case "GET premium/config": json(ex, 200, store.premiumConfig()); return;
            case "GET statuscheck":
            {
                // The client reads this body without a null check, so an unknown caller gets BAD too.
                JsonObject o = new JsonObject();
                o.addProperty("m_pStartCheckResponse", store.status(caller(ex)));
                json(ex, 200, o);
                return;
            }
            default:
        }

        Store.User u = caller(ex);
        if (u == null)
        {
            // The shop handlers read responseCode without a null check: 1 = unauthorized.
            if (route.equals("POST shop/timetoken") || route.equals("POST shop/points") || route.equals("POST shop/confirmdistance"))
                json(ex, 200, code(1));
            else
                json(ex, 401, code(1));
            return;
        }

        switch (route)
        {
            case "GET startup": json(ex, 200, store.startup(u)); return;
            case "POST chat/connect":
            {
                JsonObject b = body(ex);
                Store.User peer = store.connect(u, Store.str(b, "distanceFilter"), Store.str(b, "genderFilter"),
                        dbl(b, "lat"), dbl(b, "lon"), ex.getRequestHeaders().getFirst("app_id"));
                json(ex, 200, code(0));
                if (peer != null)
                {
                    // Sent a little after this reply: the client shows "waiting" on the reply and
                    // "connected" on this message, so the message must come second.
                    JsonObject msg = new JsonObject();
                    msg.addProperty("type", "connected");
                    msg.addProperty("body", peer.token);
                    later.schedule(() -> {
                        try { xmpp.send(u.token, msg.toString()); }
                        catch (Exception e) { e.printStackTrace(); }
                    }, CONNECTED_DELAY_MS, TimeUnit.MILLISECONDS);
                }
                return;
            }
            case "POST chat/cancel": store.cancel(u); json(ex, 200, code(0)); return;
            case "POST qna/question":
            {
                String q = Store.str(body(ex), "question");
                if (Store.blank(q)) { json(ex, 400, code(-1)); return; }
                store.addQuestion(u, q);
                json(ex, 200, code(0));
                return;
            }
            case "GET qna/answers": json(ex, 200, store.answers(u)); return;
            case "POST shop/timetoken": json(ex, 200, store.buyTimeToken(u, Store.str(body(ex), "productId"))); return;
            case "POST shop/confirmdistance":
            {
                JsonObject b = body(ex);
                json(ex, 200, store.confirmDistance(u, Store.str(b, "productId"), dbl(b, "lat"), dbl(b, "lon")));
                return;
            }
            case "POST shop/points":
            {
                JsonObject b = body(ex);
                JsonObject data = null;
                try
                {
                    String raw = Store.str(b, "purchaseData");
                    if (raw != null) data = new JsonParser().parse(raw).getAsJsonObject();
                }
                catch (RuntimeException e)
                {
                    data = null;   // unreadable purchase data: verify failed
                }
                json(ex, 200, store.creditPoints(u, Store.str(b, "productId"), Store.str(b, "signature"),
                        Store.str(b, "orderId"), Store.str(b, "purchaseToken"), data));
                return;
            }
            case "GET premium/availability": json(ex, 200, store.availability(u)); return;
            case "GET upload/url":
            {
                String id = store.issueUpload();
                JsonObject o = new JsonObject();
                o.addProperty("url", objectUrl(ex, id));
                o.addProperty("objectId", id);
                json(ex, 200, o);
                return;
            }
            case "GET download/url":
            {
                String id = query(ex, "objectId");
                if (store.object(id) == null) { json(ex, 404, code(-1)); return; }
                JsonObject o = new JsonObject();
                o.addProperty("url", objectUrl(ex, id));
                json(ex, 200, o);
                return;
            }
            default: json(ex, 404, code(-1));
        }
    }

    /**
     * 0 with the secret (the XMPP password) and gender. The first call for a token creates the
     * XMPP account; later calls return the same secret and update gender/app id. Nobody is banned
     * here, so code 1 never occurs.
     */
    private void register(HttpExchange ex) throws Exception
    {
        String token = ex.getRequestHeaders().getFirst("user_token");
        if (Store.blank(token) || XmppAgent.userName(token).equals("root")) { json(ex, 400, code(-1)); return; }
        String gender = Store.str(body(ex), "gender");
        String appId = ex.getRequestHeaders().getFirst("app_id");
        Store.User u;
        synchronized (registerLock)
        {
            u = store.user(token);
            if (u == null)
            {
                u = store.newUser(token, gender, appId);
                xmpp.createAccount(token, u.secret);
                store.add(u);
            }
            else store.updateProfile(u, gender, appId);
        }
        JsonObject o = code(0);
        o.addProperty("secret", u.secret);
        o.addProperty("gender", u.gender);
        json(ex, 200, o);
    }
}
