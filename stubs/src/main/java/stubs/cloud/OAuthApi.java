// Stand-in for the maker's sign-in service (Guardian's OAuth2/OpenID provider, used through AppAuth and
// AuthServiceClient), under CloudServer's /auth/: discovery, authorize (no page: the user comes in the
// query, or the default test user), token (authorization_code with PKCE, refresh_token), userinfo, revoke
// and end-session. Tokens are the Guardian sessions that GuardianApi checks. Written from WelcomeViewModel,
// AuthenticationApiRepository and RefreshResponse.
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.cloud.CloudServer.Account;
import stubs.cloud.CloudServer.Session;
import stubs.cloud.Http.HttpError;
import stubs.cloud.Http.Req;
import stubs.cloud.Http.Res;

/**
 * Authorize keeps each one-use Code in this object's own map under a random string, and token
 * removes it and turns it into a server session with an HMAC-signed id_token. The other handlers
 * read or end sessions held by the server.
 */
final class OAuthApi {

    static final String DEFAULT_USER = "test@example.com";
    private static final long CODE_TTL_MILLIS = 10 * 60 * 1000;

    /** An authorization code waiting for its exchange. */
    private static final class Code {
        final Account account;
        final String clientId;
        final String redirectUri;
        final String nonce;
        final String challenge;
        final String challengeMethod;
        final String scope;
        final long expiresAt;

        Code(Account account, Map<String, String> q) {
            this.account = account;
            this.clientId = q.get("client_id");
            this.redirectUri = q.get("redirect_uri");
            this.nonce = q.get("nonce");
            this.challenge = q.get("code_challenge");
            this.challengeMethod = q.getOrDefault("code_challenge_method", "plain");
            this.scope = q.getOrDefault("scope", "openid");
            this.expiresAt = System.currentTimeMillis() + CODE_TTL_MILLIS;
        }
    }

    private final CloudServer server;
    private final Map<String, Code> codes = new HashMap<>();

    OAuthApi(CloudServer server) {
        this.server = server;
    }

    void register(Http.Router r) {
        r.add("GET", "/auth/\\.well-known/openid-configuration/?", this::discovery);
        r.add("GET", "/auth/oauth2/authorize/?", this::authorize);
        r.add("POST", "/auth/oauth2/authorize/?", this::authorize);
        r.add("POST", "/auth/oauth2/token/?", this::token);
        r.add("GET", "/auth/oauth2/userinfo/?", this::userinfo);
        r.add("POST", "/auth/oauth2/revoke/?", this::revoke);
        r.add("GET", "/auth/oauth2/logout/?", this::endSession);
        // The key set is always empty, unlike a real OpenID provider, which publishes its signing
        // keys here; the HS256 id_tokens from this stub can be checked only with the server's own
        // signing key.
        r.add("GET", "/auth/oauth2/jwks/?", req -> Res.ok(Http.obj("keys", new JsonArray())));
    }

    private static HttpError oauthError(int status, String error, String description) {
        return new HttpError(status, Http.obj("error", error, "error_description", description));
    }

    /** Always the HTTPS one (AppAuth checks it against discovery and wants HTTPS), whichever listener answers. */
    private String issuer(Req req) {
        return server.guardianOAuthIssuer();
    }

    private Res discovery(Req req) {
        String iss = issuer(req);
        JsonArray responseTypes = new JsonArray();
        responseTypes.add("code");
        JsonArray subjects = new JsonArray();
        subjects.add("public");
        JsonArray algs = new JsonArray();
        algs.add("HS256");
        JsonArray grants = new JsonArray();
        grants.add("authorization_code");
        grants.add("refresh_token");
        JsonArray pkce = new JsonArray();
        pkce.add("S256");
        pkce.add("plain");
        return Res.ok(Http.obj("issuer", iss,
                "authorization_endpoint", iss + "/oauth2/authorize",
                "token_endpoint", iss + "/oauth2/token",
                "userinfo_endpoint", iss + "/oauth2/userinfo",
                "revocation_endpoint", iss + "/oauth2/revoke",
                "end_session_endpoint", iss + "/oauth2/logout",
                "jwks_uri", iss + "/oauth2/jwks",
                "response_types_supported", responseTypes,
                "subject_types_supported", subjects,
                "id_token_signing_alg_values_supported", algs,
                "grant_types_supported", grants,
                "code_challenge_methods_supported", pkce));
    }

