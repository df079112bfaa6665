/*
 * Writes imported legacy records as new rows in the app's user SQLite database, one table per kind
 * of record. Each import method builds ContentValues for an item, passes them to insert and counts
 * only rows that got a positive row id. insert opens the database through GetDatabase for that
 * single row and closes it again, so no connection is kept between calls. Every row is stored
 * under user "1".
 */
package com.rensalix.arzneiaktuell.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class UserDataService {
    private String[] columns = {
            "_id" + ", "                   /* Nr     0 */
            + "text" + ", "                 /* Nr     1 */
            + "path_audio" + ", "           /* Nr     2 */
            + "path_image" + ", "           /* Nr     3 */
            + "product_id" + ", "           /* Nr     4 */
            + "product_name" + ", "         /* Nr     5 */
            + "product_manufacturer" + ", " /* Nr     6 */
            + "product_manufacturer_id" + ", " /* Nr  7 */
            + "notification_id" + ", "      /* Nr     8 */
            + "notification_time" + ", "    /* Nr     9 */
            + "last_modified"               /* Nr    10 */
    };

    private String notesTableName = "notes";
    private String favoritesTableName = "favorites";
    private String therafoxChecksTableName = "therafox_checks";

    public int importUserDataNotes(ArrayList<UserDataNote> notes, Context context) throws IOException {
        int success = 0;
        long id = -1;

        for(UserDataNote note : notes) {
            // insert the data from the old database into the user database
            ContentValues values = new ContentValues();
            values.put("user", "1");
            values.put("text_content", note.getTextContent());
            values.put("audio_content", note.getAudioContent());
            values.put("image_content", note.getImageContent());
            values.put("product_id", note.getProductId());
            values.put("notification_id", note.getNotificationId());

            // Timestamps use ISO 8601 with milliseconds and a zone offset. In the Berlin zone the
            // offset is "+01:00" or "+02:00", depending on daylight saving time.
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            values.put("notification_time", timeFormat.format(note.getNotificationTime()));

            // last_modified records when the note was imported, not when it was last edited in the
            // legacy data.
            values.put("last_modified", timeFormat.format(new Date()));

            id = insert(context, notesTableName, values);
            // SQLiteDatabase.insert returns -1 when a row cannot be inserted. Only positive ids
            // are counted, so the result is the number of rows actually stored, not the size of
            // the input list.
            if (id > 0) {
                success++;
            }
        }

        return success;
    }

    /**
     * Stores only the product id for each check, under user "1", and returns how many rows were
     * inserted. An empty list inserts nothing and returns 0.
     */
    public int importUserDataTherafoxChecks(ArrayList<UserDataTherafoxCheck> checks, Context context) throws IOException {
        int success = 0;
        long id = -1;

        for(UserDataTherafoxCheck check : checks) {
            // insert the data from the old database into the user database
            ContentValues values = new ContentValues();
            values.put("user", "1");
            values.put("product_id", check.getProductId());

            id = insert(context, therafoxChecksTableName, values);
            if (id > 0) {
                success++;
            }
        }
        return success;
    }

    /**
     * Works the same way as the checks import, but writes to the favorites table.
     */
    public int importUserDataFavorites(ArrayList<UserDataFavorite> favorites, Context context) throws IOException {
        int success = 0;
        long id = -1;

        for(UserDataFavorite favorite : favorites) {
            // insert the data from the old database into the user database
            ContentValues values = new ContentValues();
            values.put("user", "1");
            values.put("product_id", favorite.getProductId());

            id = insert(context, favoritesTableName, values);
            if (id > 0) {
                success++;
            }
        }
        return success;
    }

    /**
     * Opens the user database for this one insert and closes it again; returns the row id, or -1
     * on failure.
     */
    private long insert(Context context, String tableName, ContentValues values) throws IOException {
        // A fresh connection is opened for every row and closed straight after the insert. A long
        // list therefore opens the database once per item.
        SQLiteDatabase database = GetDatabase(context);
        long id = database.insert(tableName, null, values);
        database.close();
        return id;
    }

    /**
     * The path is built by the same "files"-to-"databases" swap as the legacy path. OPEN_READWRITE
     * without CREATE_IF_NECESSARY requires the database file to already exist; otherwise
     * openDatabase throws.
     */
    private SQLiteDatabase GetDatabase(Context context) throws IOException {
        String databasePath =
                context.getFilesDir().getCanonicalPath()
                        .replace("files", "databases/UserDataSQLite.db");
        return SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
