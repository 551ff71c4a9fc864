/*
 * Resolves progress colours from resource ids through a shared instance, so a caller can replace
 * faceConfig to change them.
 */
package com.veldavan.face.utils;

import android.content.Context;

public class CustomConfigUtil {

    public static CustomConfigUtil faceConfig = new CustomConfigUtil();

    /**
     * Context.getColor needs API 23 or later; start and end colours resolve the given id in the
     * same way.
     */
    public int getFaceProgressStartColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    public int getFaceProgressEndColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
