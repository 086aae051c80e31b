// Stand-in for Google Analytics' HitBuilders (see GoogleAnalytics): builds the parameter map of a hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T set(String key, String value) {
            // A null value is dropped here, so the hit lacks that key; the library's set stores
            // the pair whenever the key is non-null.
            if (value != null) params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
