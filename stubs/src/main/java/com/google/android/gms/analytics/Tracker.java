// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): holds the fields set on it and the hits sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /**
     * The library dispatches the hit to Google Analytics, while this stub only logs it and keeps
     * it in memory.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i("GoogleAnalytics", "hit " + hit);
    }

    static String readTrackingId(Context context, int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only ga_trackingId is read, unlike the library, which also applies other tracker
                // settings from this XML, such as ga_sampleFrequency.
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            Log.w("GoogleAnalytics", "no tracker configuration", e);
        }
        return "";
    }
}
