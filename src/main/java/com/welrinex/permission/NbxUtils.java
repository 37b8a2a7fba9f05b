/*
 * Small helpers for the permission screens: resource ids by type and name through RUtils, screen
 * size in pixels from the current display metrics, and asset checks and reads.
 */
package com.welrinex.permission;

import android.content.Context;

import com.obmenia.sdk.utils.RUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NbxUtils {

    public static int addRInfo(Context context, String type, String name) {
        return RUtils.addRInfo(context, type, name);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isFileExistInAssets(Context context, String fileName) {
        // An asset counts as present when it opens; the stream is closed at once by
        // try-with-resources.
        try (InputStream in = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The asset as UTF-8 text; "" if it cannot be read. */
    public static String readFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in chunks of up to 4096 bytes until read returns -1. For example, a
            // 10,000-byte asset can come in as 4096, 4096 and 1808.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
