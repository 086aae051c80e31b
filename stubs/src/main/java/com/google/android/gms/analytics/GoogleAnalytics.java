// Stand-in for Google Analytics (play-services-analytics; its implementation jar is not served here): a plain
// analytics service. newTracker reads the tracking id from the given XML resource; hits are logged (tag
// "GoogleAnalytics") and kept by their tracker. Written from Integrador's GAHelper.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final Map<Integer, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = trackers.get(configResId);
        if (tracker == null) {
            tracker = new Tracker(Tracker.readTrackingId(context, configResId));
            trackers.put(configResId, tracker);
        }
        return tracker;
    }
}
