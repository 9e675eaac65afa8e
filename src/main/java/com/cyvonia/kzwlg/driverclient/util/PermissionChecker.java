/*
 * Reports whether any of a set of runtime permissions is currently denied to the app.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context mContext;

    public PermissionChecker(Context context){
        // Keeps the application context rather than the passed one, so the checker does not hold
        // on to a short-lived context such as an Activity.
        mContext = context.getApplicationContext();
    }

    public boolean lacksPermissions(String... permissions){
        // The loop stops at the first denied permission; called with no arguments it returns
        // false.
        boolean lacks = false;
        for(String permission: permissions){
            if(lacksPermission(permission)){
                lacks = true;
                break;
            }
        }

        return lacks;
    }

    private boolean lacksPermission(String permission){
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
