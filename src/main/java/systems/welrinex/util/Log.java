/*
 * Static logging helpers that send messages to Android logcat and, for some calls, append them to
 * a dated file on external storage. MODE controls logcat: NONE silences the i, w and d methods,
 * DEBUG adds the current stack to each processed message, and the e methods always log. PRINT
 * controls the file: only error entries are written unless PRINT is Mode.PRINT. All file output
 * goes through print(String, String, String).
 */
package systems.welrinex.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class Log {
    /**
     * Read by i, w, d and e(String); only NONE and DEBUG change their behaviour.
     */
    public static Mode MODE = Mode.INFO;

    public enum Mode {
        NONE, INFO, DEBUG, PRINT, NOPRINT
    }

    /**
     * Uses the same Mode enum as MODE, but only the PRINT value is tested. NOPRINT or any other
     * value limits the file to "E" entries.
     */
    public static Mode PRINT = Mode.NOPRINT;

    public static void i(String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.i("INFO", process(msg));
        }
        print(msg, "I");
    }

    public static void i(String tag, String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.i(tag, process(msg));
        }
        print(tag, msg, "I");
    }


    public static void w(String tag, String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.w(tag, process(msg));
        }
        print(tag, msg, "W");
    }

    public static void w(String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.w("WARNING", process(msg));
        }
        print(msg, "W");
    }

    public static void d(String tag, String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.d(tag, process(msg));
        }
        print(tag, msg, "D");
    }

    public static void d(String msg) {
        if (Log.MODE != Mode.NONE) {
            android.util.Log.d("DEBUG", process(msg));
        }
        print(msg, "D");
    }

    public static void e(Exception msg) {
        android.util.Log.e("ERROR", msg.getMessage(), msg);
        // Overload resolution sends the exception on to print(String, Exception, String) with a
        // null tag. That call writes each stack frame with the type as a prefix.
        print(msg, "E");
    }

    public static void e(String msg) {
        // Not guarded by MODE, so errors reach logcat even under NONE; in DEBUG, process still
        // appends the stack.
        android.util.Log.e("ERROR", process(msg));
        print(msg, "E");
    }

    public static void e(String tag, Exception e) {
        android.util.Log.e("ERROR", tag, e);
        print(tag, e, "E");
    }

    public static String process(String msg) {
        // The stack's top frames are getStackTrace and process themselves, followed by the logging
        // call and its callers.
        StackTraceElement[] value = Thread.currentThread().getStackTrace();
        StringBuilder b = new StringBuilder(msg + "\n");
        if (Mode.DEBUG == Log.MODE) {
            String line = "";
            String className = "";
            for (StackTraceElement e : value) {
                line = e.getClassName();
                // The simple name is the text after the last dot, so "systems.welrinex.util.Log"
                // gives "Log". Each frame then reads as pkg.Class.method(Class.java:line). Nested
                // classes keep their "$" part.
                className = line.substring(line.lastIndexOf(".") + 1);
                b.append(line + "." + e.getMethodName() + "(" + className + ".java:" + e.getLineNumber() + ")\n");
            }
        }
        return b.toString();
    }

    public static String fullException(Exception e) {
        StackTraceElement[] value = e.getStackTrace();
        StringBuilder b = new StringBuilder("\n");
        String line = "";
        String className = "";
        for (StackTraceElement x : value) {
            line = x.getClassName();
            className = line.substring(line.lastIndexOf(".") + 1);
            b.append(line + "." + x.getMethodName() + "(" + className + ".java:" + x.getLineNumber() + ")\n");
        }
        return b.toString();
    }

    public static String fullException(Exception e, String type) {
        StackTraceElement[] value = e.getStackTrace();
        StringBuilder b = new StringBuilder("\n");
        String line = "";
        String className = "";
        for (StackTraceElement x : value) {
            line = x.getClassName();
            className = line.substring(line.lastIndexOf(".") + 1);
            // Each frame line is prefixed with the type and a slash, for example "E/" before the
            // frame.
            b.append(type + "/" + line + "." + x.getMethodName() + "(" + className + ".java:" + x.getLineNumber() + ")\n");
        }
        return b.toString();
    }

    public static String getString(Throwable exception) {
        StringBuilder stringBuilder = new StringBuilder();
        // Add the error description + the stack trace
        stringBuilder.append(exception);
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            stringBuilder.append("\n\t").append(stackTraceElement);
        }
        // If the exception was caused by another exception
        if (exception.getCause() != null) {
            // Call this method recursively for the cause exception
            stringBuilder.append(getString(exception.getCause()));
        }
        return stringBuilder.append("\n").toString();
    }


    public static void print(String msg, String type) {
        print(null, msg, type);
    }

    public static void print(Exception msg, String type) {
        print(null, msg, type);
    }

    public static void print(String tag, Exception msg, String type) {
        // Converts the exception into its prefixed stack text before writing.
        print(tag, fullException(msg, type), type);
    }

    public static File getFile() {
        File root = Environment.getExternalStorageDirectory();
        // One file exists per value of UtilDate.nowDate(), so entries logged under the same value
        // share a file.
        return new File(root, "async" + UtilDate.nowDate() + ".log");
    }

    public static void print(String tag, String msg, String type) {
        // Any failure, such as storage that cannot be written, is swallowed, so print does not
        // throw to its caller.
        try {
            // Errors are written regardless of PRINT; other types are written only when PRINT is
            // Mode.PRINT.
            if (PRINT == Mode.PRINT || "E".equals(type)) {
                // The true flag opens the file in append mode, and the file is opened and closed
                // for each entry.
                BufferedWriter writer = new BufferedWriter(new FileWriter(getFile(), true));
                // Each entry has the form "type/tag: message", and the tag part is left out when
                // the tag is null.
                writer.append(type + "/");
                if (tag != null) {
                    writer.append(tag + ": ");
                }
                writer.append(msg);
                writer.newLine();
                writer.close();
            }
        } catch (Exception e) {
        }
    }
}
