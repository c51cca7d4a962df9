/*
 * Resolves resources by type and name through Resources.getIdentifier in the context's own
 * package, so lookups work without compile-time R ids. Each public method fixes the resource type,
 * and findIdByName performs the lookup.
 */
package com.vallaria.support.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package; an unknown name gives id 0.
 */
public class ResourceUtil {

    /**
     * The string's value, or "" when there is no string of that name.
     */
    public static String findStringByName(Context context, String name) {
        int id = findIdByName(context, name, "string");
        // Checked because calling getString with id 0 would throw Resources.NotFoundException
        // instead of returning a value.
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static int findLayoutIdByName(Context context, String name) {
        return findIdByName(context, name, "layout");
    }

    public static int findViewIdByName(Context context, String name) {
        return findIdByName(context, name, "id");
    }

    public static int findStyleIdByName(Context context, String name) {
        return findIdByName(context, name, "style");
    }

    public static int findColorIdByName(Context context, String name) {
        return findIdByName(context, name, "color");
    }

    public static int findAnimIdByName(Context context, String name) {
        return findIdByName(context, name, "anim");
    }

    private static int findIdByName(Context context, String name, String type) {
        // getIdentifier searches at run time on every call, so a caller that repeats a lookup pays
        // for it each time.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
