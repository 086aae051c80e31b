// Stand-in for the RxPermissions library (rx3), written from Guardian's callers: built with the activity
// or fragment, request(permissions...) answers whether all of them are granted. What is not granted yet
// is asked of the system (the permission dialog of a device); the answer is the state at the time of
// the call, so a run grants permissions beforehand (a test: ShadowApplication.grantPermissions).
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final Object host;

    /** host: a FragmentActivity or an androidx Fragment (anything with getActivity()). */
    public RxPermissions(Object host) {
        this.host = host;
    }

    private Activity activity() {
        if (host instanceof Activity) return (Activity) host;
        try {
            return (Activity) host.getClass().getMethod("getActivity").invoke(host);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            Activity activity = activity();
            if (activity == null) return false;
            Context context = activity;
            java.util.List<String> missing = new java.util.ArrayList<>();
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) return true;
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            return false;
        });
    }
}
