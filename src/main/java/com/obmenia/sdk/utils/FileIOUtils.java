/*
 * Reads, writes and deletes files described by a FileIODriver, through one lazily created
 * singleton. Every method resolves the path with the private file helper, so a read must use a
 * driver with the same name and parent as the write. Failures are logged and become null results
 * or silent returns rather than exceptions.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

import com.obmenia.sdk.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Files under the driver's parent path, or context.getFilesDir() when none is set.
 * An object is stored by Java serialization, content as UTF-8 text.
 */
public class FileIOUtils {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile FileIOUtils instance;

    public static FileIOUtils getInstance() {
        if (instance == null) {
            synchronized (FileIOUtils.class) {
                if (instance == null) {
                    instance = new FileIOUtils();
                }
            }
        }
        return instance;
    }

    private File file(Context context, FileIODriver driver) {
        String parent = driver.getFileParentPath();
        // A null parent selects the app-private files directory; any other string is used as a
        // path as given.
        File dir = parent == null ? context.getFilesDir() : new File(parent);
        return new File(dir, driver.getFileName());
    }

    /** Writes the object if set, else the content. Errors are logged. */
    public void write(Context context, FileIODriver driver) {
        File f = file(context, driver);
        try {
            // Creates missing parent directories; the result is ignored, and a real failure
            // surfaces as an exception from the stream below.
            f.getParentFile().mkdirs();
            // Opening the stream truncates an existing file, so a write replaces earlier content.
            FileOutputStream out = new FileOutputStream(f);
            try {
                if (driver.getObject() != null) {
                    // Objects go through Java serialization, so the stored object must implement
                    // Serializable or writeObject throws and the error is logged.
                    ObjectOutputStream oos = new ObjectOutputStream(out);
                    oos.writeObject(driver.getObject());
                    oos.flush();
                } else {
                    String content = driver.getFileContent();
                    // A null content writes an empty file.
                    out.write((content == null ? "" : content).getBytes("UTF-8"));
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("write " + f + " failed: " + e.getMessage());
        }
    }

    /** null when the file is missing or unreadable */
    public Object readObject(Context context, FileIODriver driver) {
        File f = file(context, driver);
        // A missing file returns null without logging; only read failures are logged.
        if (!f.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
            Object o = in.readObject();
            in.close();
            return o;
        } catch (Exception e) {
            Log.e("readObject " + f + " failed: " + e.getMessage());
            return null;
        }
    }

    /** null when the file is missing or unreadable */
    public String read(Context context, FileIODriver driver) {
        File f = file(context, driver);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            // The buffer is sized from the file length, and the loop keeps reading until it is
            // full or the stream ends, because one read may return fewer bytes than asked.
            byte[] buf = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            in.close();
            // Decodes only the bytes actually read, e.g. if the file shrank to 3 bytes after
            // sizing, only those 3 are used.
            return new String(buf, 0, off, "UTF-8");
        } catch (Exception e) {
            Log.e("read " + f + " failed: " + e.getMessage());
            return null;
        }
    }

    public void delete(Context context, FileIODriver driver) {
        // The boolean result of delete is ignored; deleting a missing file does nothing.
        file(context, driver).delete();
    }
}
