/*
 * Captures a permission's short name, its description and whether the context held it at
 * construction; granted is never rechecked afterwards.
 */
package com.applovin.impl.mediation.debugger.list;

import android.content.Context;

import com.applovin.impl.sdk.utils.PermissionUtils;

public class PermissionInfo
{
    private final String description;
    private final boolean granted;
    private final String name;

    PermissionInfo(final String permission, final String description, final Context context)
    {
        // Strips the platform prefix, e.g. "android.permission.CAMERA" becomes "CAMERA"; names
        // without it pass through unchanged.
        this.name = permission.replace( "android.permission.", "" );
        this.description = description;
        this.granted = PermissionUtils.hasPermission( permission, context );
    }

    public boolean isGranted()
    {
        return granted;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }
}
