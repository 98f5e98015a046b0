/*
 * Funnels the app's many named log calls, grouped by Android priority, into one private print step
 * that writes to logcat under a single tag. The print step takes a throwable passed among the
 * arguments when none is given, builds the text through message, and appends the stack trace. The
 * non-fatal entry points also hand an exception to the Firebase Crashlytics recorder, and the
 * tagged ones wrap it first. The tag-taking variants skip formatting and write straight to logcat.
 */
package com.lorvinor.customer.app;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorvinor.customer.app.nonfatal.OlaNonFatalError;
import com.lorvinor.customer.app.nonfatal.Taggable;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logger. A message with arguments is a format string ({@code %s}); a message without any
 * format sign has its arguments appended. The one-letter names are the short forms of the named
 * levels. Non-fatals are logged and recorded with the crash reporter under their tag.
 */
public final class OLog {

    /**
     * Every line written through print goes out under this one tag, whatever the caller, so
     * filtering logcat by caller needs the message text.
     */
    private static final String TAG = "OLog";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private OLog() {
    }

    // ---- verbose / debug ----

    public static void verbose(String message, Object... args) {
        // The aliases at each priority differ only in name; changing the level of one changes only
        // that name's callers.
        print(Log.VERBOSE, null, message, args);
    }

    public static void logVerbose(String message, Object... args) {
        print(Log.VERBOSE, null, message, args);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void d(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void b(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void l(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void log(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void logDebug(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void logDetails(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    public static void logFormatted(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    /**
     * Bypasses print: the message is written as is under the caller's tag, and a null message
     * prints as "null".
     */
    public static void logTagged(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void trace(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    /** Leaves a trail mark in the crash reporter's log as well. */
    public static void breadcrumb(String message) {
        // With no arguments, message returns the text unchanged, so a '%' in a breadcrumb is never
        // treated as a format sign.
        print(Log.DEBUG, null, message);
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (RuntimeException ignored) {
            // no crash reporter in this process
        }
    }

    // ---- info ----

    public static void info(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void logInfo(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void logMessage(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void k(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void logEvent(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    /** The message under the caller's own tag. */
    public static void logWithTag(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    // ---- warn ----

    public static void warn(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        // A throwable passed here is appended as a stack trace below the formatted message.
        print(Log.WARN, t, message, args);
    }

    public static void warnThrowable(Throwable t, String message, Object... args) {
        print(Log.WARN, t, message, args);
    }

    public static void logWarning(Throwable t, String message, Object... args) {
        print(Log.WARN, t, message, args);
    }

    public static void logWarning(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    // ---- error ----

    public static void e(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void errorThrowable(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void errorThrowableFormat(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void logError(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void logError(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void logErrorFormat(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void logException(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void logException(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    /** Logs the exception and records it with the crash reporter. */
    public static void reportException(Throwable t, String message, Object... args) {
        nonFatal(t, message, args);
    }

    public static void logThrowable(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void f(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void j(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    public static void m(Throwable t, String message, Object... args) {
        print(Log.ERROR, t, message, args);
    }

    // ---- non-fatals ----

    /** Logs a non-fatal with no tag and records it with the crash reporter. */
    public static void nonFatal(Throwable t, String message, Object... args) {
        // The logcat entry may take its stack trace from a throwable found among the arguments,
        // but only the parameter t is recorded.
        print(Log.ERROR, t, message, args);
        record(t);
    }

    public static void logNonFatal(Taggable tag, Throwable t, Object... details) {
        reportNonFatal(tag, t, details);
    }

    public static void i(Taggable tag, Throwable t, Object... details) {
        reportNonFatal(tag, t, details);
    }

    public static void report(Taggable tag, Throwable t, Object... details) {
        reportNonFatal(tag, t, details);
    }

    private static void reportNonFatal(Taggable tag, Throwable t, Object... details) {
        // A null tag is logged and recorded under "NF".
        String name = tag == null ? "NF" : tag.getTag();
        // The tag name is the message, so the details are appended to it or formatted into it when
        // the name holds a '%'.
        print(Log.ERROR, t, name, details);
        // Only a non-Exception throwable (an Error, or null) is wrapped, and the wrapper carries
        // the rendered details as its message.
        Exception cause = t instanceof Exception ? (Exception) t : new Exception(message(name, details), t);
        // The exception recorded is always an OlaNonFatalError under the tag name, around one more
        // Exception layer.
        record(new OlaNonFatalError(name, new Exception(cause)));
    }

    private static void record(Throwable t) {
        try {
            // A null throwable still records an entry, as a bare Throwable.
            FirebaseCrashlytics.getInstance().recordException(t != null ? t : new Throwable());
        } catch (RuntimeException ignored) {
            // no crash reporter in this process
        }
    }

    // ---- formatting ----

    private static void print(int priority, Throwable t, String message, Object... args) {
        // A throwable among the arguments is taken only when none was passed, and only the first
        // one counts; it still stays in args and is rendered into the text too.
        if (t == null && args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    t = (Throwable) arg;
                    break;
                }
            }
        }
        String text = message(message, args);
        if (t != null) {
            // Log.getStackTraceString gives the trace with its causes below the message.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        // Log.println takes the priority as a number, so one call serves every level.
        Log.println(priority, TAG, text);
    }

    static String message(String message, Object... args) {
        // A null message becomes "null" rather than failing.
        String text = String.valueOf(message);
        // With no arguments the text is returned untouched, even if it holds '%'.
        if (args == null || args.length == 0) {
            return text;
        }
        // Example: message("Retry %d of %d", 2, 5) gives "Retry 2 of 5"; arguments beyond the
        // format signs are dropped by String.format without an error.
        if (text.indexOf('%') >= 0) {
            try {
                // Locale.US keeps numbers in ASCII digits with '.' decimals on any device locale.
                return String.format(Locale.US, text, args);
            } catch (IllegalFormatException ignored) {
                // fall through: append the arguments as they are
            }
        }
        // Reached when the text has no '%' or the format failed, for example "Count %d" with "x"
        // gives "Count %d x"; message("Logout", "a", 3) gives "Logout a 3".
        StringBuilder builder = new StringBuilder(text);
        for (Object arg : args) {
            // Each argument is turned into text with String.valueOf, so a null argument appends
            // "null".
            builder.append(' ').append(arg);
        }
        return builder.toString();
    }
}
