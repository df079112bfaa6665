/*
 * Exposes to JavaScript a call that keeps the screen on, runs the blocking download and extraction
 * in DatabaseDownloadHandler, and resolves with {code: n} taken from DatabaseDownloadResult.
 * Progress and extraction-start events reach the page as window events while the call is still
 * open.
 */
package com.rensalix.arzneiaktuell.app;

import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin
public class DatabaseDownloaderPlugin extends Plugin {
    private static final String LOG_TAG = "DatabaseDownloader";

    @PluginMethod
    public void startDatabaseDownload(PluginCall call) {

        final Window window = getBridge().getActivity().getWindow();

        // webservice parameters
        String downloadUrl = call.getString("downloadUrl");
        String databaseName = call.getString("databaseName");
        int webserviceTimeout = call.getInt("webserviceTimeout");

        DatabaseDownloadHandler downloadHandler = new DatabaseDownloadHandler();
        JSObject handlerResult = new JSObject();

        try {
            // Window flags are changed on the UI thread. The flag stops the screen from sleeping
            // during a long download.
            getBridge().getActivity().runOnUiThread(() -> window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

            DatabaseDownloadResult result = downloadHandler.DownloadAndUnzip(
                    this.getContext(),
                    downloadUrl,
                    databaseName,
                    webserviceTimeout,
                    this.getBridge()
            );

            Log.i(LOG_TAG, "Database download result: " + result);

            handlerResult.put("code", result.getCode());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while downloading/extracting", e);

            // Any exception, including an interrupted wait, maps to OTHER_ERROR, which is code 4.
            handlerResult.put("code", DatabaseDownloadResult.OTHER_ERROR.getCode());
        } finally {
            // finally clears the flag and resolves the call once on every path through the try, so
            // the JavaScript promise resolves rather than rejects.
            getBridge().getActivity().runOnUiThread(() -> window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

            call.resolve(handlerResult);
        }
    }
}
