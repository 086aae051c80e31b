// Stand-in for the maker's account server (Keycloak) page that Integrador's password reset shows in a WebView
// (ForgotPasswordActivity, setting integrador.keycloak.url): GET .../login-actions/reset-credentials serves the
// reset form (field "username"), which posts to the same address with an "execution" of the flow; the post sends
// the account named by the e-mail a reset e-mail (kept on the account, printed when verbose) and answers, for any
// name as Keycloak does, that an e-mail follows. An empty name is sent back to the form, which shows its error: the
// reset flow answers a form's error at the form's address, with no "execution" (the app takes that for the flow's end).
package stubs.cloud;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubs.cloud.CloudServer.Account;
import stubs.cloud.Http.Req;
import stubs.cloud.Http.Res;

final class ResetPasswordPage {

    static final String PATH = "/auth/realms/([^/]+)/login-actions/reset-credentials/?";

    private final CloudServer server;

    ResetPasswordPage(CloudServer server) {
        this.server = server;
    }

    void register(Http.Router r) {
        r.add("GET", PATH, req -> form(req, req.query.containsKey("missing_username") ? "Please specify email." : ""));
        r.add("POST", PATH, this::send);
    }

    private Res form(Req req, String error) {
        String action = "/auth/realms/" + req.group(1) + "/login-actions/reset-credentials?execution="
                + server.randomToken(9) + "&amp;client_id=" + escape(req.query.getOrDefault("client_id", ""));
        return html("Forgot Your Password?", (error.isEmpty() ? "" : "<p id=\"input-error\">" + error + "</p>")
                + "<form id=\"kc-reset-password-form\" action=\"" + action + "\" method=\"post\">"
                + "<label for=\"username\">Email</label><input type=\"text\" id=\"username\" name=\"username\">"
                + "<input type=\"submit\" id=\"kc-submit\" value=\"Submit\"></form>"
                + "<p>Enter your email address and we will send you instructions on how to create a new password.</p>");
    }

    private Res send(Req req) {
        Map<String, String> f = req.form();
        String name = f.getOrDefault("username", "").trim();
        if (name.isEmpty()) {
            return Res.redirect("/auth/realms/" + req.group(1) + "/login-actions/reset-credentials?client_id="
                    + URLEncoder.encode(req.query.getOrDefault("client_id", ""), StandardCharsets.UTF_8) + "&missing_username");
        }
        Account a = server.account(name);
        if (a != null) server.issuePasswordReset(a);
        return html("Sign in to your account", "<p id=\"kc-info-message\">You should receive an email with further instructions.</p>");
    }

    private static Res html(String title, String body) {
        return new Res(200, "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1 id=\"kc-page-title\">"
                + title + "</h1>" + body + "</body></html>", "text/html; charset=utf-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
