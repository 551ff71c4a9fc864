package com.veldavan.face.ui;

/** UI settings that the caller may set; empty means the module's own. */
public class UICustomParams {

    public static String FACE_PROGRESS_COLOR = "";
    public static String TOP_TIP_TEXT = "";
}
