/*
 * Captures device log output by running the logcat command with caller-supplied arguments and
 * holding the process, its output reader and the context in static fields shared by every method.
 * StartLogcat must run first, because SaveToFile reads from that reader and uses the saved context
 * to build a file path. SaveToFile writes whatever lines are ready to a timestamped file and then
 * closes the reader. StopLogcat destroys the process and closes the reader. ClearLog empties the
 * device log buffer.
 */
package com.aldavex.unityplugins;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logcat {
    private static final String TAG = "ElsavioLogcat";

    private static Process mProcess;
    private static BufferedReader bufferedReader;
    private static Context _context;

    public static void StartLogcat(Context context, String[] filters) {
        try {
            // The context is kept so that SaveToFile, which takes no arguments, can later resolve
            // the external files directory.
            _context = context;
            mProcess = StartLogcatProcess(context, filters);
            // Closes any reader left from an earlier start before it is replaced by one over the
            // new process's standard output.
            CloseBufferReader();
            bufferedReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SaveToFile() {
        String savePath = GenerateSavingPath(_context);
        // GenerateSavingPath returns an empty string when building the path throws, so nothing is
        // written in that case.
        if (savePath.isEmpty())
            return;

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(savePath);
            bufferedWriter = new BufferedWriter(fileWriter);
            // ready() is true only while input is already available. The loop therefore copies the
            // lines logcat has emitted so far and stops instead of waiting for more.
            while (bufferedReader.ready()) {
                bufferedWriter.write(bufferedReader.readLine());
                bufferedWriter.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (fileWriter != null)
                    fileWriter.close();

                // The reader is closed after each save, so another save needs a fresh StartLogcat
                // first.
                CloseBufferReader();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void StopLogcat() {
        try {
            StopLogcatProcess(mProcess);
            mProcess = null;

            CloseBufferReader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ClearLog() {
        try {
            // Runs logcat -c, which clears the device log buffer, and blocks until that command
            // exits.
            new ProcessBuilder()
                    .command("logcat", "-c")
                    .start()
                    .waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void CloseBufferReader() {
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Process StartLogcatProcess(Context context, String[] filters) throws IOException {
        // For example, the filters {"*:E"} become the arguments logcat *:E. The joined string is
        // only logged; exec receives the array, so each filter stays a single argument.
        String[] command = concat(new String[]{"logcat"}, filters);

        String fullCommand = TextUtils.join(" ", command);
        Log.d(TAG, "Starting Logcat process with command line: " + fullCommand);
        return Runtime.getRuntime().exec(command);
    }

    private static void StopLogcatProcess(final Process process) throws IOException {
        if (process != null) {
            Log.d(TAG, "Stopping Logcat process...");
            process.destroy();
        }
    }

    private static String GenerateSavingPath(Context context) {
        try {
            // Locale.ROOT keeps the digits and separators independent of the device language,
            // giving names like AdsErrors_dd-MM-yy_HH-mm-ss.log.
            String fileName = "AdsErrors_" + new SimpleDateFormat("dd-MM-yy_HH-mm-ss", Locale.ROOT).format(new Date()) + ".log";

            File externalLogsDir = context.getExternalFilesDir(null);
            File gameDataDir = new File(externalLogsDir, "gamedata");
            File logsDir = new File(gameDataDir, "Logs");

            if (!logsDir.exists())
                logsDir.mkdirs();

            File logFile = new File(logsDir, fileName);
            return logFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // Returns a new array holding the elements of first followed by those of second.
    private static <T> T[] concat(T[] first, T[] second) {
        // copyOf sizes the result for both arrays and fills in first. For {"logcat"} plus {"*:E"},
        // the length is 2 and arraycopy places "*:E" at index 1.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