    /**
     * Picks the user from the query: username and password (checked), or login_hint (an existing
     * account), or else the default test user. signup=true (or prompt=create) with username, password
     * and name creates the account first. Redirects to redirect_uri with code and state, or with error.
     */
    private Res authorize(Req req) {
        Map<String, String> q = req.form();
        String redirect = q.get("redirect_uri");
        if (redirect == null || redirect.isBlank() || q.get("client_id") == null) {
            return new Res(400, "redirect_uri and client_id are required", "text/plain; charset=utf-8");
        }
        if (!"code".equals(q.get("response_type"))) {
            return Res.redirect(withParams(redirect, "error", "unsupported_response_type", "state", q.get("state")));
        }
        String user = q.get("username");
        boolean signup = "true".equals(q.get("signup")) || "create".equals(q.get("prompt"));
        Account account;
        if (user != null && signup) {
            if (server.account(user) != null || q.get("password") == null) {
                return Res.redirect(withParams(redirect, "error", "access_denied",
                        "error_description", "account_exists_or_no_password", "state", q.get("state")));
            }
            account = server.createAccount(user, q.get("password"), q.getOrDefault("name", ""), true);
        } else if (user != null) {
            account = server.account(user);
            if (account == null || account.password == null || !account.password.equals(q.get("password"))) {
                return Res.redirect(withParams(redirect, "error", "access_denied",
                        "error_description", "invalid_credentials", "state", q.get("state")));
            }
        } else {
            account = server.account(q.get("login_hint") != null ? q.get("login_hint") : DEFAULT_USER);
            if (account == null) {
                return Res.redirect(withParams(redirect, "error", "access_denied",
                        "error_description", "unknown_user", "state", q.get("state")));
            }
        }
        if (!account.validated) {
            return Res.redirect(withParams(redirect, "error", "access_denied",
                    "error_description", "email_not_validated", "state", q.get("state")));
        }
        String code = server.randomToken(16);
        codes.put(code, new Code(account, q));
        return Res.redirect(withParams(redirect, "code", code, "state", q.get("state")));
    }

