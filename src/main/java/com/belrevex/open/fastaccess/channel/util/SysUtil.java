package com.belrevex.open.fastaccess.channel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device figures for the request headers and the BI heartbeat. Sizes are in whole megabytes.
 */
public class SysUtil {

    private static String mb(long bytes) {
        return (bytes >> 20) + "M";
    }

    /**
     * Display size in pixels as "width*height".
     */
    public static String getRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * [0] total memory, [1] available memory.
     */
    public static String[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return new String[]{mb(info.totalMem), mb(info.availMem)};
    }

    /**
     * type 0: total size, otherwise free size, of the external storage (of the data partition
     * when no external storage is mounted).
     */
    public static String getSDCardMemory(Context context, int type) {
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath()
                : Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        return mb(type == 0 ? statFs.getTotalBytes() : statFs.getAvailableBytes());
    }

    /**
     * The processor named in /proc/cpuinfo ("Hardware" or "model name"), else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.indexOf(':') > 0) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            LogUtil.w("getCpuInfo: " + e);
        }
        return Build.HARDWARE;
    }

    /**
     * CPU load over 100 ms from two samples of /proc/stat, as "NN%"; "" when it can't be read.
     */
    public static String getCPURateDesc() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(100);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            return total <= 0 ? "0%" : (100 * (total - idle) / total) + "%";
        } catch (Exception e) {
            LogUtil.w("getCPURateDesc: " + e);
            return "";
        }
    }

    /**
     * {total, idle + iowait} jiffies of the "cpu" line.
     */
    private static long[] readCpuTimes() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            return new long[]{total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])};
        }
    }
}
