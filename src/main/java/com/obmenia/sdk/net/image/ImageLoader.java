/*
 * Singleton that downloads a bitmap over HttpURLConnection on a new thread for each call. It then
 * posts the bitmap to the ImageView through a main-looper Handler, because views may only be
 * touched on the UI thread. Failures are logged and leave the view as it was.
 */
package com.obmenia.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL on a background thread and sets it on the ImageView on the main thread.
 */
public class ImageLoader {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ImageLoader instance;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread created
     * the loader.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** The flag's meaning is not known from the only caller (which passes true); it is unused. */
    public void loadImage(final String url, final ImageView imageView, boolean flag) {
        // A null url or view returns at once, and no thread is started.
        if (url == null || imageView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are in milliseconds, so a stalled host fails after about 15
                    // seconds at connect or read.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and in that case
                    // nothing is posted.
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("loadImage failed: " + e.getMessage());
                } finally {
                    // conn stays null when building the URL or opening the connection threw.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
