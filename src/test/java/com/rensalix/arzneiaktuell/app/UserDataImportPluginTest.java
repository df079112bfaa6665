/*
 * Tests the migration of old user data into the user database. Notes come from a note table in the
 * old database file, while favorites and check ids come from comma-separated strings in shared
 * preferences. The tests check the counts answered, how each note's fields are converted, and that
 * the user database is closed afterwards. They also check that empty old data answers zeros, and
 * that unreadable old data is rejected with a message naming what failed.
 */
package com.rensalix.arzneiaktuell.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class UserDataImportPluginTest {
    private MainActivity activity;

    @Before
    public void startWithUserDatabase() throws IOException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test starts from a fresh user database built from the shipped schema.
        AppHost.createUserDatabase(activity.getDatabasePath("UserDataSQLite.db"));
    }

    @Test
    public void movesNotesFavoritesAndChecksIntoTheUserDatabase() throws Exception {
        // As on a device, BitmapFactory answers null for bytes that are no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File audio = new File(activity.getCacheDir(), "memo.3gp");
        // The audio bytes are expected back unchanged, only Base64-encoded.
        Files.write(audio.toPath(), new byte[] {1, 2, 3, 4, 5});
        File image = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real PNG is needed so that decoding succeeds, since invalid image data decodes to
            // null here.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("Ifap_DatabaseItems.db"), null);
        // The table follows the old column layout, although the inserts below fill only some of
        // the columns.
        old.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY, text TEXT, path_audio TEXT, path_image TEXT, product_id INTEGER,"
                + " product_name TEXT, product_manufacturer TEXT, product_manufacturer_id INTEGER, notification_id INTEGER,"
                + " notification_time INTEGER, last_modified INTEGER)");
        old.execSQL("INSERT INTO note (text, path_audio, path_image, product_id, notification_id, notification_time)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[] {"Take with food", audio.getPath(), image.getPath(), 4711, 7, 1720000000000L});
        // The image path points nowhere, yet the expected note count of 2 means the note is still
        // migrated.
        old.execSQL("INSERT INTO note (text, path_image) VALUES ('Photo gone', '/nonexistent/photo.png')");
        old.close();
        // "12,34" should give two favorite rows and "56" one check row.
        savePreferences("12,34", "56");

        JSObject result = migrate().getResult();

        assertEquals(2, result.getInt("numberOfImportedUserNotes"));
        assertEquals(2, result.getInt("numberOfImportedUserFavorites"));
        assertEquals(1, result.getInt("numberOfImportedUserTherafoxChecks"));
        // Zero open descriptors on the database file and its journal show the plugin closed the
        // user database.
        assertEquals(0, openFiles(activity.getDatabasePath("UserDataSQLite.db")));
        SQLiteDatabase user = SQLiteDatabase.openDatabase(activity.getDatabasePath("UserDataSQLite.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor note = user.rawQuery("SELECT user, text_content, audio_content, image_content, product_id, notification_id,"
                + " notification_time FROM notes", null)) {
            note.moveToFirst();
            // Each migrated row is expected to carry the user value "1".
            assertEquals("1", note.getString(0));
            assertEquals("Take with food", note.getString(1));
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Base64.decode(note.getString(2), Base64.DEFAULT));
            byte[] jpeg = Base64.decode(note.getString(3), Base64.DEFAULT);
            // The first two bytes 0xFF 0xD8 mark JPEG data, so the PNG is expected to be
            // re-encoded as JPEG.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
            assertEquals(4711, note.getInt(4));
            assertEquals(7, note.getInt(5));
            // The epoch milliseconds are expected back as ISO-8601 text with milliseconds and a
            // UTC offset.
            assertEquals("2024-07-03T11:46:40.000+02:00", note.getString(6));
        }
        assertEquals("1:12,1:34", column(user, "SELECT group_concat(user || ':' || product_id) FROM favorites"));
        assertEquals("1:56", column(user, "SELECT group_concat(user || ':' || product_id) FROM therafox_checks"));
    }

    @Test
    public void answersZeroWhereTheOlderVersionLeftNothing() throws Exception {
        // Empty preference strings with no old database file should give no error and three zero
        // counts.
        savePreferences("", "");

        PluginCall call = migrate();

        assertNull(call.getErrorMessage());
        // The whole result is compared as text, so both the key names and their order are fixed
        // here.
        assertEquals("{\"numberOfImportedUserNotes\":0,\"numberOfImportedUserFavorites\":0,\"numberOfImportedUserTherafoxChecks\":0}",
                call.getResult().toString());
    }

    @Test
    public void rejectsWhatTheOlderVersionLeftUnreadable() throws Exception {
        // A file that is not a database makes loading the notes fail.
        Files.write(activity.getDatabasePath("Ifap_DatabaseItems.db").toPath(), "no database".getBytes());
        assertEquals("Error loading old user notes", migrate().getErrorMessage());

        activity.getDatabasePath("Ifap_DatabaseItems.db").delete();
        // With the old file gone, loading the notes passes, so the non-numeric id "abc" is what
        // makes loading the favorites fail.
        savePreferences("12,abc", "");

        assertEquals("Error loading old user favorites", migrate().getErrorMessage());
    }

    private PluginCall migrate() throws Exception {
        return activity.getBridge().callPluginMethod("UserDataImportPlugin", "migrateOldUserData", new JSObject());
    }

    private void savePreferences(String favorites, String therafoxChecks) {
        // commit() writes synchronously, so the values are stored before the migration reads them.
        activity.getSharedPreferences("com.rensalix.medscan", Context.MODE_PRIVATE).edit()
                .putString("favorites_idstring", favorites).putString("ifoxcheck_idstring", therafoxChecks).commit();
    }

    /** Counts this process's open file descriptors on the file, its journal included. */
    private static long openFiles(File file) throws IOException {
        // Reading /proc/self/fd works only on Linux, where each entry is a link to the file that
        // the descriptor has open.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    // A prefix match also counts the journal file, whose name extends the database
                    // file's path.
                    return Files.readSymbolicLink(fd).toString().startsWith(file.getPath());
                } catch (IOException gone) {
                    // A descriptor can close between listing and reading its link, and such an
                    // entry is not counted.
                    return false;
                }
            }).count();
        }
    }

    private static String column(SQLiteDatabase database, String query) {
        try (Cursor cursor = database.rawQuery(query, null)) {
            // The query must return at least one row, because the value is read without checking
            // whether a row was found.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
