/*
 * Downloads a zipped database and unpacks it into the app's databases folder, blocking until both
 * steps finish. DownloadAndUnzip checks the server first, then runs DownloadDatabaseTask and, only
 * if that returns SUCCESS, ExtractDatabaseTask. Both tasks share the temporary zip path, and the
 * extraction deletes the zip. The first result that is not SUCCESS is returned.
 */
package com.rensalix.arzneiaktuell.app;

import android.content.Context;

import com.getcapacitor.Bridge;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class DatabaseDownloadHandler {

    DatabaseDownloadHandler() {}

    public DatabaseDownloadResult DownloadAndUnzip(
            Context context,
            String downloadUrl,
            String databaseFileName,
            Integer webserviceTimeout,
            Bridge bridge
    ) throws InterruptedException, IOException, ExecutionException {

        String pathFiles = context.getFilesDir().getCanonicalPath();
        String downloadPath = new File(pathFiles, "database.zip").toString();
        // String.replace swaps every "files" in the path, e.g. "/data/user/0/pkg/files" becomes
        // "/data/user/0/pkg/databases".
        String databasePath = pathFiles.replace("files", "databases");

        DownloadDatabaseTask downloadDatabaseTask = new DownloadDatabaseTask(
                downloadPath,
                downloadUrl,
                webserviceTimeout,
                bridge
        );

        ExtractDatabaseTask extractDatabaseTask = new ExtractDatabaseTask(
                downloadPath,
                databasePath,
                databaseFileName
        );

        DatabaseDownloadResult result;

        if (!ConnectionHelper.isServerAvailable(downloadUrl, webserviceTimeout)) {
            result = DatabaseDownloadResult.SERVER_ERROR;
        } else {
            // get() makes the calling thread wait for the task's result.
            result = downloadDatabaseTask.execute().get();

            if (result == DatabaseDownloadResult.SUCCESS) {
                bridge.triggerWindowJSEvent("EXTRACTION_STARTED");

                result = extractDatabaseTask.execute().get();
            }
        }

        return result;
    }
}
