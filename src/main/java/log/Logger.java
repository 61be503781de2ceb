/*
 * Static logging front end: each level method passes its parts to log, which reads the current
 * settings once, drops calls below the level, and builds one message with an optional thread name
 * and caller frames. The message then goes to logcat, to an appended file, or both. builder()
 * always starts from defaults, not from the settings in force, and apply() installs that builder
 * as the settings for every later call.
 */
package log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logging for the views: the parts of a call are joined into one message. Set up once with
 * builder()...apply(); before that the defaults below hold.
 */
public final class Logger {

    /**
     * Starts as a default Builder, so calls made before any apply() still log to logcat at every
     * level.
     */
    private static Builder settings = new Builder();

    private Logger() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void verbose(Object... parts) {
        log(Log.VERBOSE, parts);
    }

    public static void debug(Object... parts) {
        log(Log.DEBUG, parts);
    }

    public static void info(Object... parts) {
        log(Log.INFO, parts);
    }

    public static void warn(Object... parts) {
        log(Log.WARN, parts);
    }

    private static void log(int priority, Object... parts) {
        // Read once so that a single call uses one consistent settings object even if apply() runs
        // meanwhile.
        Builder config = settings;
        // Android priorities rise from VERBOSE (2) to ASSERT (7); with level set to WARN, debug
        // and info calls return here.
        if (priority < config.level) {
            return;
        }
        StringBuilder message = new StringBuilder();
        if (config.showThreadInfo) {
            message.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        for (Object part : parts) {
            // Parts are joined with no separator, and a null part is appended as "null".
            message.append(part);
        }
        // Frames 0 to 2 are getStackTrace, log and the level method; the callers follow.
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // With the default methodCount of 0 no frames are added; with 2, frames 3 and 4 are added:
        // the code that called the level method and its caller.
        for (int i = 3; i < 3 + config.methodCount && i < frames.length; i++) {
            message.append("\n\tat ").append(frames[i]);
        }
        if (config.logToConsole) {
            Log.println(priority, config.tag, message.toString());
        }
        if (config.logToFile) {
            writeToFile(config, priority, message.toString());
        }
    }

    /**
     * Synchronized so concurrent calls write whole lines one after another; the file is reopened
     * in append mode on each call, and a context must have been set.
     */
    private static synchronized void writeToFile(Builder config, int priority, String message) {
        File file = new File(config.context.getFilesDir(), config.tag + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line reads priority/tag: message, so a warn call under the default tag starts
            // with 5/Logger.
            writer.write(priority + "/" + config.tag + ": " + message + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat and the logging call still returns normally.
            Log.w(config.tag, "cannot write " + file, e);
        }
    }

    public static final class Builder {
        private String tag = "Logger";
        private boolean showThreadInfo;
        private int level = Log.VERBOSE;
        private int methodCount;
        private Context context;
        private boolean logToConsole = true;
        private boolean logToFile;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        /**
         * The lowest android.util.Log priority written.
         */
        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder logToConsole(boolean logToConsole) {
            this.logToConsole = logToConsole;
            return this;
        }

        /**
         * Appends the lines to tag + ".log" in the context's files folder.
         */
        public Builder logToFile(boolean logToFile) {
            this.logToFile = logToFile;
            return this;
        }

        /**
         * The builder itself becomes the settings, so setters called on it after apply() change
         * logging at once.
         */
        public void apply() {
            settings = this;
        }
    }
}
