// The phone's WebView engine, as far as the apps' screens need it: Robolectric's WebView loads nothing and tells
// its WebViewClient nothing, so a screen waiting for a page kept its loading dialog. This shadow loads the page an
// address names (http, https, and the app's assets at file:///android_asset/), following redirects as a WebView
// does (the client is asked first), and tells the client onPageStarted, onReceivedError or onReceivedHttpError, and
// onPageFinished on the main thread. The device's steps "link" and "submit" follow a link of the page and send its
// form (shouldOverrideUrlLoading is asked first, except for a POST, as on a phone). It runs no script: evaluated
// scripts are only kept (the dump shows the last one). An address without a valid scheme loads nothing, as the
// phone's WebView refuses it. A shot shows the page's text. The start commands and the apps' tests use it
// (@Config(shadows = WebViewShadow.class)).
package device;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";

    @RealObject private WebView view;
    /** The page on show (null before one loaded) and its address after redirects. */
    private Document page;
    private String pageUrl;

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        // As on a phone the page loads after the call returns: a client set just after loadUrl hears it.
        new Handler(Looper.getMainLooper()).post(() -> load(url, "GET", null));
    }

    /** The size its parent gives it, as the phone's WebView takes (Robolectric's measured none). */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        view.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
    }

    /** Its place in the layout (Robolectric's WebView kept none: it had no size). */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return view.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    /** The page as a shot shows it (the device draws it where the view is): its texts and fields, in lines. */
    public void drawPage(Canvas canvas, Rect at) {
        if (page == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(at, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * view.getResources().getDisplayMetrics().density);
        float y = at.top + paint.getTextSize() * 1.5f;
        List<String> lines = new ArrayList<>();
        for (Element e : page.body() == null ? List.<Element>of() : page.body().getAllElements()) {
            String type = e.attr("type");
            if (e.tagName().equals("input") && !type.equals("hidden")) {
                lines.add(type.equals("submit") ? "[ " + e.val() + " ]"
                        : "[" + e.attr("name") + ": " + (type.equals("password") ? e.val().replaceAll(".", "*") : e.val()) + "]");
            } else if (!e.ownText().isBlank()) {
                lines.add(e.ownText().trim());
            }
        }
        for (String line : lines) {
            for (int i = 0; i < line.length() && y < at.bottom; y += paint.getTextSize() * 1.3f) {
                int n = Math.max(1, paint.breakText(line, i, line.length(), true, at.width() - 16, null));
                canvas.drawText(line, i, i + n, at.left + 8, y, paint);
                i += n;
            }
        }
    }

    /** The page's address, or null before a page loaded. */
    public String pageUrl() {
        return pageUrl;
    }

    /** Title, text, links and form fields of the page on show, for the device's dump; null before a page loaded. */
    public String describe() {
        if (page == null) return null;
        StringBuilder sb = new StringBuilder('"' + page.title() + "\" ");
        String text = page.body() == null ? "" : page.body().text();
        sb.append(text.length() > 200 ? text.substring(0, 200) + "..." : text);
        for (Element a : page.select("a[href]")) sb.append(" | link ").append(name(a)).append(" \"").append(a.text()).append('"');
        for (FormElement form : page.forms()) {
            sb.append(" | form");
            for (Element field : form.elements()) {
                if (!field.attr("name").isEmpty()) sb.append(' ').append(field.attr("name")).append('=').append(field.val());
            }
        }
        return sb.toString();
    }

    private static String name(Element e) {
        return e.id().isEmpty() ? "-" : e.id();
    }

    /**
     * The user's finger on a link of the page, named by its id, text or address: the client may take the
     * navigation (shouldOverrideUrlLoading); else the WebView loads the page. False when the page has no such link.
     */
    public boolean follow(String target) {
        if (page == null) return false;
        for (Element a : page.select("a[href]")) {
            if (target.equals(a.id()) || target.equalsIgnoreCase(a.text().trim()) || target.equals(a.attr("href"))) {
                navigate(a.absUrl("href"));
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the page's form (the first that has all the fields given, else the first) with its fields as the page has
     * them, the given ones set to their values. False when the page has no form.
     */
    public boolean submit(Map<String, String> fields) {
        if (page == null || page.forms().isEmpty()) return false;
        FormElement form = page.forms().get(0);
        for (FormElement f : page.forms()) {
            if (fields.keySet().stream().allMatch(k -> !named(f, k).isEmpty())) {
                form = f;
                break;
            }
        }
        for (Map.Entry<String, String> field : fields.entrySet()) {
            for (Element e : named(form, field.getKey())) e.val(field.getValue());
        }
        Uri.Builder data = new Uri.Builder();
        for (org.jsoup.Connection.KeyVal kv : form.formData()) data.appendQueryParameter(kv.key(), kv.value());
        String query = data.build().getEncodedQuery() == null ? "" : data.build().getEncodedQuery();
        String action = form.hasAttr("action") ? form.absUrl("action") : pageUrl;
        if (form.attr("method").equalsIgnoreCase("post")) {
            load(action, "POST", query); // a WebView asks its client about no POST
        } else {
            navigate(action.replaceFirst("\\?.*", "") + "?" + query);
        }
        return true;
    }

    private static List<Element> named(FormElement form, String name) {
        List<Element> fields = new ArrayList<>();
        for (Element e : form.elements()) {
            if (e.attr("name").equals(name)) fields.add(e);
        }
        return fields;
    }

    /** A navigation the page starts (link, GET form): the client may take it, else the WebView loads it. */
    private void navigate(String url) {
        WebViewClient client = getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(view, request(url, "GET", true, false))) return;
        load(url, "GET", null);
    }

    /** Loads the page, as the WebView's engine does, telling the client what happens. */
    private void load(String url, String method, String body) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The phone's WebView refuses an address whose scheme is missing or starts with other than a letter
        // ("127.0.0.1:8080"): nothing loads and the client hears nothing.
        if (scheme == null || !Character.isLetter(scheme.charAt(0))) return;
        String location = url;
        int status = 0;
        String html = null;
        int error = 0;
        String errorText = null;
        try {
            for (int hop = 0; hop < 20; hop++) {
                if (location.equals("about:blank")) {
                    html = "";
                    break;
                }
                if (location.startsWith(ASSETS)) {
                    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(location.substring(ASSETS.length()))) {
                        html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        status = 200;
                    } catch (IOException missing) {
                        error = WebViewClient.ERROR_FILE_NOT_FOUND;
                        errorText = "net::ERR_FILE_NOT_FOUND";
                    }
                    break;
                }
                if (!location.startsWith("http://") && !location.startsWith("https://")) {
                    error = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
                    errorText = "net::ERR_UNKNOWN_URL_SCHEME";
                    break;
                }
                HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod(method);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                status = c.getResponseCode();
                String next = c.getHeaderField("Location");
                if (status / 100 == 3 && next != null) {
                    c.disconnect();
                    next = new URL(new URL(location), next).toString();
                    WebViewClient client = getWebViewClient();
                    if (client != null && client.shouldOverrideUrlLoading(view, request(next, "GET", false, true))) return;
                    location = next;
                    if (status != 307 && status != 308) {
                        method = "GET";
                        body = null;
                    }
                    continue;
                }
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                c.disconnect();
                break;
            }
        } catch (UnknownHostException e) {
            error = WebViewClient.ERROR_HOST_LOOKUP;
            errorText = "net::ERR_NAME_NOT_RESOLVED";
        } catch (ConnectException e) {
            error = WebViewClient.ERROR_CONNECT;
            errorText = "net::ERR_CONNECTION_REFUSED";
        } catch (SocketTimeoutException e) {
            error = WebViewClient.ERROR_TIMEOUT;
            errorText = "net::ERR_TIMED_OUT";
        } catch (IOException e) {
            error = WebViewClient.ERROR_UNKNOWN;
            errorText = "net::ERR_FAILED";
        }
        if (html == null && error == 0) {
            error = WebViewClient.ERROR_REDIRECT_LOOP;
            errorText = "net::ERR_TOO_MANY_REDIRECTS";
        }
        if (!location.equals(url) || !url.equals(getLastLoadedUrl())) pushEntryToHistory(location);
        pageUrl = location;
        page = Jsoup.parse(html == null ? "" : html, location);
        WebViewClient client = getWebViewClient();
        if (client == null) return;
        client.onPageStarted(view, location, null);
        WebResourceRequest request = request(location, method, false, false);
        if (error != 0) {
            int code = error;
            String description = errorText;
            client.onReceivedError(view, request, new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return code;
                }

                @Override
                public CharSequence getDescription() {
                    return description;
                }
            });
        } else if (status >= 400) {
            client.onReceivedHttpError(view, request, new WebResourceResponse("text/html", "utf-8", status, "Error",
                    Collections.emptyMap(), new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8))));
        }
        client.onPageFinished(view, location);
    }

    private static WebResourceRequest request(String url, String method, boolean gesture, boolean redirect) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return redirect;
            }

            @Override
            public boolean hasGesture() {
                return gesture;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
