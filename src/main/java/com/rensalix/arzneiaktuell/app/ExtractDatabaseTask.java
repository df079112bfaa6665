/*
 * Unpacks the first entry of the downloaded zip into databasePath/databaseName, overwriting any
 * existing file, then deletes the zip. doInBackground creates the folder, checks that the target
 * stays inside it, opens the zip and hands the entry to readDbFileFromZip, which copies it in 1
 * MiB chunks. A target outside the folder or a setup failure gives OTHER_ERROR. A missing or
 * unreadable entry gives ZIP_CORRUPTED. A write or flush failure gives NOT_ENOUGH_SPACE.
 */
package com.rensalix.arzneiaktuell.app;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asynchronous method to extract a database compressed in a ZIP
 * file from the ZIP itself
 */
public class ExtractDatabaseTask extends AsyncTask<Void, String, DatabaseDownloadResult> {
    private static final int SIZE_BUFFER_UNZIP = 1024 * 1024;
    private static final String LOG_TAG = "ExtractDatabaseTask";
    private String downloadPath;
    private String databasePath;
    private String databaseName;

    public ExtractDatabaseTask(String downloadPath, String databasePath, String databaseName) {
        this.downloadPath = downloadPath;
        this.databasePath = databasePath;
        this.databaseName = databaseName;
    }

    @Override
    protected DatabaseDownloadResult doInBackground(Void... voids) {
        Log.i(LOG_TAG, "File extraction started");

        File dbFilePath = new File(databasePath);
        if (!dbFilePath.isDirectory()) {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // output later fails and gives OTHER_ERROR.
            dbFilePath.mkdirs();
        }

        File dbFile;
        try {
            // The canonical form resolves ".." and links, so a name such as "../files/x.db" lands
            // outside the folder and is refused. The trailing separator stops a sibling such as
            // "databases2" from matching the prefix.
            dbFile = new File(databasePath, databaseName).getCanonicalFile();
            String basePath = dbFilePath.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!dbFile.getPath().startsWith(basePath)) {
                Log.e(LOG_TAG, "Database name resolves outside of the database folder.");
                deleteFile(downloadPath);
                return DatabaseDownloadResult.OTHER_ERROR;
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Internal Error.", e);
            deleteFile(downloadPath);
            return DatabaseDownloadResult.OTHER_ERROR;
        }

        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(downloadPath);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Internal Error.", e);
            return DatabaseDownloadResult.OTHER_ERROR;
        }
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, SIZE_BUFFER_UNZIP);
        ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
        try {
            // just one entry
            ZipEntry zipEntry = zipInputStream.getNextEntry();

            // An empty archive gives null, and a directory entry cannot hold the database.
            if (zipEntry == null || zipEntry.isDirectory()) {
                Log.e(LOG_TAG, "ZIP seems not to contain a file on root level.");
                return DatabaseDownloadResult.ZIP_CORRUPTED;
            } else {
                return readDbFileFromZip(zipInputStream, zipEntry, dbFile.getPath());
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot read from ZIP-file.");
            return DatabaseDownloadResult.ZIP_CORRUPTED;
        } finally {
            Log.i(LOG_TAG, "File Extraction finished.");
            // This finally runs on every path once the zip is open, so the temporary zip is
            // removed whether extraction succeeded or not. A failing close returns ZIP_CORRUPTED,
            // which overrides the result from the try, and the zip stays in place.
            try {
                zipInputStream.close();
                // delete tmp zip file
                deleteFile(downloadPath);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot close ZIP-file.");
                return DatabaseDownloadResult.ZIP_CORRUPTED;
            }
        }
    }

    private DatabaseDownloadResult readDbFileFromZip(ZipInputStream zipInputStream, ZipEntry zipEntry, String outputPath) {
        FileOutputStream fileOutputStream;
        try {
            // append false truncates an existing database file of the same name before the copy
            // starts.
            fileOutputStream = new FileOutputStream(outputPath, false);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "Internal Error.", e);
            return DatabaseDownloadResult.OTHER_ERROR;
        }
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, SIZE_BUFFER_UNZIP);

        try {
            byte data[] = new byte[SIZE_BUFFER_UNZIP];
            int count;

            // ZipInputStream.read inflates the data and returns -1 at the end of the current
            // entry, not at the end of the whole archive.
            while ((count = zipInputStream.read(data, 0, SIZE_BUFFER_UNZIP)) != -1) {
                try {
                    bufferedOutputStream.write(data, 0, count);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Can't write DB file.", e);
                    return DatabaseDownloadResult.NOT_ENOUGH_SPACE;
                }
            }
            zipInputStream.closeEntry();
            return DatabaseDownloadResult.SUCCESS;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot read from ZIP-file.");
            return DatabaseDownloadResult.ZIP_CORRUPTED;
        } finally {
            // Flushing before close surfaces a late write failure. A failure here returns
            // NOT_ENOUGH_SPACE even after SUCCESS or ZIP_CORRUPTED above.
            try {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot flush DB file.");
                return DatabaseDownloadResult.NOT_ENOUGH_SPACE;
            }
        }
    }

    /**
     * A missing file is not an error, and the result of delete is ignored.
     */
    private void deleteFile(String name) {
        File extracted = new File(name);
        if (extracted.exists()) {
            extracted.delete();
        }
    }
}
