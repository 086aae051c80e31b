// Stand-in for a recorder's web interface: each simulated device serves over HTTP, on loopback at its own address
// and a free port that it then reports as its HTTP port, a login page (fields "username" and "password"); a login
// with one of its users shows the device's page (name, type, serial, firmware, channels and a link to log out), a
// wrong one the login page with its error. A P2P tunnel to that port (com.vveye.T2u) is a listener on this machine
// that passes each connection on to it.
package stubs.recorder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.cloud.Http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WebInterface {

    private static final Map<Device, HttpServer> servers = new HashMap<>();

    private WebInterface() {
    }

    /** Starts the device's web server; the device reports its port as its HTTP port. */
    static synchronized void serve(Device d) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(d.host), 0), 0);
            s.createContext("/", ex -> answer(d, ex));
            s.start();
            servers.put(d, s);
            d.httpPort = s.getAddress().getPort();
        } catch (IOException notThisMachine) {
            // a device address that isn't on this machine: no web interface
        }
    }

    /** Stops every device's web server. */
    static synchronized void stopAll() {
        servers.values().forEach(s -> s.stop(0));
        servers.clear();
    }

    private static void answer(Device d, HttpExchange ex) throws IOException {
        String page;
        if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/login")) {
            Map<String, String> form = Http.parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Device.User user = d.users.get(form.getOrDefault("username", ""));
            boolean in = user != null && user.password != null && user.password.equals(form.get("password"));
            page = in ? devicePage(d) : loginPage(d, "<p id=\"error\">Wrong user name or password.</p>");
        } else {
            page = loginPage(d, "");
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String loginPage(Device d, String error) {
        return html(d.name, error + "<form id=\"login\" action=\"/login\" method=\"post\">"
                + "<input id=\"username\" name=\"username\"><input id=\"password\" name=\"password\" type=\"password\">"
                + "<input type=\"submit\" value=\"Login\"></form>");
    }

    private static String devicePage(Device d) {
        StringBuilder sb = new StringBuilder("<p>" + d.type + " " + d.serial + ", firmware " + d.firmware + "</p><ul id=\"channels\">");
        synchronized (d) {
            for (Device.Channel c : d.channels) sb.append("<li>").append(c.name).append(c.hasCamera() ? "" : " (no camera)").append("</li>");
        }
        return html(d.name + " - Live", sb + "</ul><a id=\"logout\" href=\"/\">Logout</a>");
    }

    private static String html(String title, String body) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><title>" + t + "</title></head><body><h1>" + t + "</h1>" + body + "</body></html>";
    }

    /**
     * A P2P tunnel's end on this machine: listens on 127.0.0.1:localPort and passes each connection on to the device's
     * web server. Null when the port is taken.
     */
    public static Closeable tunnel(int localPort, Device d) {
        ServerSocket listener;
        try {
            listener = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        } catch (IOException taken) {
            return null;
        }
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket near = listener.accept();
                    try {
                        Socket far = new Socket(d.host, d.httpPort);
                        daemon(() -> pass(near, far));
                        daemon(() -> pass(far, near));
                    } catch (IOException gone) {
                        near.close(); // the device's server is gone
                    }
                } catch (IOException closed) {
                    // the tunnel closed
                }
            }
        });
        return listener;
    }

    private static void pass(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (IOException closed) {
            // the other side ended
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "simulated-recorder-web");
        t.setDaemon(true);
        t.start();
    }
}
