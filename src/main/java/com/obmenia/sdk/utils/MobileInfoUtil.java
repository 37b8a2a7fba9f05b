/*
 * Collects CPU, RAM, storage and screen figures from /proc and /sys files and framework services.
 * Every reader catches its own failures and falls back to "0" or, for the hardware name,
 * Build.HARDWARE, so none of them throw. readLineValue is the shared parser for key: value files.
 */
package com.obmenia.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device figures for request params. Sizes are whole MB and the CPU frequency whole MHz, as
 * strings; "0" when unknown.
 */
public class MobileInfoUtil {
    /**
     * Held as a long so the divisions below stay in long arithmetic on byte counts.
     */
    private static final long MB = 1024 * 1024;

    public static String getCpuHardWare() {
        // Uses the Hardware line of /proc/cpuinfo when present; when that line is absent or the
        // file is unreadable, the build's hardware name is used.
        String hw = readLineValue("/proc/cpuinfo", "Hardware");
        return hw != null ? hw : Build.HARDWARE;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** "widthxheight" in pixels */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Metrics of the current configuration, so width and height swap with orientation.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getRamTotalMemory() {
        String kb = readLineValue("/proc/meminfo", "MemTotal");
        try {
            // MemTotal is in kB, e.g. "3834040 kB": stripping non-digits gives 3834040, and
            // dividing by 1024 gives 3744 MB. A null from readLineValue throws here and yields
            // "0".
            return String.valueOf(Long.parseLong(kb.replaceAll("\\D", "")) / 1024);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getRamAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes, so integer division gives whole MB, rounded down.
            return String.valueOf(mi.availMem / MB);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getCpuMaxFrep() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String khz = br.readLine();
            br.close();
            // The file holds kHz, e.g. 2841600 becomes 2841 MHz.
            return String.valueOf(Long.parseLong(khz.trim()) / 1000);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getRomTotalMemory() {
        try {
            // Measures the internal data partition, not external storage; getTotalBytes needs API
            // 18, and any failure gives "0".
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(fs.getTotalBytes() / MB);
        } catch (Exception e) {
            return "0";
        }
    }

    public static String getRomAvailableMemory() {
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            return String.valueOf(fs.getAvailableBytes() / MB);
        } catch (Exception e) {
            return "0";
        }
    }

    /** Value after ':' of the first line starting with key, or null. */
    private static String readLineValue(String path, String key) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    // The colon check guarantees a value part for the substring below; e.g.
                    // "Hardware\t: abc" yields "abc".
                    if (line.startsWith(key) && line.contains(":")) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                // finally closes the reader on the early return as well.
                br.close();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
