/*
 * Reads one application meta-data value from the manifest as text, or null when the package, its
 * meta-data or the key is absent. Numbers and booleans come back through toString, so an int value
 * of 5 reads as "5".
 */
package com.cyverex.gameapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class RayMetaUtil {

    /**
     * Returns the value as text, or null when the key is absent. Bundle.get reads every value
     * kind, so type ("string", "int", ...) needs no branch here.
     */
    public static String getMetaValue(Context context, String key, String type) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all.
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
