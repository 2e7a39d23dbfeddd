package com.elnoren.core;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    /** The id of the app's resource of the given type ("layout", "id", "string", ...) and name, 0 if none. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