    private static String withParams(String uri, String... keyValues) {
        StringBuilder sb = new StringBuilder(uri);
        char sep = uri.contains("?") ? '&' : '?';
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null) continue;
            sb.append(sep).append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            sep = '&';
        }
        return sb.toString();
    }

    private Res token(Req req) {
        Map<String, String> f = req.form();
        String grant = f.get("grant_type");
        // When grant_type is missing but a refresh token is sent, the request is treated as
        // refresh_token; OAuth 2.0 makes grant_type required and a real server rejects a request
        // without it.
        if (grant == null && f.get("refresh_token") != null) grant = "refresh_token";
        Session session;
        String nonce = null;
        if ("authorization_code".equals(grant)) {
            Code code = codes.remove(f.getOrDefault("code", ""));
            if (code == null || System.currentTimeMillis() > code.expiresAt) {
                throw oauthError(400, "invalid_grant", "Unknown, used or expired code");
            }
            if (code.redirectUri != null && !code.redirectUri.equals(f.get("redirect_uri"))) {
                throw oauthError(400, "invalid_grant", "redirect_uri does not match");
            }
            // client_id is compared only when the request sends one, and no client secret is
            // checked, so an exchange that leaves out client_id still passes here.
            if (f.get("client_id") != null && !f.get("client_id").equals(code.clientId)) {
                throw oauthError(400, "invalid_grant", "client_id does not match");
            }
            if (code.challenge != null && !pkceMatches(code, f.get("code_verifier"))) {
                throw oauthError(400, "invalid_grant", "code_verifier does not match");
            }
            session = server.newSession(CloudServer.GUARDIAN, code.account, code.clientId, code.scope);
            nonce = code.nonce;
        } else if ("refresh_token".equals(grant)) {
            session = server.refresh(CloudServer.GUARDIAN, f.get("refresh_token"),
                    (status, code, message) -> oauthError(400, "invalid_grant", message + " (" + code + ")"));
        } else {
            throw oauthError(400, "unsupported_grant_type", "grant_type is authorization_code or refresh_token");
        }
        JsonObject body = Http.obj("access_token", session.accessToken,
                "token_type", "Bearer",
                "expires_in", server.accessTtlSeconds(),
                "refresh_token", session.refreshToken,
                "id_token", idToken(req, session, nonce),
                "scope", session.scope);
        Res res = Res.ok(body);
        res.headers.put("Cache-Control", "no-store");
        return res;
    }

    private static boolean pkceMatches(Code code, String verifier) {
        if (verifier == null) return false;
        if ("S256".equals(code.challengeMethod)) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(code.challenge);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return verifier.equals(code.challenge);
    }

    /** An HS256 JWT with the claims AppAuth checks (iss, sub, aud, exp, iat, nonce) and the user's name and e-mail. */
    private String idToken(Req req, Session s, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        Account a = s.account;
        JsonObject claims = Http.obj("iss", issuer(req),
                "sub", String.valueOf(a.id),
                "aud", s.clientId == null ? "guardian" : s.clientId,
                "azp", s.clientId,
                "exp", now + server.accessTtlSeconds(),
                "iat", now,
                "auth_time", now,
                "nonce", nonce,
                "email", a.email,
                "email_verified", a.validated,
                "name", a.name,
                "given_name", a.firstName(),
                "family_name", a.lastName());
        String header = b64(Http.obj("alg", "HS256", "typ", "JWT").toString());
        String payload = b64(claims.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(server.signingKey, "HmacSHA256"));
            byte[] sig = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.US_ASCII));
            return header + "." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private Res userinfo(Req req) {
        Account a = server.authenticate(req, CloudServer.GUARDIAN,
                (status, code, message) -> oauthError(401, "invalid_token", message)).account;
        return Res.ok(Http.obj("sub", String.valueOf(a.id), "email", a.email, "name", a.name,
                "given_name", a.firstName(), "family_name", a.lastName()));
    }

    /** RFC 7009: always 200; a known access or refresh token ends its session. */
    private Res revoke(Req req) {
        String token = req.form().get("token");
        Session s = server.sessionByRefresh(token);
        if (s == null) s = server.sessionByAccess(token);
        if (s != null && s.app.equals(CloudServer.GUARDIAN)) server.revoke(s);
        return Res.ok(new JsonObject());
    }

    /** Ends every Guardian session of the id_token_hint's user, then goes back to post_logout_redirect_uri. */
    private Res endSession(Req req) {
        Map<String, String> q = req.query;
        String hint = q.get("id_token_hint");
        // Unlike an OpenID provider, which validates the hint it issued, this stub checks no
        // signature, issuer or expiry; only the e-mail claim in the payload picks whose sessions
        // end.
        if (hint != null && hint.split("\\.").length >= 2) {
            try {
                JsonObject claims = com.google.gson.JsonParser.parseString(new String(
                        Base64.getUrlDecoder().decode(hint.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                Account a = server.account(Http.str(claims, "email"));
                if (a != null) server.revokeAll(CloudServer.GUARDIAN, a);
            } catch (RuntimeException ignored) {
                // An unreadable hint ends nothing.
            }
        }
        String back = q.get("post_logout_redirect_uri");
        if (back == null) return new Res(200, "Signed out", "text/plain; charset=utf-8");
        return Res.redirect(withParams(back, "state", q.get("state")));
    }
}
