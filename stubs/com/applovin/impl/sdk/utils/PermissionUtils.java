package com.applovin.impl.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stands in for the AppLovin SDK's permission helpers: asks the platform whether this app holds
 * a permission.
 */
public class PermissionUtils
{
    public static boolean hasPermission(String permission, Context context)
    {
        return context.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }
}
