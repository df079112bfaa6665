/*
 * Streams the zip from downloadUrl to downloadPath in 50 KiB chunks and reports progress to the
 * page as DOWNLOAD_PROGRESS window events. A HEAD request first fetches the total size used for
 * the percentage. Failures map to results: connection setup, server reads and closing give
 * SERVER_ERROR, opening the streams gives OTHER_ERROR, and writing or flushing gives
 * NOT_ENOUGH_SPACE.
 */
package com.rensalix.arzneiaktuell.app;

import android.os.AsyncTask;
import android.util.Log;

import com.getcapacitor.Bridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asynchronous method to download a database compressed in a ZIP
 * file from a generic server
 */
public class DownloadDatabaseTask extends AsyncTask<Void, String, DatabaseDownloadResult> {
    private static final int SIZE_BUFFER_DOWNLOAD = 50 * 1024;
    private static final String LOG_TAG = "DownloadDatabaseTask";

    private String downloadUrl;
    private String downloadPath;
    private int timeout;

    private Bridge bridge;

    /**
     * timeout is unboxed to int, so a null Integer throws here.
     */
    public DownloadDatabaseTask(String downloadPath, String downloadUrl, Integer timeout, Bridge bridge) {
        this.bridge = bridge;
        this.downloadPath = downloadPath;
        this.downloadUrl = downloadUrl;
        this.timeout = timeout;
    }

    /**
     * This sends a separate HEAD request, and getInputStream forces it out. getContentLength is -1
     * when the server sends no length. The timeout, in milliseconds, applies to connecting and reading.
     */
    private static double getFileSize(URL url, int timeout) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if(conn instanceof HttpURLConnection) {
            ((HttpURLConnection)conn).setRequestMethod("HEAD");
        }
        conn.getInputStream().close();
        return conn.getContentLength();
    }

    @Override
    protected DatabaseDownloadResult doInBackground(Void... params) {

        URLConnection urlConnection;
        URL url;

        double totalFileSize;
        try {
            url = new URL(downloadUrl);
            urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            // totalFileSize is -1 when the server sends no length. The ratio below is then
            // negative and no progress event is sent.
            totalFileSize = getFileSize(url, timeout);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error when setting up server connection.", e);
            return DatabaseDownloadResult.SERVER_ERROR;
        }

        InputStream input;
        OutputStream output;
        try {
            // download the file
            input = new BufferedInputStream(urlConnection.getInputStream(), SIZE_BUFFER_DOWNLOAD);
            output = new BufferedOutputStream(new FileOutputStream(downloadPath));
        } catch (IOException e) {
            Log.e(LOG_TAG, "Internal Error.", e);
            return DatabaseDownloadResult.OTHER_ERROR;
        }

        try {
            Log.i(LOG_TAG, "Download started");
            try {
                byte data[] = new byte[SIZE_BUFFER_DOWNLOAD];
                int downloadedBytes = 0;
                double progress = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;
                    try {
                        output.write(data, 0, count);

                        // update bar each 1% update
                        if (downloadedBytes / totalFileSize > progress){
                            progress += .01;

                            // The payload is built as text with an unquoted key and a percent
                            // value, e.g. "{progress: 1.0}".
                            bridge.triggerWindowJSEvent("DOWNLOAD_PROGRESS", "{progress: " + progress*100 + "}");
                        }
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Can't write downloaded file.", e);
                        return DatabaseDownloadResult.NOT_ENOUGH_SPACE;
                    }
                }
            } finally {
                try {
                    // A flush failure returns NOT_ENOUGH_SPACE from the finally, which replaces
                    // any result or exception from the loop; the closes below do not run in that
                    // case.
                    output.flush();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Can't flush downloaded file.", e);
                    return DatabaseDownloadResult.NOT_ENOUGH_SPACE;
                }
                output.close();
                input.close();
            }

            Log.i(LOG_TAG, "Download finished");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error reading from server.", e);
            return DatabaseDownloadResult.SERVER_ERROR;
        }

        return DatabaseDownloadResult.SUCCESS;
    }
}
