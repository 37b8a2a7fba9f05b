/*
 * Reads the whole asset beGamePlace.ini as UTF-8 text and returns it. Both public methods do the
 * same read, and both fall back to the string 1000 when the asset cannot be opened or read.
 */
package com.obmenia.other;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;

public class AssetsUtils {

    public static String getAId(Context context) {
        String agentId;
        try {
            InputStream is = context.getAssets().open("beGamePlace.ini");
            // The buffer is sized by available() and filled by one read() call. The text is not
            // trimmed, so any trailing newline in the asset stays in the returned id.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            agentId = new String(buffer, "UTF-8");
        } catch (Exception e) {
            agentId = "1000";
            Log.e(CommonConstant.TAG, e.getMessage() + "");
        }
        Log.i("sId : " + agentId);
        return agentId;
    }

    public static String getSId(Context context) {
        String siteId;
        try {
            InputStream is = context.getAssets().open("beGamePlace.ini");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            siteId = new String(buffer, "UTF-8");
        } catch (Exception e) {
            siteId = "1000";

            Log.e(CommonConstant.TAG, e.getMessage() + "");
        }

        Log.i("sId : " + siteId);
        return siteId;
    }
}
