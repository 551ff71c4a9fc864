/*
 * Holds one process-wide Context and client configuration in an eagerly built singleton, so any
 * code can read them through getInstance() once a caller has set them.
 */
package com.veldavan.face;

import android.content.Context;

import com.veldavan.face.config.AndroidClientConfig;

public class ToygerConfig {

    /**
     * Created when the class loads, so getInstance() never returns null and every caller shares
     * the same two fields.
     */
    private static final ToygerConfig INSTANCE = new ToygerConfig();

    private Context context;
    private AndroidClientConfig androidClientConfig;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null until setContext is called.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Null until a configuration is set, and a caller may set it back to null.
     */
    public AndroidClientConfig getAndroidClientConfig() {
        return androidClientConfig;
    }

    public void setAndroidClientConfig(AndroidClientConfig androidClientConfig) {
        this.androidClientConfig = androidClientConfig;
    }
}
