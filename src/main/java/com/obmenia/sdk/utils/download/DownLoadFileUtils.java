/*
 * Downloads a URL into a file over HTTP and resumes with a Range request when the file already
 * exists, appending the new bytes to it. startDownload stores the callback, opens the connection
 * and reports progress, success or failure through DownLoadFileCallBack. stopDownLoad disconnects
 * the live connection held in mConn and reports a cancel. mFileLength carries the total from one
 * run into the next, so a file that is already complete finishes at once.
 */
package com.obmenia.sdk.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileUtils {
    private DownLoadFileCallBack mCallBack;
    private HttpURLConnection mConn;
    /**
     * Total expected bytes from the last run; it stays zero until a response has been read, so the
     * early success check is skipped on the first run.
     */
    private int mFileLength;

    /**
     * Disconnecting while startDownload is reading may make the read fail, so the caller can get
     * downLoadFail as well as downLoadCancel.
     */
    public void stopDownLoad() {
        if (this.mConn != null) {
            this.mConn.disconnect();
        }
        if (this.mCallBack != null) {
            this.mCallBack.downLoadCancel();
        }
    }

    public interface DownLoadFileCallBack {
        void downLoadCancel();

        void downLoadFail();

        void downLoadSuccess();

        void downLoading(int fileLength, int downloadedLength);
    }

    private void startDownload(String url, File file, DownLoadFileCallBack callBack) {
        this.mCallBack = callBack;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            this.mConn = (HttpURLConnection) new URL(url).openConnection();
            this.mConn.setRequestMethod("GET");
            byte[] buffer = new byte[1024];
            int downloadedLength = 0;
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // resume from the bytes already written to the file
                downloadedLength = (int) file.length();
                // A new connection replaces the first so the Range header is set before any
                // request is sent; for example, a 500-byte file asks for bytes=500-.
                this.mConn = (HttpURLConnection) new URL(url).openConnection();
                this.mConn.setRequestMethod("GET");
                this.mConn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                if (this.mFileLength > 0 && downloadedLength == this.mFileLength) {
                    this.mCallBack.downLoadSuccess();
                    return;
                }
            }
            int responseCode = this.mConn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                this.mConn.disconnect();
                this.mCallBack.downLoadFail();
                return;
            }
            // The response length covers only the remaining bytes, so the bytes already held are
            // added: 500 held plus a 206 length of 1500 gives 2000.
            this.mFileLength = downloadedLength + this.mConn.getContentLength();
            inputStream = this.mConn.getInputStream();
            // Append mode keeps the resumed bytes in front of the new ones.
            outputStream = new FileOutputStream(file, true);
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                    downloadedLength += read;
                    this.mCallBack.downLoading(this.mFileLength, downloadedLength);
                }
            }
            this.mCallBack.downLoadSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            this.mCallBack.downLoadFail();
        } finally {
            // Cleared so that a later stopDownLoad only reports a cancel.
            this.mConn = null;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
