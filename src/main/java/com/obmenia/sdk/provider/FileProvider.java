/*
 * ContentProvider that maps files under two roots to content URIs and back. getUriForFile builds a
 * URI from a file, and getFile reverses it for query and openFile. Both index NAMES and roots() in
 * the same order. Inserts and updates throw, and deletes remove nothing.
 */
package com.obmenia.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares files of the external files dir ("files") and of external storage ("external") as
 * content://authority/name/relative-path, e.g. the downloaded APK for the installer.
 */
public class FileProvider extends ContentProvider {

    /**
     * Position i names roots(context)[i]; reordering one array without the other sends files to
     * the wrong root.
     */
    private static final String[] NAMES = {"files", "external"};

    private static File[] roots(Context context) {
        // getExternalFilesDir can return null when storage is unavailable, and the loops skip null
        // roots.
        return new File[]{context.getExternalFilesDir(null), Environment.getExternalStorageDirectory()};
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            // Canonical paths resolve symlinks and ".." before the prefix test.
            String path = file.getCanonicalPath();
            File[] roots = roots(context);
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] == null) continue;
                String root = roots[i].getCanonicalPath();
                // The trailing slash keeps a sibling directory such as files2 from matching the
                // root files, and the root itself never matches.
                if (path.startsWith(root + "/")) {
                    // Example: root /x/files and file /x/files/a b/c.apk give the path
                    // files/a%20b/c.apk, since the "/" argument keeps slashes unencoded.
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath(Uri.encode(NAMES[i]) + "/" + Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both when no root matches and when canonicalizing threw.
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        // Searching from index 1 skips the leading slash: for /files/a.apk, split is 6 and name is
        // files. A bare /files gives -1 and ends in FileNotFoundException.
        int split = path.indexOf('/', 1);
        if (split > 0) {
            String name = path.substring(1, split);
            File[] roots = roots(getContext());
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name) && roots[i] != null) {
                    try {
                        File root = roots[i].getCanonicalFile();
                        File file = new File(root, path.substring(split + 1)).getCanonicalFile();
                        // No ".." escape out of the root.
                        if (file.getPath().startsWith(root.getPath() + "/")) return file;
                    } catch (IOException e) {
                        // A canonicalization error stops the search and falls through to
                        // FileNotFoundException.
                        break;
                    }
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            // Unknown URIs, or URIs outside the roots, give a null cursor rather than an
            // exception.
            return null;
        }
        // Always one row with only name and size, whatever projection was asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // With no dot, lastIndexOf gives -1 and the whole path becomes the lookup key; if no type
        // is found, the result is octet-stream.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
