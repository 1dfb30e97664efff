/*
 * Runs the logcat command as a child process that writes to a timestamped file under the app's
 * external files folder, and destroys that process on request. The process handle is kept in a
 * single static field. A second StartLogcat overwrites it, and StopLogcat ends only the latest
 * process. Errors in either step are printed and go no further.
 */
package com.aldavex.unityplugins;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LogcatSaver {
    private static final String TAG = "ElsavioLogcat";

    private static java.lang.Process mProcess;

    public static void StartLogcat(Context context, String[] levels) {
        try {
            mProcess = StartLogcatProcess(context, levels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void StopLogcat() {
        try {
            StopLogcatProcess(mProcess);
            mProcess = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static java.lang.Process StartLogcatProcess(Context context, String[] levels) throws IOException {
        // The level arguments follow the file path unchanged; for example, {"*:W"} gives logcat -f
        // <path> *:W. An empty array adds no filter arguments.
        final String[] command = concat(
                new String[]{"logcat", "-f", GenerateSavingPath(context)},
                levels
        );
        Log.d(TAG, "Starting Logcat process with command line: " + TextUtils.join(" ", command));
        return Runtime.getRuntime().exec(command);
    }

    private static void StopLogcatProcess(java.lang.Process process) throws IOException {
        if (process == null)
            return;
        Log.d(TAG, "Stopping Logcat process...");
        process.destroy();
    }

    private static String GenerateSavingPath(Context context) {
        try {
            // The name has one-second precision, so two starts within the same second produce the
            // same file name.
            String timeFormat = "dd-MM-yy_HH-mm-ss";
            String logFileName =
                    "NativeLog_" +
                            new SimpleDateFormat(timeFormat, Locale.ROOT).format(new Date())
                            + ".log";
            File externalFilesDir = context.getExternalFilesDir(null);

            File aldavexFilesDir = new File(externalFilesDir, "gamedata");
            File logsFileDir = new File(aldavexFilesDir, "Logs");

            // Files land in <external files dir>/gamedata/Logs; mkdirs creates both folders in one
            // call when they are missing.
            if (!logsFileDir.exists()) {
                logsFileDir.mkdirs();
            }

            File outFile = new File(logsFileDir, logFileName);

            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the path is empty rather than null, so the command array never holds a
            // null entry.
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] concat(T[] first, T[] second) {
        // copyOf keeps the runtime type of first, so here the result is a String array. The second
        // array's elements are copied in after the first's.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
