package com.veldavan.face.log;

import android.util.Log;

public class RecordService {

    private static final String TAG = "RecordService";
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    /** Writes the event and its key/value pairs to the log at the given priority. */
    public void recordEvent(int level, String event, String... keysAndValues) {
        StringBuilder message = new StringBuilder(event);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            message.append(' ').append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        Log.println(level, TAG, message.toString());
    }
}
