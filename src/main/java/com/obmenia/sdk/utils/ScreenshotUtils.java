/*
 * Captures the activity's whole window into a bitmap and inserts it into the device's image store.
 * The title carries the current epoch milliseconds, so each capture gets a new name.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * Saves a picture of the activity's window to the gallery.
 */
public class ScreenshotUtils {

    /** May throw (e.g. no storage permission); the caller catches. */
    public static void copytocustompicturelib(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw, and the caller has to catch that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                "account_" + System.currentTimeMillis(), "账号密码");
    }
}
