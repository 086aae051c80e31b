// Stand-in for the maker's cloud, on loopback: the REST APIs of Guardian (GuardianClient, AuthServiceClient)
// and Integrador (PelretraClient), and a plain OAuth2/OpenID sign-in for Guardian's AppAuth. In-memory
// accounts, tokens and per-user data; written from the apps' Retrofit clients and models. See
// stubs/README-cloud.md for the endpoints, settings, test users and test helpers.
package stubs.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import stubs.cloud.Http.HttpError;
import stubs.cloud.Http.Req;
import stubs.cloud.Http.Res;

public final class CloudServer {

    /** The apps, as the tag of a session and of a phone's sign-in. */
    public static final String GUARDIAN = "guardian";
    public static final String INTEGRADOR = "integrador";

    /** Path under which Integrador's API lives (its base URL then adds "api/v1/"). */
    static final String INTEGRADOR_PREFIX = "/integrador/api/v1/";

    private static final String TLS_RESOURCE = "/stubs/cloud/cloud-tls.p12";
    private static final char[] TLS_PASSWORD = "stubcloud".toCharArray();

    /** A phone signed in to an account for one app. */
    static final class Mobile {
        final String id;
        final String name;
        final String model;
        String firebaseId;

        Mobile(String id, String name, String model, String firebaseId) {
            this.id = id;
            this.name = name;
            this.model = model;
            this.firebaseId = firebaseId;
        }
    }

    /** A cloud account, shared by both apps; each app keeps its own data and signed-in phone. */
    static final class Account {
        final int id;
        final String email;
        String password;
        String name;
        boolean validated;
        String validationToken;
        int passwordResets;
        final Map<String, Mobile> mobiles = new HashMap<>();
        final GuardianApi.Data guardian = new GuardianApi.Data();
        final IntegradorApi.Data integrador = new IntegradorApi.Data();

        Account(int id, String email, String password, String name, boolean validated) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = name;
            this.validated = validated;
        }

        String firstName() {
            int sp = name.indexOf(' ');
            return sp < 0 ? name : name.substring(0, sp);
        }

