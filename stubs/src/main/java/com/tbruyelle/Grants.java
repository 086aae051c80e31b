// Part of the RxPermissions stand-ins (rxpermissions2 and rxpermissions3): whether permissions are granted,
// asked of the system or read from the answer to a request. Both stand-ins share it.
package com.tbruyelle;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class Grants {
    private Grants() {
    }

    /** Whether the system has granted the app every one of the permissions. */
    public static boolean allGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Whether an answer to a permission request grants every permission it names (an empty answer grants none). */
    public static boolean allGranted(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        return granted;
    }
}
