// The device's part of the start command (screen, touch, browser, push), for either app under Robolectric:
// starts the stand-ins the app needs with the settings that point it at them, launches the activity of the
// manifest's MAIN/LAUNCHER filter, follows every activity the app starts (and each result it returns) and every
// dialog it shows, and takes steps from a file. It holds none of the apps' logic.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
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
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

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
    /** The extras of the system's REQUEST_PERMISSIONS intent and of its answer (PackageManager's, hidden). */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** The phone's address on its Wi-Fi network: a loopback one, so what the apps send to it stays on this machine. */
    private static final String PHONE_ADDRESS = "127.0.0.20";
    /**
     * Set by the step "restart" to the phone's storage the device kept; PhoneTestRunner then runs the start command on
     * in a new sandbox (the app's new process), which finds it under RESTORE. The steps left, the panel stand-in, the
     * permissions granted and the recorders wait in the system properties under STEPS_LEFT, PANEL, GRANTED, RECORDERS (and
     * the panel commands already printed under PANEL + ".seen").
     */
    static final String RESTART = "device.restart";
    static final String RESTORE = "device.restore";
    private static final String STEPS_LEFT = "device.steps.left";
    private static final String PANEL = "device.panel";
    private static final String GRANTED = "device.granted";
    private static final String RECORDERS = "device.recorders";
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
    /** The permission requests not answered yet (the system's REQUEST_PERMISSIONS intents), each with its activity. */
    private final List<java.util.Map.Entry<Intent, Activity>> permissionRequests = new ArrayList<>();
    /** The steps of a finger on the app's screen. */
    private static final Set<String> FINGER_STEPS = new java.util.HashSet<>(Arrays.asList("tap", "doubletap", "longpress", "drag", "pinch", "type", "menu", "link", "submit"));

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
        String kept = System.clearProperty(RESTORE);
        if (kept != null) copyTree(Paths.get(kept), RuntimeEnvironment.getTempDirectory().getBasePath());
        Device d = new Device(System.out);
        if (kept == null) d.startStandIns(standIns);
        else d.out.println("process restarted; stand-ins still running"); // with their settings
        d.setUpPhone();
        if (kept != null) {
            String granted = System.clearProperty(GRANTED);
            if (!granted.isEmpty()) shadowOf(d.app).grantPermissions(granted.split(","));
            keepRecorders(System.getProperties().remove(RECORDERS));
            d.panelLogSeen.putAll((java.util.Map<String, Integer>) System.getProperties().remove(PANEL + ".seen"));
        }
        d.launch();
        String steps = System.getProperty("steps", "");
        BufferedReader r = (BufferedReader) System.getProperties().remove(STEPS_LEFT);
        if (!steps.isEmpty()) {
            File f = d.resolve(steps);
            d.baseDir = f.getAbsoluteFile().getParentFile();
            if (r == null) r = new BufferedReader(new FileReader(f));
        } else if (r == null && Boolean.getBoolean("steps.stdin")) {
            r = new BufferedReader(new InputStreamReader(System.in));
        }
        if (r != null) {
            try {
                d.steps(r);
            } catch (Exception e) {
                if (!steps.isEmpty()) r.close();
                throw e;
            }
        }
        if (System.getProperty(RESTART) != null) return;
        if (r != null && !steps.isEmpty()) r.close();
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
                        // The multicast group of the AMT 8000 search (Integrador joins it; the stand-in answers on it).
                        if (System.getProperty("panel.discovery.group") == null) {
                            System.setProperty("panel.discovery.group", "239.255.82.87");
                        }
                        // ... on loopback: the search and the stand-in join it and send on that interface only.
                        if (System.getProperty("panel.discovery.interface") == null) {
                            System.setProperty("panel.discovery.interface", "127.0.0.1");
                        }
                        try {
                            panel = stubs.panel.PanelServer.start();
                        } catch (java.io.IOException busy) {
                            panel = stubs.panel.PanelServer.start(0);
                        }
                        System.setProperty("panel.host", panel.host());
                        System.setProperty("panel.port", String.valueOf(panel.port()));
                        // The AMT 8000 relay, and the hosts the LAN search probes instead of the Wi-Fi subnet.
                        System.setProperty("panel.relay.host", panel.host());
                        System.setProperty("panel.relay.port", String.valueOf(panel.port()));
                        System.setProperty("panel.search.hosts", panel.host());
                    }
                    out.println("stand-in panel: panel.host=" + panel.host() + " panel.port=" + panel.port()
                            + " panel.relay.host=" + panel.host() + " panel.relay.port=" + panel.port()
                            + " panel.search.hosts=" + panel.host());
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

    /**
     * What a phone has that Robolectric's doesn't: an Android id, a media store, a browser, a Wi-Fi network, a SIM
     * with its line number (setting phone.number), and a screen lock and enrolled biometrics (its prompt answered by
     * the step "biometric").
     */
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
        wifi(true);
        String number = System.getProperty("phone.number", "+55 14 99876-5432");
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setNumber(number)
                        .buildSubscriptionInfo()));
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
        // Each activity's context has a TelephonyManager of its own: it reads the same SIM.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity activity, Bundle saved) {
                shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(number);
            }
            @Override public void onActivityCreated(Activity activity, Bundle saved) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /**
     * The phone on its home Wi-Fi network (on), with the phone's address in the network's link properties and the
     * Wi-Fi connection info, or on mobile data (off).
     */
    public void wifi(boolean on) throws IOException {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(on ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(PHONE_ADDRESS + "/24"));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (on) {
            shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_ADDRESS));
            shadowOf(info).setSSID("Home");
        }
        shadowOf(wm).setConnectionInfo(info);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }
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
            outside(intent, caller);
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
                        e.controller.newIntent(parcelled(intent));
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
        Entry e = new Entry(Robolectric.buildActivity(cls, parcelled(intent)), intent);
        e.caller = caller;
        stack.add(e);
        e.controller.setup();
        if (below != null && !below.stopped && !below.activity.isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** The intent as the started activity gets it: a copy, written to a parcel and read back as Android passes it. */
    private Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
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
    private void outside(Intent intent, Activity caller) {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()))) {
            browse(data.toString());
            return;
        }
        // The system's permission dialog, asked for by an activity or by one of its fragments: printed with the
        // screen, answered by the step "allow" or "deny".
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            permissionRequests.add(new java.util.AbstractMap.SimpleEntry<>(intent, caller != null ? caller : current()));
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
     * work waits in ThreadPoolExecutor.getTask; a listener waiting for a datagram from the network (the AMT 8000
     * search's socket.receive) waits for no answer to come back either, and the screen doesn't wait for it.
     */
    private static boolean backgroundBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String name = e.getKey().getName();
            if (!name.startsWith("Rx") && !name.startsWith("AsyncTask")) continue;
            boolean waiting = false;
            for (StackTraceElement frame : e.getValue()) {
                waiting |= "getTask".equals(frame.getMethodName())
                        || "java.net.DatagramSocket".equals(frame.getClassName()) && "receive".equals(frame.getMethodName());
            }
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
        BufferedReader r = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("restart")) {
                restart(r);
                return;
            }
            step(line);
        }
    }

    /**
     * The user leaves the app and the phone ends its process; opened again from the launcher, the app starts in a
     * new process. The device closes the app's activities and keeps the phone's storage (the sandbox's files: shared
     * preferences, files, databases), the permissions the user granted and the steps left; PhoneTestRunner runs the
     * start command on in a new sandbox. The stand-ins are other machines: they run on as they are.
     */
    private void restart(BufferedReader steps) throws Exception {
        out.println("> restart");
        closeAll();
        Path kept = Files.createTempDirectory("phone-storage");
        copyTree(RuntimeEnvironment.getTempDirectory().getBasePath(), kept);
        System.getProperties().put(STEPS_LEFT, steps);
        if (panel != null) System.getProperties().put(PANEL, panel);
        System.getProperties().put(PANEL + ".seen", panelLogSeen);
        List<String> granted = new ArrayList<>();
        for (String p : app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) granted.add(p);
        }
        System.setProperty(GRANTED, String.join(",", granted));
        System.getProperties().put(RECORDERS, stubs.recorder.Recorder.class);
        System.setProperty(RESTART, kept.toString());
        out.flush();
    }

    /**
     * The simulated recorders as the app's last process left them (the old sandbox's classes hold them): their state
     * copied into this sandbox's, each keeping the web server of this sandbox.
     */
    private static void keepRecorders(Object recorder) throws ReflectiveOperationException {
        Field devices = ((Class<?>) recorder).getDeclaredField("devices");
        devices.setAccessible(true);
        List<?> before = (List<?>) devices.get(null);
        if (before == null) return; // no recorder was reached
        ((Class<?>) recorder).getMethod("reset").invoke(null);
        List<stubs.recorder.Device> now = stubs.recorder.Recorder.devices();
        for (int i = 0; i < now.size(); i++) {
            int httpPort = now.get(i).httpPort;
            copyFields(before.get(i), now.get(i));
            now.get(i).httpPort = httpPort;
        }
    }

    private static void copyFields(Object from, Object to) throws ReflectiveOperationException {
        for (Class<?> c = from.getClass(), d = to.getClass(); c != Object.class; c = c.getSuperclass(), d = d.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                Field g = d.getDeclaredField(f.getName());
                f.setAccessible(true);
                g.setAccessible(true);
                g.set(to, carried(f.get(from), d.getClassLoader()));
            }
        }
    }

    /** A value of the old sandbox in this one: the JDK's values as they are, others copied into the same-named class. */
    private static Object carried(Object v, ClassLoader loader) throws ReflectiveOperationException {
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) list.add(carried(o, loader));
            return list;
        }
        if (v instanceof java.util.Map) {
            java.util.Map<Object, Object> map = new java.util.LinkedHashMap<>();
            for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) v).entrySet()) map.put(carried(e.getKey(), loader), carried(e.getValue(), loader));
            return map;
        }
        if (v != null && v.getClass().isArray()) {
            Class<?> type = v.getClass().getComponentType();
            int n = java.lang.reflect.Array.getLength(v);
            Object a = java.lang.reflect.Array.newInstance(type.getClassLoader() == null ? type : Class.forName(type.getName(), false, loader), n);
            for (int i = 0; i < n; i++) java.lang.reflect.Array.set(a, i, carried(java.lang.reflect.Array.get(v, i), loader));
            return a;
        }
        if (v == null || v.getClass().getClassLoader() == null) return v;
        Class<?> c = Class.forName(v.getClass().getName(), false, loader);
        Object o = sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(c, Object.class.getDeclaredConstructor()).newInstance();
        copyFields(v, o);
        return o;
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** One step; prints the screen after it. */
    public void step(String line) throws Exception {
        out.println("> " + line);
        String[] p = line.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        // The system's permission dialog covers the app: back dismisses it as a denial; a finger reaches no view of the app.
        if (permissionDialog() != null && (p[0].equals("back") || FINGER_STEPS.contains(p[0]))) {
            if (p[0].equals("back")) answerPermissions(false);
            else out.println("  ! the permission dialog covers the app (allow, deny or back)");
            pump();
            print();
            return;
        }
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
            case "token":
                newToken(arg);
                break;
            case "js":
                js(arg);
                break;
            case "link":
                webPage("link", arg);
                break;
            case "submit":
                webPage("submit", arg);
                break;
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
            case "wifi":
                wifi(arg.equals("on"));
                break;
            case "allow":
            case "deny":
                answerPermissions(p[0].equals("allow"));
                break;
            case "biometric":
                biometric(arg);
                break;
            case "cloud":
                cloud(arg);
                break;
            case "panel":
                panelZone(arg);
                break;
            default:
                out.println("  ! unknown step (tap, doubletap, longpress, drag, pinch, type, menu, back, wait, shot, push, notification,"
                        + " token, page, js, link, submit, wifi, allow, deny, biometric, cloud, panel, restart)");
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

    /**
     * What the user (or the app's script) does on the web page on screen: "link TARGET" follows the link of that id,
     * text or address; "submit k=v&k=v" sends the page's form, those fields set (WebViewShadow).
     */
    public void webPage(String what, String arg) {
        for (View root : windows()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (!(v instanceof android.webkit.WebView) || !v.isShown()) continue;
                Object shadow = Shadow.extract(v);
                if (!(shadow instanceof WebViewShadow) || ((WebViewShadow) shadow).pageUrl() == null) continue;
                WebViewShadow web = (WebViewShadow) shadow;
                java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
                for (String pair : arg.split("&")) {
                    if (pair.contains("=")) fields.put(Uri.decode(pair.substring(0, pair.indexOf('='))), Uri.decode(pair.substring(pair.indexOf('=') + 1)));
                }
                if (!(what.equals("link") ? web.follow(arg) : web.submit(fields))) out.println("  ! the page has no " + (what.equals("link") ? "link " + arg : "form"));
                return;
            }
        }
        out.println("  ! no web page on screen");
    }

    /** A finger's tap on the view: down and up on its spot, sent to its window as a phone's screen does ({@link #press}). */
    public void tap(String target) {
        View v = reach(target, "tap");
        if (v == null) return;
        if (!taker(v).isEnabled()) out.println("  ! disabled: " + target);
        tap(v);
    }

    /** A finger's tap on a view a test holds, as {@link #tap(String)} gives it. */
    public void tap(View v) {
        press(v, 0, spot(v), spot(v), 200);
    }

    /** Two taps as close together as a finger makes them (100 ms apart). */
    public void doubleTap(String target) {
        View v = reach(target, "tap");
        if (v == null) return;
        press(v, 0, spot(v), spot(v), 100);
        press(v, 0, spot(v), spot(v), 200);
    }

    /** A finger held on the view for a second. */
    public void longPress(String target) {
        View v = reach(target, "press");
        if (v == null) return;
        press(v, 1000, spot(v), spot(v), 200);
    }

    /** The view {@link #reach} finds for a finger, or null once the output says there is nothing to tap, press or pinch. */
    private View reach(String target, String gesture) {
        View v = reach(target);
        if (v == null) out.println("  ! nothing to " + gesture + ": " + target);
        return v;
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
        press(v, 1000, spot(v), spot(w), 500);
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
        View v = reach(target, "pinch");
        if (v == null) return;
        float[] c = spot(v);
        float gap = Math.min(v.getWidth(), v.getHeight()) / 4f;
        // Together: from as far apart as fingers moving apart end (a factor of 0.2 undoes one of 5).
        if (factor < 1) gap = Math.min(gap / factor, v.getWidth() / 2f - 1);
        float end = Math.min(gap * factor, v.getWidth() / 2f - 1);
        long down = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        View root = v.getRootView();
        send(root, down, MotionEvent.ACTION_DOWN, new float[] {c[0] - gap, c[1]});
        // Moves a frame apart on both clocks (the app's threads answer between them, as on a phone); the fingers
        // rest a frame at the end before they lift.
        for (int i = 0; i <= 11; i++) {
            float g = gap + (end - gap) * Math.min(i, 10) / 10;
            float[] a = {c[0] - g, c[1]};
            float[] b = {c[0] + g, c[1]};
            send(root, down, i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, a, b);
            if (i == 11) {
                send(root, down, MotionEvent.ACTION_POINTER_UP | second, a, b);
                send(root, down, MotionEvent.ACTION_UP, a);
            }
            passTime(16);
        }
        later(200);
    }

    /** The view that would take a finger's touch on {@code v}: v or its nearest ancestor that is clickable or a list. */
    private static View taker(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.isLongClickable() || c instanceof android.widget.AdapterView) return c;
        }
        return v;
    }

    /**
     * One finger on the view: down at {@code from}, held {@code holdMs}, moved to {@code to} in small steps, then up
     * (window coordinates), sent to the view's window, whose views hand it to what lies on top there; then
     * {@code afterMs} pass on the device's clock. A modal dialog above the view's window takes the touch, outside it too
     * (where one that cancels on a touch outside closes).
     */
    private void press(View v, long holdMs, float[] from, float[] to, long afterMs) {
        View root = v.getRootView();
        if (v.getWidth() == 0 || v.getHeight() == 0) out.println("  ! zero size: " + name(v));
        else if (from[0] < 0 || from[1] < 0 || from[0] >= root.getWidth() || from[1] >= root.getHeight()) out.println("  ! off the window: " + name(v));
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        WindowManager.LayoutParams lp = top.getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) top.getLayoutParams() : null;
        boolean dialog = top != root && lp != null && lp.type == WindowManager.LayoutParams.TYPE_APPLICATION
                && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
        if (dialog) {
            float[] a = corner(root, roots.get(0));
            float[] b = corner(top, roots.get(0));
            from = new float[] {from[0] + a[0] - b[0], from[1] + a[1] - b[1]};
            to = new float[] {to[0] + a[0] - b[0], to[1] + a[1] - b[1]};
            root = top;
        }
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, from);
        View took = took(root);
        if (took != null && !inside(took, v) && !inside(v, took)) {
            out.println("  ! covered by " + name(took));
        } else if (dialog && took == null) {
            out.println("  ! the dialog takes the tap: " + name(v));
        }
        later(holdMs);
        for (int i = 1; i <= 10 && (from[0] != to[0] || from[1] != to[1]); i++) {
            float[] at = {from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
            send(root, down, MotionEvent.ACTION_MOVE, at);
            later(16);
        }
        send(root, down, MotionEvent.ACTION_UP, to);
        later(afterMs);
    }

    /** Where the window's top left corner lies on the screen (as {@link #draw} puts it): a dialog's centred over the activity's. */
    private static float[] corner(View root, View base) {
        return root == base ? new float[] {0, 0}
                : new float[] {(base.getWidth() - root.getWidth()) / 2f, Math.max(0, (base.getHeight() - root.getHeight()) / 2f)};
    }

    private String name(View v) {
        return idName(v.getId()).isEmpty() ? v.getClass().getSimpleName() : idName(v.getId());
    }

    /** The topmost view that took the finger down the window's root was just sent: down the children each group gave it to. */
    private static View took(View root) {
        View v = root;
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            while (v instanceof ViewGroup && first.get(v) != null) {
                Object target = first.get(v);
                Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                v = (View) child.get(target);
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return v == root ? null : v;
    }

    /** Whether v is the group or lies in it. */
    private static boolean inside(View v, View group) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c == group) return true;
        }
        return false;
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
        // The finger comes down on what the screen shows: a frame passes first, so a list whose data just changed lays
        // its rows out again (until then it holds the old rows, and a tap on one went to another item or was lost).
        later(ShadowChoreographer.getFrameDelay().toMillis());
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

    /** Of the views, those whose closest ancestor (or themselves) holding one of the marks is the deepest, a list's row at least. */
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
                        // Under a list only when in the mark's row: the list itself holds the other rows.
                        boolean list = a instanceof AbsListView || isA(a, "androidx.recyclerview.widget.RecyclerView");
                        if (!list) depth = Math.max(depth, up.size() - up.indexOf(a));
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
        // A popup menu that shows (the framework's or AppCompat's: the top window, a list of menu items) takes the step
        // first: a finger taps the item's row.
        View top = windows().get(windows().size() - 1);
        List<View> all = new ArrayList<>();
        if (popup(top)) collect(top, all);
        for (View v : all) {
            for (int i = 0; v instanceof AbsListView && i < ((AbsListView) v).getCount(); i++) {
                AbsListView list = (AbsListView) v;
                Object item = list.getItemAtPosition(i);
                if (!(item instanceof MenuItem) || !names((MenuItem) item, target)) continue;
                list.setSelection(i);
                later(ShadowChoreographer.getFrameDelay().toMillis());
                tap(list.getChildAt(i - list.getFirstVisiblePosition()));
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
        // As a pick from the options menu: the item's own view (an action view) takes the tap, else the activity's
        // and then its fragments' onOptionsItemSelected.
        if (item.getActionView() != null) item.getActionView().performClick();
        else a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private MenuItem findItem(Menu menu, String target) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (names(item, target)) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = findItem(item.getSubMenu(), target);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /** Whether the item's title or id name is the target. */
    private boolean names(MenuItem item, String target) {
        String title = item.getTitle() == null ? "" : item.getTitle().toString();
        return title.equalsIgnoreCase(target) || target.equals(idName(item.getItemId()));
    }

    /** Whether the window is a popup over the activity's or a dialog's (a popup menu, a dropdown's list). */
    private static boolean popup(View root) {
        int type = root.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    public void back() {
        // A popup that takes keys (a popup menu) closes first, as its window takes the key (once shown: a frame passes).
        later(ShadowChoreographer.getFrameDelay().toMillis());
        View top = windows().get(windows().size() - 1);
        if (popup(top) && (((WindowManager.LayoutParams) top.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        Activity a = current();
        if (a != null) a.onBackPressed();
    }

    /** The app's messaging service (the manifest's MESSAGING_EVENT service), created; null when it has none. */
    private Service messagingService() throws ClassNotFoundException {
        Intent si = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg);
        List<ResolveInfo> rs = app.getPackageManager().queryIntentServices(si, 0);
        if (rs.isEmpty()) {
            out.println("  ! the manifest has no messaging service");
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(rs.get(0).serviceInfo.name);
        return Robolectric.buildService(cls).create().get();
    }

    /** Delivers a push message (its "data" entry) to the app's messaging service, as the push service would. */
    public void push(String json) throws Exception {
        Service service = messagingService();
        if (service == null) return;
        Class<?> cls = service.getClass();
        Bundle b = new Bundle();
        b.putString("data", json);
        Class<?> msgClass = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Object msg = msgClass.getConstructor(Bundle.class).newInstance(b);
        Method m = cls.getMethod("onMessageReceived", msgClass);
        m.invoke(service, msg);
    }

    /**
     * Firebase gives the app a new messaging token, as on a new install or a token refresh (the service's onNewToken);
     * once the app's work is done, what the cloud stand-in holds for this phone (its Android id) is printed.
     */
    public void newToken(String token) throws Exception {
        Service service = messagingService();
        if (service == null) return;
        service.getClass().getMethod("onNewToken", String.class).invoke(service, token);
        pump();
        cloud("mobile?id=" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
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

    /**
     * The system's permission dialog: the user allows or denies the oldest request. The answer goes back as the
     * dialog returns it, to the activity, which hands it on to the fragment that asked, if one did. The dialog
     * covered the activity, which resumes once the answer reached it.
     */
    public void answerPermissions(boolean allow) {
        if (permissionDialog() == null) {
            out.println("  ! no permission request");
            return;
        }
        java.util.Map.Entry<Intent, Activity> asked = permissionRequests.remove(0);
        String[] names = asked.getKey().getStringArrayExtra(PERMISSION_NAMES);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Entry t = top();
        if (t != null && t.resumed) t.controller.pause();
        shadowOf(asked.getValue()).receiveResult(asked.getKey(), Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        if (t != null && t.resumed) t.controller.resume();
    }

    /** The system's permission dialog on screen: the oldest request not answered yet, or null. */
    private java.util.Map.Entry<Intent, Activity> permissionDialog() {
        permissionRequests.removeIf(r -> r.getValue().isDestroyed()); // their answer has nowhere to go
        return permissionRequests.isEmpty() ? null : permissionRequests.get(0);
    }

    /** The system's biometric or screen-lock prompt: "pass", "fail" (not recognised; the prompt stays) or "cancel". */
    public void biometric(String answer) {
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) {
            out.println("  ! no biometric prompt");
        } else if (answer.equals("pass")) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else if (answer.equals("fail")) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        }
    }

    /**
     * Something happening on the cloud: "PATH [JSON]", the cloud stand-in's address /_stub/PATH (expire-tokens,
     * expire-sessions, other-phone?.., guardian/events?.., integrador/events?..; stubs/README-cloud.md), the JSON
     * posted to it; the answer printed.
     */
    public void cloud(String arg) throws IOException {
        String base = System.getProperty("guardian.cloud.url");
        if (base == null) {
            out.println("  ! no cloud stand-in");
            return;
        }
        String[] a = arg.split("\\s+", 2);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "_stub/" + a[0]).openConnection();
        if (a.length > 1) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(a[1].getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            out.println("  cloud: " + code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The panel stand-in: this process's, or the one an earlier process of the app started (its classes of another sandbox). */
    private Object panelServer() {
        return panel != null ? panel : System.getProperties().get(PANEL);
    }

    /**
     * A zone of a simulated panel opens (the alarm fires when it is armed) or closes: "MAC zone N open|close", N from 1.
     */
    public void panelZone(String arg) throws ReflectiveOperationException {
        String[] a = arg.split("\\s+");
        Object server = panelServer();
        Object p = server == null ? null : server.getClass().getMethod("panel", String.class).invoke(server, a[0]);
        if (p == null || a.length < 4 || !a[1].equals("zone")) {
            out.println("  ! panel <MAC> zone <n> open|close (a panel of the stand-in)");
            return;
        }
        int zone = Integer.parseInt(a[2]) - 1;
        if (a[3].equals("open")) {
            p.getClass().getMethod("violate", int.class).invoke(p, zone);
        } else {
            Object z = java.lang.reflect.Array.get(p.getClass().getField("zones").get(p), zone);
            z.getClass().getField("open").setBoolean(z, false);
        }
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
            if (i > 0) {
                // Above it, also the windows it showed before its own (a dialog shown from onCreate).
                List<View> shown = new ArrayList<>(roots.subList(i, roots.size()));
                for (View v : roots.subList(0, i)) {
                    if (activityOf(v.getContext()) == a) shown.add(v);
                }
                roots = shown;
            } else if (i < 0) roots.add(0, decor);
        }
        return roots;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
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
        java.util.Map.Entry<Intent, Activity> asked = permissionDialog();
        if (asked != null) out.println("permission request: " + String.join(", ", asked.getKey().getStringArrayExtra(PERMISSION_NAMES)));
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null) out.println("biometric prompt: " + prompt.getTitle() + " | " + prompt.getSubtitle());
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts;
        Object server = panelServer();
        try {
            for (Object p : server == null ? List.of() : (List<?>) server.getClass().getMethod("panels").invoke(server)) {
                String mac = (String) p.getClass().getField("mac").get(p);
                List<?> log = (List<?>) p.getClass().getMethod("log").invoke(p);
                for (Object entry : log.subList(panelLogSeen.getOrDefault(mac, 0), log.size())) out.println("panel " + mac + ": " + entry);
                panelLogSeen.put(mac, log.size());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
                String page = web instanceof WebViewShadow ? ((WebViewShadow) web).describe() : null;
                String script = web.getLastEvaluatedJavascript();
                if (script != null && script.length() > 160) script = script.substring(0, 160) + "...";
                sb.append(" page ").append(web.getLastLoadedUrl()).append(" last script: ").append(script);
                if (page != null) sb.append("\n").append(" ".repeat(Math.min(depth, 12) * 2 + 2)).append(((WebViewShadow) web).pageUrl()).append(": ").append(page);
            }
            out.println(sb);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /**
     * What the display shows in the video views and web views: the frame on show of the player that draws on each
     * surface. The surface shows where its view is, scaled and moved as the view is (Integrador zooms the view), cut
     * to what the view's parent shows; the frame in it at the player's zoom (Guardian zooms the player: scaled about
     * the centre, moved by the translation, a view spanning 2 units, y upwards), black while it has none. A web view
     * shows its page. {@code video} picks the surfaces (below the window) or the pages (over it).
     */
    private static void drawSurfaces(View v, Canvas canvas, boolean video) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView) {
            if (!video) return;
            Object surface = ((SurfaceView) v).getHolder().getSurface();
            byte[] jpeg = com.company.PlaySDK.IPlaySDK.frameOn(surface);
            Bitmap frame = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            float[] zoom = com.company.PlaySDK.IPlaySDK.zoomOn(surface);
            android.graphics.RectF bounds = new android.graphics.RectF(0, 0, v.getWidth(), v.getHeight());
            for (View p = v; ; p = (View) p.getParent()) {
                p.getMatrix().mapRect(bounds);
                bounds.offset(p.getLeft(), p.getTop());
                if (!(p.getParent() instanceof View)) break;
                bounds.offset(-((View) p.getParent()).getScrollX(), -((View) p.getParent()).getScrollY());
            }
            Rect shown = new Rect();
            if (v.getParent() instanceof View && !((View) v.getParent()).getGlobalVisibleRect(shown)) return;
            int save = canvas.save();
            canvas.clipRect(bounds);
            if (!shown.isEmpty()) canvas.clipRect(shown);
            canvas.drawColor(Color.BLACK);
            if (frame == null || zoom == null) {
                canvas.restoreToCount(save);
                return;
            }
            float w = bounds.width() * zoom[0];
            float h = bounds.height() * zoom[0];
            float cx = bounds.centerX() + bounds.width() / 2 * zoom[1];
            float cy = bounds.centerY() - bounds.height() / 2 * zoom[2];
            canvas.drawBitmap(frame, null, new android.graphics.RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), null);
            canvas.restoreToCount(save);
        } else if (v instanceof android.webkit.WebView && Shadow.extract(v) instanceof WebViewShadow) {
            if (video) return;
            int[] at = new int[2];
            v.getLocationInWindow(at);
            ((WebViewShadow) Shadow.extract(v)).drawPage(canvas, new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) drawSurfaces(((ViewGroup) v).getChildAt(i), canvas, video);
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
            // The video surfaces lie below the window, which leaves them clear (ScreenSurfaceViewShadow); the
            // pages of its web views are drawn over it.
            drawSurfaces(root, canvas, true);
            canvas.saveLayer(null, null);
            root.draw(canvas);
            canvas.restore();
            drawSurfaces(root, canvas, false);
            canvas.restoreToCount(save);
        }
        return bitmap;
    }
}

