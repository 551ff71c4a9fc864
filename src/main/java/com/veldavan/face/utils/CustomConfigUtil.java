package com.veldavan.face.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

public class CustomConfigUtil {

    public static CustomConfigUtil faceConfig = new CustomConfigUtil();

    /** The caller's progress colours, such as "#FF1677FF"; empty means the colour resource. */
    public String faceProgressStartColor = "";
    public String faceProgressEndColor = "";

    public int getFaceProgressStartColor(Context context, int colorRes) {
        return color(context, faceProgressStartColor, colorRes);
    }

    public int getFaceProgressEndColor(Context context, int colorRes) {
        return color(context, faceProgressEndColor, colorRes);
    }

    private static int color(Context context, String custom, int colorRes) {
        return TextUtils.isEmpty(custom) ? context.getColor(colorRes) : Color.parseColor(custom);
    }
}
