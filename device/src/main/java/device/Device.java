// The device's part of the start command (screen, touch, browser, push), for either app under Robolectric:
// starts the stand-ins the app needs with the settings that point it at them, launches the activity of the
// manifest's MAIN/LAUNCHER filter, follows every activity the app starts (and each result it returns) and every
// dialog it shows, and takes steps from a file. It holds none of the apps' logic.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

public final class Device {

    /** One activity the app started, as the device holds it. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        Activity caller; // set when started for a result
        boolean resumed = true;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
        }
    }

    private static final String BROWSER = "com.android.browser.stand.in";
    private static stubs.cloud.CloudServer cloud;
    private static stubs.panel.PanelServer panel;

    /** The cloud stand-in of this JVM (tests use its helpers: users, expired tokens, events...). */
    public static stubs.cloud.CloudServer cloud() {
        return cloud;
    }

    private final Application app;
    private final String pkg;
    private final PrintStream out;
    private final List<Entry> stack = new ArrayList<>(); // last = on top
    private final List<AutoCloseable> standIns = new ArrayList<>();
    private File baseDir;
    private int toastsSeen;
    private final java.util.Map<String, Integer> panelLogSeen = new java.util.HashMap<>();
    private static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
    private String pageForm = ""; // what the user fills in on the next web page (step "page k=v&k=v")
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public Device(PrintStream out) {
        this.app = RuntimeEnvironment.getApplication();
        this.pkg = app.getPackageName();
        this.out = out;
    }

    // ------------------------------------------------------------------------------------------ entry

    /**
     * Runs the start command: stand-ins (comma-separated: cloud, panel, recorder), launch, then the steps
     * of the file named by the system property "steps" (none: only the launch).
     */
    public static void run(String standIns) throws Exception {
        Device d = new Device(System.out);
        d.startStandIns(standIns);
        d.setUpPhone();
        d.launch();
        String steps = System.getProperty("steps", "");
        if (!steps.isEmpty()) {
            File f = d.resolve(steps);
            d.baseDir = f.getAbsoluteFile().getParentFile();
            try (Reader r = new FileReader(f)) {
                d.steps(r);
            }
        } else if (Boolean.getBoolean("steps.stdin")) {
            d.steps(new InputStreamReader(System.in));
        }
        d.stopStandIns();
    }

    private File resolve(String path) {
        File f = new File(path);
        if (f.exists() || f.isAbsolute()) return f;
        // Maven runs the tests in the module's folder; a path given from the project's root is found there.
        File up = new File(new File(System.getProperty("user.dir")).getParentFile(), path);
        return up.exists() ? up : f;
    }

    // ------------------------------------------------------------------------------------------ stand-ins

    /**
     * Starts the cloud stand-in, once per JVM (an app builds its REST clients once, with the URL of the first
     * start), and sets its settings. A start command calls it before the Application starts too (@BeforeClass),
     * for the settings an app reads when it starts. The settings are set again on each call: a test sandbox of
     * other settings (graphics) has its own stand-in, and the app reads some of them on each use.
     */
    public static synchronized stubs.cloud.CloudServer startCloud() {
        if (cloud == null) {
            cloud = stubs.cloud.CloudServer.start(0);
            stubs.cloud.CloudServer.installTrust();
        }
        cloud.applySettings();
        return cloud;
    }

    /** Starts the named stand-ins in this JVM and sets the system properties that point the app at them. */
    public void startStandIns(String names) throws Exception {
        for (String name : names.split(",")) {
            switch (name.trim()) {
                case "cloud": {
                    out.println("stand-in cloud: " + startCloud().settings());
                    break;
                }
                case "panel": {
                    if (panel == null) {
                        try {
                            panel = stubs.panel.PanelServer.start();
                        } catch (java.io.IOException busy) {
                            panel = stubs.panel.PanelServer.start(0);
                        }
                        for (String relay : new String[] {"panel", "panel.relay"}) {
                            System.setProperty(relay + ".host", panel.host());
                            System.setProperty(relay + ".port", String.valueOf(panel.port()));
                        }
                    }
                    out.println("stand-in panel: panel.host=" + panel.host() + " panel.port=" + panel.port());
                    break;
                }
                case "recorder":
                    // The video SDK stand-in holds its simulated recorders in this JVM; it reads recorder.* itself.
                    out.println("stand-in recorder: recorder.devices=" + System.getProperty("recorder.devices", "(default)"));
                    break;
                case "":
                    break;
                default:
                    throw new IllegalArgumentException("unknown stand-in " + name);
            }
        }
    }