        String lastName() {
            int sp = name.indexOf(' ');
            return sp < 0 ? "" : name.substring(sp + 1);
        }
    }

    /** One token pair. A refresh revokes the old pair and issues a new one. */
    static final class Session {
        final String app;
        final Account account;
        final String accessToken;
        final String refreshToken;
        final String clientId;
        final String scope;
        long accessExpiry;
        long refreshExpiry;
        boolean revoked;

        Session(String app, Account account, String accessToken, String refreshToken, String clientId,
                String scope, long accessExpiry, long refreshExpiry) {
            this.app = app;
            this.account = account;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.clientId = clientId;
            this.scope = scope;
            this.accessExpiry = accessExpiry;
            this.refreshExpiry = refreshExpiry;
        }
    }

    /** Turns a token problem (code, message) into the error shape of one API. */
    interface ErrorShape {
        HttpError error(int status, int code, String message);
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    private final SecureRandom random = new SecureRandom();
    private final Http.Router router = new Http.Router();
    final byte[] signingKey = new byte[32];
    private long accessTtlMillis = Duration.ofHours(1).toMillis();
    private long refreshTtlMillis = Duration.ofDays(30).toMillis();
    private boolean verbose;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private CloudServer() {
        random.nextBytes(signingKey);
        addUser("test@example.com", "Test1234", "Test User", true);
        addUser("second@example.com", "Test1234", "Second User", true);
        addUser("unvalidated@example.com", "Test1234", "Pending User", false);
        new OAuthApi(this).register(router);
        new GuardianApi(this).register(router);
        new IntegradorApi(this).register(router);
        new ResetPasswordPage(this).register(router);
        registerAdmin();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on loopback: HTTP on {@code port} (0 = any free port) and HTTPS on a free port. */
    public static CloudServer start(int port) {
        return start(port, 0);
    }

    public static CloudServer start(int port, int httpsPort) {
        CloudServer server = new CloudServer();
        try {
            server.listen(port, httpsPort);
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("Cloud stand-in could not start", e);
        }
        return server;
    }

    private void listen(int port, int httpsPort) throws IOException, java.security.GeneralSecurityException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String httpsBaseUrl() {
        return "https://127.0.0.1:" + httpsPort() + "/";
    }

    /** Value for the setting guardian.cloud.url: GuardianClient's base URL. */
    public String guardianCloudUrl() {
        return baseUrl();
    }

    /** Value for the setting guardian.auth.url: AuthServiceClient's base URL. */
    public String guardianAuthUrl() {
        return baseUrl() + "auth/";
    }

    /** Value for the setting guardian.oauth.issuer: the OpenID issuer for AppAuth (HTTPS). */
    public String guardianOAuthIssuer() {
        return httpsBaseUrl() + "auth";
    }

    /** Value for the setting integrador.cloud.url: PelretraClient's base URL. */
    public String integradorCloudUrl() {
        return baseUrl() + INTEGRADOR_PREFIX.substring(1);
    }

    /** The settings that point the apps here, by name. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("guardian.cloud.url", guardianCloudUrl());
        s.put("guardian.auth.url", guardianAuthUrl());
        s.put("guardian.oauth.issuer", guardianOAuthIssuer());
        s.put("integrador.cloud.url", integradorCloudUrl());
        s.put("integrador.cloud.host", "127.0.0.1");
        s.put("integrador.cloud.port", String.valueOf(port()));
        s.put("integrador.keycloak.url", baseUrl() + "auth/realms/master/login-actions/reset-credentials?client_id=security-admin-console");
        return s;
    }

    /** Sets {@link #settings()} as system properties of this JVM. */
    public void applySettings() {
        settings().forEach(System::setProperty);
    }

    /** Prints each request and each validation link. */
    public CloudServer verbose(boolean on) {
        this.verbose = on;
        return this;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        CloudServer server = start(port, httpsPort).verbose(true);
        System.out.println("Cloud stand-in on " + server.baseUrl() + " and " + server.httpsBaseUrl());
        server.settings().forEach((k, v) -> System.out.println("-D" + k + "=" + v));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- TLS

    private static KeyStore tlsKeyStore() throws IOException, java.security.GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudServer.class.getResourceAsStream(TLS_RESOURCE)) {
            if (in == null) throw new IOException("Missing " + TLS_RESOURCE);
            ks.load(in, TLS_PASSWORD);
        }
        return ks;
    }

    private static SSLContext serverTls() throws IOException, java.security.GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tlsKeyStore(), TLS_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Makes this JVM's default SSL context and HttpsURLConnection trust the stand-in's certificate
     * (for 127.0.0.1 and localhost) besides the usual ones, so AppAuth's HTTPS-only connections reach
     * the sign-in endpoints. OkHttp on the JVM reads the trust store instead: for it, pass
     * -Djavax.net.ssl.trustStore (see the README).
     */
    public static void installTrust() {
        try {
            TrustManagerFactory stub = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            stub.init(tlsKeyStore());
            TrustManagerFactory usual = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            usual.init((KeyStore) null);
            X509TrustManager a = (X509TrustManager) stub.getTrustManagers()[0];
            X509TrustManager b = (X509TrustManager) usual.getTrustManagers()[0];
            X509TrustManager both = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    b.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        a.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        b.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    List<X509Certificate> all = new ArrayList<>(List.of(a.getAcceptedIssuers()));
                    all.addAll(List.of(b.getAcceptedIssuers()));
                    return all.toArray(new X509Certificate[0]);
                }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{both}, null);
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex, String scheme) throws IOException {
        Res res;
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        try {
            Req req = new Req(ex, scheme + "://" + host + "/");
            synchronized (this) {
                try {
                    res = router.dispatch(req);
                    if (res == null) res = Res.json(404, Http.obj("code", 404, "message", "Not found: " + req.path, "error", "Not found"));
                } catch (HttpError e) {
                    res = Res.json(e.status, e.body);
                }
            }
        } catch (RuntimeException e) {
            res = Res.json(500, Http.obj("code", 500, "message", String.valueOf(e), "error", String.valueOf(e)));
        }
        if (verbose) {
            System.out.println("[cloud] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
        }
        res.send(ex);
    }

    // ---------------------------------------------------------------- accounts and tokens

    int nextId() {
        return ids.getAndIncrement();
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    Account createAccount(String email, String password, String name, boolean validated) {
        Account a = new Account(nextId(), email.trim(), password, name == null ? "" : name, validated);
        accounts.put(email.trim().toLowerCase(Locale.ROOT), a);
        if (!validated) issueValidation(a);
        return a;
    }

    void issueValidation(Account a) {
        a.validationToken = randomToken(12);
        if (verbose) System.out.println("[cloud] validation link for " + a.email + ": " + baseUrl()
                + "_stub/validate-email?token=" + a.validationToken);
    }

    void issuePasswordReset(Account a) {
        a.passwordResets++;
        if (verbose) System.out.println("[cloud] password reset e-mail to " + a.email);
    }

    Session newSession(String app, Account account, String clientId, String scope) {
        long now = System.currentTimeMillis();
        Session s = new Session(app, account, randomToken(24), randomToken(32), clientId, scope,
                now + accessTtlMillis, now + refreshTtlMillis);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    long accessTtlSeconds() {
        return accessTtlMillis / 1000;
    }

    /**
     * The session of the call's Authorization header (the token as is, or after "Bearer "). A missing,
     * unknown, revoked or expired token gives 401 with code 4001; when the session's refresh token has
     * expired too, code 4007.
     */
    Session authenticate(Req req, String app, ErrorShape shape) {
        String token = req.header("Authorization");
        if (token != null) {
            token = token.trim();
            int sp = token.indexOf(' ');
            if (sp > 0 && token.substring(0, sp).matches("(?i)bearer|token|jwt")) token = token.substring(sp + 1).trim();
        }
        Session s = token == null || token.isEmpty() ? null : byAccess.get(token);
        if (s == null || !s.app.equals(app) || s.revoked) {
            throw shape.error(401, 4001, "Invalid access token");
        }
        long now = System.currentTimeMillis();
        if (now >= s.accessExpiry) {
            if (now >= s.refreshExpiry) throw shape.error(401, 4007, "Session expired, sign in again");
            throw shape.error(401, 4001, "Access token expired");
        }
        return s;
    }

    /**
     * Revokes the pair of {@code refreshToken} and issues a new one. Unknown or revoked: code 4002;
     * expired: code 4007.
     */
    Session refresh(String app, String refreshToken, ErrorShape shape) {
        Session old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || !old.app.equals(app) || old.revoked) {
            throw shape.error(400, 4002, "Invalid refresh token");
        }
        if (System.currentTimeMillis() >= old.refreshExpiry) {
            throw shape.error(400, 4007, "Refresh token expired");
        }
        revoke(old);
        return newSession(app, old.account, old.clientId, old.scope);
    }

    void revoke(Session s) {
        s.revoked = true;
    }

    Session sessionByRefresh(String refreshToken) {
        return refreshToken == null ? null : byRefresh.get(refreshToken);
    }

    Session sessionByAccess(String accessToken) {
        return accessToken == null ? null : byAccess.get(accessToken);
    }

    void revokeAll(String app, Account account) {
        for (Session s : byAccess.values()) {
            if (s.app.equals(app) && s.account == account) s.revoked = true;
        }
    }

    // ---------------------------------------------------------------- test helpers

    /** Adds (or replaces the password, name and validation of) an account. */
    public synchronized void addUser(String email, String password, String name, boolean validated) {
        Account a = account(email);
        if (a == null) {
            createAccount(email, password, name, validated);
        } else {
            a.password = password;
            a.name = name;
            a.validated = validated;
            if (!validated) issueValidation(a);
        }
    }

    /** Marks the account's e-mail as validated, as its validation link would. */
    public synchronized void validateEmail(String email) {
        Account a = requireAccount(email);
        a.validated = true;
        a.validationToken = null;
    }

    /** The link that the last validation e-mail for this account would carry, or null. */
    public synchronized String validationLink(String email) {
        Account a = requireAccount(email);
        return a.validationToken == null ? null : baseUrl() + "_stub/validate-email?token=" + a.validationToken;
    }

    /** How many password reset e-mails the account was sent (Integrador's reset page). */
    public synchronized int passwordResets(String email) {
        return requireAccount(email).passwordResets;
    }

    /** Makes every access token issued so far stale: the next call gets 401 and the apps refresh. */
    public synchronized void expireTokens() {
        long past = System.currentTimeMillis() - 1;
        for (Session s : byAccess.values()) s.accessExpiry = Math.min(s.accessExpiry, past);
    }

    /**
     * Makes every access and refresh token issued so far stale: Guardian's calls get 401 with code
     * 4007 (forced logout) and every refresh fails.
     */
    public synchronized void expireSessions() {
        long past = System.currentTimeMillis() - 1;
        for (Session s : byAccess.values()) {
            s.accessExpiry = Math.min(s.accessExpiry, past);
            s.refreshExpiry = Math.min(s.refreshExpiry, past);
        }
    }

    /** Lifetimes of tokens issued from now on. */
    public synchronized void setTokenLifetimes(Duration access, Duration refresh) {
        accessTtlMillis = access.toMillis();
        refreshTtlMillis = refresh.toMillis();
    }

    /**
     * Signs the account in on another phone for {@code app} (GUARDIAN or INTEGRADOR): the app's next
     * "logged" check answers code 3021 with this phone's name and model.
     */
    public synchronized void loginOnOtherPhone(String app, String email, String mobileName, String mobileModel) {
        requireAccount(email).mobiles.put(app, new Mobile("other-" + randomToken(6), mobileName, mobileModel, null));
    }

    /** The messaging token the account's phone registered for {@code app} (GUARDIAN or INTEGRADOR), or null. */
    public synchronized String firebaseId(String app, String email) {
        Mobile m = requireAccount(email).mobiles.get(app);
        return m == null ? null : m.firebaseId;
    }

    /**
     * Adds a Guardian event for the account from its JSON (LocalEvent's keys); "id", "timestamp" and
     * "created" are filled in when absent. Returns the event id.
     */
    public synchronized int addGuardianEvent(String email, String eventJson) {
        return GuardianApi.addEvent(this, requireAccount(email), JsonParser.parseString(eventJson).getAsJsonObject());
    }

    /**
     * Adds a Guardian alarm event from one of the account's alarm centrals: event code and name, and
     * the zone with {@code zoneIndex} (or none when negative). Returns the event id.
     */
    public synchronized int addGuardianAlarmEvent(String email, int alarmCentralId, int eventCode, String eventName,
                                                  int zoneIndex) {
        Account a = requireAccount(email);
        return GuardianApi.addEvent(this, a, GuardianApi.alarmEvent(this, a, alarmCentralId, eventCode, eventName, zoneIndex));
    }

    /** Adds an Integrador event to a place of the account from its JSON (LocalEvent's keys). */
    public synchronized int addIntegradorEvent(String email, int placeId, String eventJson) {
        return IntegradorApi.addEvent(this, requireAccount(email), placeId,
                JsonParser.parseString(eventJson).getAsJsonObject());
    }

    /** Adds an Integrador alarm event from an alarm central of the place, for the zone at {@code zonePosition}. */
    public synchronized int addIntegradorAlarmEvent(String email, int placeId, int alarmCentralId, int eventCode,
                                                    String eventName, int zonePosition) {
        Account a = requireAccount(email);
        return IntegradorApi.addEvent(this, a, placeId,
                IntegradorApi.alarmEvent(this, a, placeId, alarmCentralId, eventCode, eventName, zonePosition));
    }

    /** What the cloud holds for the phone of this mobile id: per app, the account signed in on it and its messaging token. */
    private synchronized JsonObject mobile(String mobileId) {
        JsonObject apps = new JsonObject();
        for (Account a : accounts.values()) {
            for (Map.Entry<String, Mobile> e : a.mobiles.entrySet()) {
                if (!e.getValue().id.equals(mobileId)) continue;
                JsonObject held = Http.obj("email", a.email);
                held.addProperty("firebase_id", e.getValue().firebaseId);
                apps.add(e.getKey(), held);
            }
        }
        return apps;
    }

    private Account requireAccount(String email) {
        Account a = account(email);
        if (a == null) throw new IllegalArgumentException("No account " + email);
        return a;
    }

    // ---------------------------------------------------------------- admin paths (/_stub/...)

    private void registerAdmin() {
        for (String m : new String[]{"GET", "POST"}) {
            router.add(m, "/_stub/expire-tokens/?", req -> {
                expireTokens();
                return Res.ok(Http.obj("message", "Access tokens expired"));
            });
            router.add(m, "/_stub/expire-sessions/?", req -> {
                expireSessions();
                return Res.ok(Http.obj("message", "Access and refresh tokens expired"));
            });
            router.add(m, "/_stub/users/?", req -> {
                Map<String, String> f = req.form();
                if (f.get("email") == null || f.get("password") == null) throw bad("email and password are required");
                addUser(f.get("email"), f.get("password"), f.getOrDefault("name", ""),
                        !"false".equalsIgnoreCase(f.getOrDefault("validated", "true")));
                return Res.ok(Http.obj("email", f.get("email")));
            });
            router.add(m, "/_stub/validate-email/?", req -> {
                Map<String, String> f = req.form();
                Account a = null;
                if (f.get("token") != null) {
                    for (Account c : accounts.values()) {
                        if (f.get("token").equals(c.validationToken)) a = c;
                    }
                } else {
                    a = account(f.get("email"));
                }
                if (a == null) throw new HttpError(404, Http.obj("message", "No such account or link"));
                validateEmail(a.email);
                return Res.ok(Http.obj("message", "E-mail validated", "email", a.email));
            });
            router.add(m, "/_stub/other-phone/?", req -> {
                Map<String, String> f = req.form();
                String app = f.getOrDefault("app", GUARDIAN);
                if (!app.equals(GUARDIAN) && !app.equals(INTEGRADOR)) throw bad("app is guardian or integrador");
                if (account(f.get("email")) == null) throw new HttpError(404, Http.obj("message", "No account"));
                loginOnOtherPhone(app, f.get("email"), f.getOrDefault("mobile_name", "Other"),
                        f.getOrDefault("mobile_model", "Phone"));
                return Res.ok(Http.obj("message", "Signed in on another phone"));
            });
            router.add(m, "/_stub/mobile/?", req -> Res.ok(mobile(req.form().get("id"))));
            router.add(m, "/_stub/guardian/events/?", req -> {
                Map<String, String> f = req.query;
                Account a = account(f.get("email"));
                if (a == null) throw new HttpError(404, Http.obj("message", "No account"));
                JsonObject body = req.method.equals("POST") && !req.body.isBlank() ? req.jsonObject() : new JsonObject();
                JsonObject event = body.has("event") ? body
                        : GuardianApi.alarmEvent(this, a, num(f, "alarm_central", newest(a.guardian.alarms)), num(f, "event_id", 1130),
                        f.getOrDefault("name", "Alarm"), num(f, "zone", -1));
                if (event != body) body.entrySet().forEach(e -> event.add(e.getKey(), e.getValue()));
                return Res.json(201, Http.obj("id", GuardianApi.addEvent(this, a, event)));
            });
            router.add(m, "/_stub/integrador/events/?", req -> {
                Map<String, String> f = req.query;
                Account a = account(f.get("email"));
                if (a == null) throw new HttpError(404, Http.obj("message", "No account"));
                int place = num(f, "place", a.integrador.places.isEmpty() ? -1 : a.integrador.places.get(0).id());
                List<JsonObject> alarms = a.integrador.places.stream().filter(p -> p.id() == place).findFirst()
                        .map(p -> p.alarms).orElse(List.of());
                JsonObject body = req.method.equals("POST") && !req.body.isBlank() ? req.jsonObject() : new JsonObject();
                JsonObject event = body.has("event") ? body
                        : IntegradorApi.alarmEvent(this, a, place, num(f, "alarm_central", newest(alarms)), num(f, "event_id", 1130),
                        f.getOrDefault("name", "Alarm"), num(f, "zone", -1));
                if (event != body) body.entrySet().forEach(e -> event.add(e.getKey(), e.getValue()));
                return Res.json(201, Http.obj("id", IntegradorApi.addEvent(this, a, place, event)));
            });
        }
    }

    /** The id of the newest of these devices (the default of the event helpers), or -1. */
    private static int newest(List<JsonObject> devices) {
        return devices.isEmpty() ? -1 : Http.integer(devices.get(devices.size() - 1), "id");
    }

    private static int num(Map<String, String> f, String key, int fallback) {
        try {
            return f.containsKey(key) ? Integer.parseInt(f.get(key)) : fallback;
        } catch (NumberFormatException e) {
            throw bad("Bad number: " + key);
        }
    }

    private static HttpError bad(String message) {
        return Http.badRequest(message);
    }
}
