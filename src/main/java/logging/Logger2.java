package logging;

import android.util.Log;

/**
 * The app's shared logger, writing to logcat under one tag.
 */
public class Logger2 {

    private static final Logger2 LOGGER = new Logger2("App");

    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    public static Logger2 getLogger() {
        return LOGGER;
    }

    public void i(String message) {
        Log.i(tag, message);
    }
}