    public void stopStandIns() {
        for (AutoCloseable c : standIns) {
            try {
                c.close();
            } catch (Exception ignored) {
                // already stopped
            }
        }
        standIns.clear();
    }

    /** What a phone has that Robolectric's doesn't: an Android id, a media store and a browser. */
    public void setUpPhone() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = BROWSER;
        pi.signatures = new Signature[] {new Signature("00")};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = BROWSER;
        spm.installPackage(pi);
        ComponentName browser = new ComponentName(BROWSER, BROWSER + ".Browser");
        spm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        spm.addIntentFilterForActivity(browser, filter);
    }

    // ------------------------------------------------------------------------------------------ activities

    /** Launches the activity of the manifest's MAIN/LAUNCHER filter and follows what it starts. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        main.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        out.println("> launch " + found.get(0).activityInfo.name);
        start(main, null);
        Activity launcher = current();
        pump();
        // A launcher activity is often a splash screen that moves on after a while: let time pass until it
        // does (at most launch.wait ms, default 8000).
        long limit = Long.getLong("launch.wait", 8000);
        for (long waited = 0; waited < limit && current() == launcher && launcher != null && !launcher.isFinishing(); waited += 100) {
            passTime(100);
            pump();
        }
        print();
        return current();
    }

    /** Closes every activity, as when the app's task is removed; the app's process (its memory) stays. */
    public void closeAll() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        settle();
    }

    /** The dialogs showing over the current activity (dialog fragments by class name). */
    public Set<String> dialogNames() {
        return dialogs(current());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && pkg.equals(ri.activityInfo.packageName)) {
                cn = new ComponentName(pkg, ri.activityInfo.name);
                intent.setComponent(cn);
            }
        }
        if (cn == null || !pkg.equals(cn.getPackageName())) {
            outside(intent);
            return;
        }
        if (GOOGLE_SIGN_IN.equals(cn.getClassName()) && caller != null) {
            googleAccountChosen(intent, caller);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.getClass().getName().equals(cn.getClassName())) {
                    while (stack.size() > i + 1) destroy(stack.remove(stack.size() - 1));
                    Entry e = stack.get(i);
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        if (e.resumed) e.controller.pause();
                        e.resumed = false;
                        e.controller.newIntent(intent);
                        bringBack(e);
                        return;
                    }
                    destroy(stack.remove(i));
                    break;
                }
            }
        }
        Entry below = top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            out.println("  ! no class " + cn.getClassName());
            return;
        }
        Entry e = new Entry(Robolectric.buildActivity(cls, intent), intent);
        e.caller = caller;
        stack.add(e);
        e.controller.setup();
        if (below != null && !below.stopped && !below.activity.isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void bringBack(Entry e) {
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
        if (!e.resumed) {
            e.controller.resume();
            e.resumed = true;
        }
    }

    private void destroy(Entry e) {
        try {
            if (e.resumed) e.controller.pause();
            if (!e.stopped) e.controller.stop();
            e.controller.destroy();
        } catch (RuntimeException ex) {
            out.println("  ! closing " + e.activity.getClass().getSimpleName() + ": " + ex);
        }
        e.resumed = false;
    }

    /**
     * Google's account screen, which needs Google Play services (a phone's part Robolectric lacks): the account
     * of the step "page username=.." (else the cloud stand-in's test user) is returned as Google's sign-in
     * returns it, with an ID token the cloud stand-in reads ("google:<e-mail>").
     */
    private void googleAccountChosen(Intent intent, Activity caller) {
        String email = "test@example.com";
        for (String pair : pageForm.split("&")) {
            if (pair.startsWith("username=")) email = Uri.decode(pair.substring("username=".length()));
        }
        pageForm = "";
        out.println("  Google account chosen: " + email);
        try {
            // The library's own reader of a stored account.
            Object account = Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount")
                    .getMethod("zaa", String.class)
                    .invoke(null, "{\"id\":\"1\",\"tokenId\":\"google:" + email + "\",\"email\":\"" + email
                            + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                            + ",\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[]}");
            Intent data = new Intent().putExtra("googleSignInAccount", (android.os.Parcelable) account);
            shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException ex) {
            out.println("  ! Google sign-in: " + ex);
        }
    }

    /** An intent no activity of the app takes: a web page is fetched as a browser would; others are shown. */
    private void outside(Intent intent) {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()))) {
            browse(data.toString());
            return;
        }
        out.println("  (outside the app: " + intent + (data != null ? " " + data : "") + ")");
    }

    /**
     * The browser: fetches the page; a redirect to an address one of the app's activities takes (the sign-in
     * redirect) is delivered to it.
     */
    private void browse(String url) {
        Entry below = top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.controller.stop();
            below.resumed = false;
            below.stopped = true;
        }
        if (!pageForm.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + pageForm;
            pageForm = "";
        }
        out.println("  browser: GET " + url);
        try {
            String location = url;
            for (int hop = 0; hop < 5 && location != null && location.startsWith("http"); hop++) {
                HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
                c.setInstanceFollowRedirects(false);
                int code = c.getResponseCode();
                String next = c.getHeaderField("Location");
                out.println("  browser: " + code + (next != null ? " -> " + next : ""));
                c.disconnect();
                location = next;
            }
            if (location != null) {
                Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location))
                        .addCategory(Intent.CATEGORY_BROWSABLE);
                start(redirect, null);
            } else if (below != null) {
                bringBack(below); // the user closes the page
            }
        } catch (Exception ex) {
            out.println("  browser: " + ex);
            if (below != null) bringBack(below);
        }
    }

    /** Follows what the app did: activities it started, activities that finished, results they return. */
    public void pump() {
        for (int round = 0; round < 100; round++) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity caller = null;
                Entry t = top();
                if (t != null) {
                    ShadowActivity.IntentForResult fr = shadowOf(t.activity).peekNextStartedActivityForResult();
                    if (fr != null && fr.intent == next) {
                        shadowOf(t.activity).getNextStartedActivityForResult();
                        caller = t.activity;
                    }
                }
                start(next, caller);
                continue;
            }
            Entry finished = null;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity.isFinishing() || stack.get(i).activity.isDestroyed()) {
                    finished = stack.get(i);
                    break;
                }
            }
            if (finished != null) {
                boolean wasTop = finished == top();
                stack.remove(finished);
                ShadowActivity sa = shadowOf(finished.activity);
                int code = sa.getResultCode();
                Intent data = sa.getResultIntent();
                destroy(finished);
                Entry t = top();
                if (t != null && wasTop) {
                    if (t.stopped) {
                        t.controller.restart();
                        t.stopped = false;
                    }
                    if (finished.caller != null) {
                        shadowOf(finished.caller).receiveResult(finished.intent, code, data);
                    }
                    if (!t.resumed) {
                        t.controller.resume();
                        t.resumed = true;
                    }
                } else if (finished.caller != null) {
                    shadowOf(finished.caller).receiveResult(finished.intent, code, data);
                }
                continue;
            }
            Entry t = top();
            if (t != null && !t.resumed) {
                bringBack(t);
                continue;
            }
            break;
        }
    }

    /** Runs what is due on the main thread and lets background work (network, stand-ins) answer. */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 8; i++) {
            main.idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = main.isIdle() && !backgroundBusy() ? quiet + 1 : 0;
        }
        main.idle();
    }

    /**
     * Whether a thread the app handed work to (RxJava's schedulers, AsyncTask's pool) is still running it: its
     * answer comes back to the main thread later (AppAuth's sign-in waits a second for a Custom Tabs browser,
     * then exchanges the code on AsyncTask; the cloud's login runs on Rx's io threads). A pool thread with no
     * work waits in ThreadPoolExecutor.getTask.
     */
    private static boolean backgroundBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String name = e.getKey().getName();
            if (!name.startsWith("Rx") && !name.startsWith("AsyncTask")) continue;
            boolean waiting = false;
            for (StackTraceElement frame : e.getValue()) waiting |= "getTask".equals(frame.getMethodName());
            if (!waiting) return true;
        }
        return false;
    }

    /** Lets time pass on the device's clock (timers, animations, delays) in small slices. */
    public void waitFor(long ms) {
        for (long done = 0; done < ms; done += 100) {
            passTime(Math.min(100, ms - done));
        }
        draw();
        pump();
    }

    /** The device's clock and the real one both move on (timers of the app run on either). */
    private void passTime(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        main.idle();
    }

    // ------------------------------------------------------------------------------------------ steps

    public void steps(Reader reader) throws Exception {
        BufferedReader r = new BufferedReader(reader);
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
        }
    }

    /** One step; prints the screen after it. */
    public void step(String line) throws Exception {
        out.println("> " + line);
        String[] p = line.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tap":
                tap(arg);
                break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                type(a[0], a.length > 1 ? a[1] : "");
                break;
            }
            case "menu":
                menu(arg);
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            case "push":
                push(arg);
                break;
            case "page":
                pageForm = arg;
                break;
            case "notification":
                openNotification();
                break;
            case "js":
                js(arg);
                break;
            case "open": {
                String[] a = arg.split("\\s+");
                panel.panel(a[0]).violate(Integer.parseInt(a[1]));
                break;
            }
            case "doubletap":
                doubleTap(arg);
                break;
            case "longpress":
                longPress(arg);
                break;
            case "drag": {
                int to = arg.lastIndexOf(" to ");
                String[] a = to > 0 ? new String[] {arg.substring(0, to).trim(), arg.substring(to + 4).trim()}
                        : arg.split("\\s+", 2);
                if (a.length > 1 && a[1].matches("-?[0-9.]+")) slide(a[0], Float.parseFloat(a[1]));
                else drag(a[0], a.length > 1 ? a[1] : "");
                break;
            }
            case "pinch": {
                int cut = arg.lastIndexOf(' ');
                pinch(arg.substring(0, cut), Float.parseFloat(arg.substring(cut + 1)));
                break;
            }
            default:
                out.println("  ! unknown step (tap, doubletap, longpress, drag, pinch, type, menu, back, wait, shot, push, notification, page, open, js)");
        }
        pump();
        print();
    }

    /**
     * What a web page on screen does itself (the host's WebView runs no script): calls {@code name.method()} of the
     * object the app gave the page as its JavaScript interface {@code name}.
     */
    public void js(String call) throws Exception {
        String[] a = call.replace("()", "").split("\\.");
        for (View root : windows()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (!(v instanceof android.webkit.WebView) || !v.isShown()) continue;
                Object bridge = org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getJavascriptInterface(a[0]);
                if (bridge == null) continue;
                bridge.getClass().getMethod(a[1]).invoke(bridge);
                return;
            }
        }
        out.println("  ! no page offers " + call);
    }

    /** A finger's tap on the view: down and up, sent to the view that takes the touch there ({@link #taker}). */
    public void tap(String target) {
        View v = reach(target);
        if (v == null) {
            out.println("  ! nothing to tap: " + target);
            return;
        }
        View c = taker(v);
        if (!c.isEnabled()) out.println("  ! disabled: " + target);
        press(c, 0, spot(v), spot(v), 200);
    }

    /** Two taps as close together as a finger makes them (100 ms apart). */
    public void doubleTap(String target) {
        View v = reach(target);
        if (v == null) {
            out.println("  ! nothing to tap: " + target);
            return;
        }
        press(taker(v), 0, spot(v), spot(v), 100);
        press(taker(v), 0, spot(v), spot(v), 200);
    }

    /** A finger held on the view for a second. */
    public void longPress(String target) {
        View v = reach(target);
        if (v == null) {
            out.println("  ! nothing to press: " + target);
            return;
        }
        press(taker(v), 1000, spot(v), spot(v), 200);
    }

    /** A finger held on a list's item for a second, moved onto another item that shows and lifted there. */
    public void drag(String target, String onto) {
        View v = reach(target);
        View w = v == null ? null : pick(onto);
        View list = v;
        while (list != null && !(list instanceof AbsListView || isA(list, "androidx.recyclerview.widget.RecyclerView"))) {
            list = list.getParent() instanceof View ? (View) list.getParent() : null;
        }
        if (w == null || list == null) {
            out.println("  ! nothing to drag: " + target + " to " + onto);
            return;
        }
        press(list, 1000, spot(v), spot(w), 500);
    }

    /** Drags a seek bar's or slider's thumb to the value as a finger does: down on the thumb, along the track, up. */
    public void slide(String target, float value) {
        View v = reach(target);
        float[] range = v == null ? null : range(v);
        if (range == null) {
            out.println("  ! no seek bar or slider: " + target);
            return;
        }
        float y = v.getHeight() / 2f;
        press(v, 0, inWindow(v, trackX(v, range, range[2]), y), inWindow(v, trackX(v, range, value), y), 200);
    }

    /** Two fingers on the view moved apart (factor above 1: zoom in) or together (below 1). */
    public void pinch(String target, float factor) {
        View v = reach(target);
        if (v == null) {
            out.println("  ! nothing to pinch: " + target);
            return;
        }
        float[] c = spot(v);
        float gap = Math.min(v.getWidth(), v.getHeight()) / 4f;
        float end = Math.min(gap * factor, v.getWidth() / 2f - 1);
        long down = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(v, down, MotionEvent.ACTION_DOWN, new float[] {c[0] - gap, c[1]});
        for (int i = 0; i <= 10; i++) {
            float g = gap + (end - gap) * i / 10;
            float[] a = {c[0] - g, c[1]};
            float[] b = {c[0] + g, c[1]};
            send(v, down, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, a, b);
            if (i == 10) {
                send(v, down, MotionEvent.ACTION_POINTER_UP | second, a, b);
                send(v, down, MotionEvent.ACTION_UP, a);
            }
            later(16);
        }
        later(200);
    }

    /**
     * The view a finger on {@code v} gives the touch to: v or its nearest ancestor that is clickable or a list (which
     * clicks its rows); v itself when none is.
     */
    private static View taker(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.isLongClickable() || c instanceof android.widget.AdapterView) return c;
        }
        return v;
    }

    /**
     * One finger on the view: down at {@code from}, held {@code holdMs}, moved to {@code to} in small steps, then up
     * (window coordinates); then {@code afterMs} pass on the device's clock.
     */
    private void press(View v, long holdMs, float[] from, float[] to, long afterMs) {
        long down = SystemClock.uptimeMillis();
        send(v, down, MotionEvent.ACTION_DOWN, from);
        later(holdMs);
        for (int i = 1; i <= 10 && (from[0] != to[0] || from[1] != to[1]); i++) {
            float[] at = {from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
            send(v, down, MotionEvent.ACTION_MOVE, at);
            later(16);
        }
        send(v, down, MotionEvent.ACTION_UP, to);
        later(afterMs);
    }

    /** A touch screen's event of one or more fingers (window coordinates) to the view, in its own coordinates. */
    private static void send(View v, long down, int action, float[]... fingers) {
        float[] origin = inWindow(v, 0, 0);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = fingers[i][0] - origin[0];
            at[i].y = fingers[i][1] - origin[1];
            at[i].pressure = 1;
            at[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers.length, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The device's clock moves on; what falls due on the main thread runs, one task at a time: while a finger drags,
     * a list may ask for a new frame on every frame, and each frame moves the clock on.
     */
    private static void later(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int i = 0; i < 10_000; i++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) break;
            long now = SystemClock.uptimeMillis();
            if (next > now) ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            main.runOneTask();
        }
        long now = SystemClock.uptimeMillis();
        if (now < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
    }

    /** Where a finger lands on the view: the centre of its part on the screen, else of the view (window coordinates). */
    private static float[] spot(View v) {
        Rect r = new Rect();
        if (shows(v, r)) return new float[] {r.exactCenterX(), r.exactCenterY()};
        return inWindow(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Whether some of the view is on the screen (r: that part, window coordinates). */
    private static boolean shows(View v, Rect r) {
        return v.getGlobalVisibleRect(r) && !r.isEmpty();
    }

    private static boolean isA(View v, String className) {
        for (Class<?> c = v.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) return true;
        }
        return false;
    }

    /** A point of the view (its own coordinates) in its window's coordinates. */
    private static float[] inWindow(View v, float x, float y) {
        int[] at = new int[2];
        int[] root = new int[2];
        v.getLocationInWindow(at);
        v.getRootView().getLocationInWindow(root);
        return new float[] {at[0] - root[0] + x, at[1] - root[1] + y};
    }

    /** A seek bar's or slider's {lowest, highest, current} value; null for other views. */
    private static float[] range(View v) {
        if (v instanceof AbsSeekBar) {
            AbsSeekBar s = (AbsSeekBar) v;
            return new float[] {s.getMin(), s.getMax(), s.getProgress()};
        }
        if (!isA(v, "com.google.android.material.slider.BaseSlider")) return null;
        try {
            Class<?> k = v.getClass();
            return new float[] {(Float) k.getMethod("getValueFrom").invoke(v), (Float) k.getMethod("getValueTo").invoke(v),
                    (Float) k.getMethod("getValue").invoke(v)};
        } catch (ReflectiveOperationException rangeSlider) {
            return null;
        }
    }

    /** Where along the view (its own x) the thumb stands at the value. */
    private static float trackX(View v, float[] range, float value) {
        float share = range[1] == range[0] ? 0 : (value - range[0]) / (range[1] - range[0]);
        if (v instanceof AbsSeekBar) return v.getPaddingLeft() + share * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        try {
            int side = (Integer) v.getClass().getMethod("getTrackSidePadding").invoke(v);
            return side + share * (Integer) v.getClass().getMethod("getTrackWidth").invoke(v);
        } catch (ReflectiveOperationException e) {
            return share * v.getWidth();
        }
    }

    /**
     * The view a step names, scrolled onto the screen as a user scrolls to it. "name#N" is the N-th of the views
     * so named; "name in TEXT" the one inside the row or card that holds TEXT (a text or id name). When none
     * shows, the lists on the screen scroll until one does.
     */
    private View reach(String target) {
        View v = pick(target);
        if (v == null) {
            for (View list : scrollables()) {
                v = scrollUntil(list, target);
                if (v != null) break;
            }
        }
        if (v != null) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            later(0);
        }
        return v;
    }

    private View pick(String target) {
        List<View> found = matches(target);
        String within = null;
        int nth = 0;
        if (found.isEmpty()) {
            String name = target;
            int in = name.lastIndexOf(" in ");
            if (in > 0) {
                within = name.substring(in + 4).trim();
                name = name.substring(0, in).trim();
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(name);
            if (m.matches()) {
                name = m.group(1);
                nth = Integer.parseInt(m.group(2));
            }
            found = matches(name);
            if (within != null) found = nearest(found, matches(within));
        }
        if (nth > 0) return nth <= found.size() ? found.get(nth - 1) : null;
        for (View v : found) {
            if (shows(v, new Rect())) return v;
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Of the views, those whose closest ancestor (or themselves) holding one of the marks is the deepest. */
    private static List<View> nearest(List<View> views, List<View> marks) {
        List<View> best = new ArrayList<>();
        int bestDepth = 0;
        for (View v : views) {
            List<View> up = new ArrayList<>();
            for (View a = v; a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null) up.add(a);
            int depth = 0;
            for (View mark : marks) {
                for (View a = mark; a != null; a = a.getParent() instanceof View ? (View) a.getParent() : null) {
                    if (up.contains(a)) {
                        depth = Math.max(depth, up.size() - up.indexOf(a));
                        break;
                    }
                }
            }
            if (depth > bestDepth) best.clear();
            if (depth > 0 && depth >= bestDepth) {
                best.add(v);
                bestDepth = depth;
            }
        }
        return best;
    }

    /** The lists and scroll views on the screen, top window first (a pager is swiped, not scrolled). */
    private List<View> scrollables() {
        List<View> lists = new ArrayList<>();
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                boolean pager = v.getClass().getName().contains("ViewPager")
                        || v.getParent() != null && v.getParent().getClass().getName().contains("ViewPager");
                boolean scrolls = v.canScrollVertically(1) || v.canScrollVertically(-1)
                        || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1);
                if (scrolls && !pager && !(v instanceof TextView) && v.isShown() && shows(v, new Rect())) lists.add(v);
            }
        }
        return lists;
    }

    /** Scrolls the list three quarters of its size at a time, on then back, until a view the target names shows. */
    private View scrollUntil(View list, String target) {
        boolean vertical = list.canScrollVertically(1) || list.canScrollVertically(-1);
        for (int dir = 1; dir >= -1; dir -= 2) {
            for (int i = 0; i < 100 && (vertical ? list.canScrollVertically(dir) : list.canScrollHorizontally(dir)); i++) {
                int step = dir * Math.max(1, (vertical ? list.getHeight() : list.getWidth()) * 3 / 4);
                if (list instanceof AbsListView && vertical) ((AbsListView) list).scrollListBy(step);
                else if (vertical) list.scrollBy(0, step);
                else list.scrollBy(step, 0);
                later(0);
                View v = pick(target);
                if (v != null) return v;
            }
        }
        return null;
    }

    public void type(String target, String text) {
        View v = reach(target);
        if (v instanceof ViewGroup && !(v instanceof EditText)) {
            List<View> all = new ArrayList<>();
            collect(v, all);
            for (View child : all) {
                if (child instanceof EditText) {
                    v = child;
                    break;
                }
            }
        }
        if (!(v instanceof EditText)) {
            out.println("  ! no field " + target);
            return;
        }
        v.requestFocus();
        ((EditText) v).setText(text);
    }

    public void menu(String target) {
        // A popup menu that is showing takes the step first.
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), target);
            if (item != null) {
                android.widget.PopupMenu.OnMenuItemClickListener l = shadowOf(popup).getOnMenuItemClickListener();
                popup.dismiss();
                if (l != null) l.onMenuItemClick(item);
                return;
            }
        }
        Activity a = current();
        if (a == null) return;
        Menu menu = shadowOf(a).getOptionsMenu();
        MenuItem item = menu != null ? findItem(menu, target) : null;
        if (item == null) {
            // Toolbar action views show as views too.
            View v = find(target);
            if (v != null) {
                v.performClick();
                return;
            }
            out.println("  ! no menu item " + target);
            return;
        }
        a.onOptionsItemSelected(item);
    }

    private MenuItem findItem(Menu menu, String target) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String title = item.getTitle() == null ? "" : item.getTitle().toString();
            if (title.equalsIgnoreCase(target) || target.equals(idName(item.getItemId()))) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = findItem(item.getSubMenu(), target);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    public void back() {
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        Activity a = current();
        if (a != null) a.onBackPressed();
    }

    /** Delivers a push message (its "data" entry) to the app's messaging service, as the push service would. */
    public void push(String json) throws Exception {
        Intent si = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg);
        List<ResolveInfo> rs = app.getPackageManager().queryIntentServices(si, 0);
        if (rs.isEmpty()) {
            out.println("  ! the manifest has no messaging service");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(rs.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(cls).create().get();
        Bundle b = new Bundle();
        b.putString("data", json);
        Class<?> msgClass = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Object msg = msgClass.getConstructor(Bundle.class).newInstance(b);
        Method m = cls.getMethod("onMessageReceived", msgClass);
        m.invoke(service, msg);
    }

    /** Taps the newest notification: its content intent is sent. */
    public void openNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            out.println("  ! no notification");
            return;
        }
        PendingIntent pi = all.get(all.size() - 1).contentIntent;
        if (pi == null) return;
        Intent saved = shadowOf(pi).getSavedIntent();
        if (saved != null) start(saved, null);
    }

    // ------------------------------------------------------------------------------------------ screen

    /** The windows from the bottom (the activity) to the top (dialogs). */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object g = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            for (Object o : new ArrayList<>((List<?>) f.get(g))) {
                View v = (View) o;
                if (v.isShown() || v.getVisibility() == View.VISIBLE) roots.add(v);
            }
        } catch (ReflectiveOperationException e) {
            Activity a = current();
            if (a != null) roots.add(a.getWindow().getDecorView());
        }
        Activity a = current();
        // Only the current activity's window and what shows above it.
        if (a != null) {
            View decor = a.getWindow().getDecorView();
            int i = roots.indexOf(decor);
            if (i > 0) roots = new ArrayList<>(roots.subList(i, roots.size()));
            else if (i < 0) roots.add(0, decor);
        }
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * A visible view by id name, text, hint or content description, from the top window down; of views that
     * match alike in a window, one on the screen (not on a pager's page beside it) first.
     */
    public View find(String target) {
        List<View> found = matches(target);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of the first of these that names any: id name, text (hint, content description), part of a text. */
    private List<View> matches(String target) {
        List<View> roots = windows();
        Collections.reverse(roots);
        List<View> found = new ArrayList<>();
        for (int pass = 0; pass < 3 && found.isEmpty(); pass++) {
            for (View root : roots) {
                List<View> offScreen = new ArrayList<>();
                List<View> all = new ArrayList<>();
                collect(root, all);
                for (View v : all) {
                    if (!v.isShown()) continue;
                    boolean match = pass == 0 ? target.equals(idName(v.getId()))
                            : pass == 1 ? target.equalsIgnoreCase(text(v))
                            : !text(v).isEmpty() && text(v).toLowerCase(Locale.ROOT).contains(target.toLowerCase(Locale.ROOT));
                    if (!match) continue;
                    if (v.getGlobalVisibleRect(new android.graphics.Rect())) found.add(v);
                    else offScreen.add(v);
                }
                found.addAll(offScreen);
            }
        }
        return found;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), all);
        }
    }

    private String idName(int id) {
        if (id == View.NO_ID || id == 0) return "";
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String text(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) return t.toString();
            CharSequence h = ((TextView) v).getHint();
            if (h != null && h.length() > 0) return h.toString();
        }
        CharSequence cd = v.getContentDescription();
        return cd != null ? cd.toString() : "";
    }

    /** Prints the current activity, dialogs, new toasts, snackbars, notifications and the visible views. */
    public void print() {
        Activity a = current();
        out.println("activity: " + (a == null ? "(none)" : a.getClass().getName()));
        for (String dialog : dialogs(a)) out.println("dialog: " + dialog);
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts;
        for (stubs.panel.SimulatedPanel p : panel == null ? List.<stubs.panel.SimulatedPanel>of() : panel.panels()) {
            List<String> log = p.log();
            for (String entry : log.subList(panelLogSeen.getOrDefault(p.mac, 0), log.size())) out.println("panel " + p.mac + ": " + entry);
            panelLogSeen.put(p.mac, log.size());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notificationsSeen.add(n)) {
                Bundle x = n.extras;
                out.println("notification: " + x.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + x.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<View> roots = windows();
        for (View root : roots) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (v.getClass().getName().contains("SnackbarLayout") && v.isShown()) {
                    List<View> inner = new ArrayList<>();
                    collect(v, inner);
                    for (View t : inner) {
                        if (t instanceof TextView && t.isShown() && !text(t).isEmpty()) out.println("snackbar: " + text(t));
                    }
                }
            }
        }
        out.println("views:");
        for (int w = 0; w < roots.size(); w++) {
            if (w > 0) out.println("  -- window " + w);
            dump(roots.get(w), 1);
        }
        out.flush();
    }

    private Set<String> dialogs(Activity a) {
        Set<String> names = new LinkedHashSet<>();
        if (a != null) {
            try {
                Object fm = a.getClass().getMethod("getSupportFragmentManager").invoke(a);
                fragmentDialogs(fm, names);
            } catch (ReflectiveOperationException ignored) {
                // not a FragmentActivity
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && names.isEmpty()) names.add(d.getClass().getSimpleName());
        }
        return names;
    }

    private static void fragmentDialogs(Object fm, Set<String> names) throws ReflectiveOperationException {
        List<?> fragments = (List<?>) fm.getClass().getMethod("getFragments").invoke(fm);
        for (Object f : fragments) {
            for (Class<?> c = f.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals("androidx.fragment.app.DialogFragment")) {
                    Object dialog = c.getMethod("getDialog").invoke(f);
                    if (dialog instanceof Dialog && ((Dialog) dialog).isShowing()) names.add(f.getClass().getSimpleName());
                    break;
                }
            }
            Object child = f.getClass().getMethod("getChildFragmentManager").invoke(f);
            fragmentDialogs(child, names);
        }
    }

    private void dump(View v, int depth) {
        if (!v.isShown()) return;
        String id = idName(v.getId());
        String t = text(v);
        boolean leaf = !(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0;
        if (!id.isEmpty() || !t.isEmpty() || (leaf && v.hasOnClickListeners())) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth && i < 12; i++) sb.append("  ");
            sb.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (!t.isEmpty()) sb.append(" \"").append(t.replace('\n', ' ')).append('"');
            if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
            float[] range = range(v);
            if (range != null) {
                sb.append(" [").append(number(range[2])).append(" of ").append(number(range[0])).append("..")
                        .append(number(range[1])).append(']');
            }
            if (!v.isEnabled()) sb.append(" (disabled)");
            if (v instanceof android.webkit.WebView) {
                org.robolectric.shadows.ShadowWebView web = org.robolectric.Shadows.shadowOf((android.webkit.WebView) v);
                sb.append(" page ").append(web.getLastLoadedUrl()).append(" last script: ").append(web.getLastEvaluatedJavascript());
            }
            out.println(sb);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /** What the display shows in the video views: the frame on show of the player that draws on each surface. */
    private static void drawSurfaces(View v, Canvas canvas) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView) {
            byte[] jpeg = com.company.PlaySDK.IPlaySDK.frameOn(((SurfaceView) v).getHolder().getSurface());
            Bitmap frame = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (frame == null) return;
            int[] at = new int[2];
            v.getLocationInWindow(at);
            canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()), null);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
        }
    }

    private static String number(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    /** Draws the current window and the dialogs above it to a PNG file. */
    public void shot(String name) throws Exception {
        Bitmap bitmap = draw();
        if (bitmap == null) return;
        File dir = new File(System.getProperty("shots", baseDir != null ? baseDir.getPath() : "."));
        File file = new File(name).isAbsolute() ? new File(name) : new File(dir, name);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        out.println("  shot: " + file.getAbsolutePath());
    }

    /**
     * Draws the current window and the dialogs above it, as a phone draws a frame (Robolectric's windows
     * draw none, so scrolls that move on while drawn, a pager's page change, stay put until then).
     */
    private Bitmap draw() {
        List<View> roots = windows();
        if (roots.isEmpty()) return null;
        View base = roots.get(0);
        int w = base.getWidth() > 0 ? base.getWidth() : 1080;
        int h = base.getHeight() > 0 ? base.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            if (root.getWidth() == 0) continue;
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            int save = canvas.save();
            canvas.translate(root == base ? 0 : (w - root.getWidth()) / 2f, root == base ? 0 : Math.max(0, (h - root.getHeight()) / 2f));
            root.draw(canvas);
            drawSurfaces(root, canvas);
            canvas.restoreToCount(save);
        }
        return bitmap;
    }
}

