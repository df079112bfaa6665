/*
 * Reads user data kept on the device. Notes come from the note table of Ifap_DatabaseItems.db in
 * the databases folder. Favorites and therafox checks come from comma-separated id strings in
 * shared preferences. GetAllNotes opens the database through GetCursor, which keeps it in the
 * database field, builds one UserDataNote per row with the referenced audio and image files
 * inlined as Base64, and then closes the cursor and database. Each preference id becomes one
 * object with user "1".
 */
package com.rensalix.arzneiaktuell.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LegacyUserDataService {

    private String tableName = "note";
    /**
     * The query joins this array into the select list, so one element holding comma-separated
     * names selects all eleven columns.
     */
    private String[] columns = {
            "_id, " +
            "text, path_audio, path_image, " +
            "product_id, product_name, product_manufacturer, product_manufacturer_id, " +
            "notification_id, notification_time, last_modified"
    };
    private static final String PREFS_SETTINGS = "com.rensalix.medscan";
    private static final String KEY_SP_FAVORITES = "favorites_idstring";
    private static final String KEY_SP_THERAFOXCHECK = "ifoxcheck_idstring";
    /**
     * GetCursor sets this field and GetAllNotes closes it, so GetCursor must run first, and each
     * call opens the database again.
     */
    private SQLiteDatabase database;

    /**
     * Any exception, even on a single note, reaches the caller instead of a partial list.
     */
    public ArrayList<UserDataNote> GetAllNotes(Context context){

        ArrayList<UserDataNote> list = new ArrayList<>();

        try {
            Cursor cursor = GetCursor(context);

            while(cursor.moveToNext()){
                UserDataNote note = BuildNote(cursor);

                list.add(note);
            }
            cursor.close();
            database.close();

        }
        catch (Exception ex){
            throw new RuntimeException(ex);
        }

        return list;
    }

    public ArrayList<UserDataFavorite> GetAllFavorites(Context context) {
        // A missing key yields "", which gives an empty list.
        String savedFavorites = GetSavedSet(context, KEY_SP_FAVORITES);

        if( savedFavorites.isEmpty() )
            return new ArrayList<UserDataFavorite>();

        // For example, "12,45" gives favorites for products 12 and 45. parseInt throws
        // NumberFormatException for any piece that is not a plain integer, such as " 45" with a
        // leading space.
        List<String> listFavorites = Arrays.asList(savedFavorites.split(","));
        ArrayList<UserDataFavorite> list = new ArrayList<UserDataFavorite>();

        for (String productId:listFavorites) {
            UserDataFavorite favorite = new UserDataFavorite();
            favorite.setProductId(Integer.parseInt(productId));
            favorite.setUser("1");

            list.add(favorite);
        }

        return list;
    }

    public ArrayList<UserDataTherafoxCheck> GetAllTherafoxChecks(Context context) {
        // Uses the same format as favorites: "" gives an empty list, and every other piece must be
        // a plain integer.
        String savedIfoxChecks = GetSavedSet(context, KEY_SP_THERAFOXCHECK);

        if( savedIfoxChecks.isEmpty() )
            return new ArrayList<UserDataTherafoxCheck>();

        List<String> listIfoxChecks = Arrays.asList(savedIfoxChecks.split(","));
        ArrayList<UserDataTherafoxCheck> list = new ArrayList<UserDataTherafoxCheck>();

        for (String ifoxCheckProductId:listIfoxChecks) {
            UserDataTherafoxCheck therafoxCheck = new UserDataTherafoxCheck();
            therafoxCheck.setProductId(Integer.parseInt(ifoxCheckProductId));
            therafoxCheck.setUser("1");

            list.add(therafoxCheck);
        }

        return list;
    }

    private String GetSavedSet(Context context, String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    private Cursor GetCursor(Context context) throws IOException {
        String pathFiles = context.getFilesDir().getCanonicalPath();
        // Replaces every "files" in the path, e.g. "/data/user/0/pkg/files" becomes
        // "/data/user/0/pkg/databases/Ifap_DatabaseItems.db".
        String databasePath = pathFiles.replace("files", "databases/Ifap_DatabaseItems.db");

        // The database opens read-only. If the file cannot be opened, this throws, and GetAllNotes
        // rethrows the exception.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        return database.query(tableName, columns, null, null, null, null, null, null);
    }

    /**
     * Copies only text, audio, image, product id, notification id and time; the other selected
     * columns are not read.
     */
    private UserDataNote BuildNote(Cursor cursor){
        // getColumnIndex gives -1 for a column that is missing from the cursor.
        int indexText = cursor.getColumnIndex("text");
        int indexPathAudio = cursor.getColumnIndex("path_audio");
        int indexPathImage = cursor.getColumnIndex("path_image");
        int indexProductId = cursor.getColumnIndex("product_id");
        int indexNotificationId = cursor.getColumnIndex("notification_id");
        int indexNotificationTime = cursor.getColumnIndex("notification_time");

        UserDataNote note = new UserDataNote();

        String audioPath = cursor.getString(indexPathAudio);
        if (audioPath != null && !audioPath.isEmpty()) {
            // Audio is inlined as Base64 text, and DEFAULT mode inserts a line break every 76
            // characters.
            byte[] audioBytes = getBytesFromFile(audioPath);
            String audioBase64 = Base64.encodeToString(audioBytes, Base64.DEFAULT);
            note.setAudioContent(audioBase64);
        }

        String imagePath = cursor.getString(indexPathImage);
        if (imagePath != null && !imagePath.isEmpty()) {
            note.setImageContent(compressImage(imagePath));
        }

        // A NULL or empty text leaves the note's text unset.
        String textContent = cursor.getString(indexText);
        if (textContent != null && !textContent.isEmpty()){
            note.setTextContent(textContent);
        }

        note.setProductId(cursor.getInt(indexProductId));
        note.setNotificationId(cursor.getInt(indexNotificationId));
        // notification_time is read as milliseconds since the epoch.
        note.setNotificationTime(new Date(cursor.getLong(indexNotificationTime)));

        return note;
    }

    private String compressImage(String imagePath) {
        byte[] imageBytes = getBytesFromFile(imagePath);
        // Each pass decodes the bytes and re-encodes them as JPEG at quality 30, and the second
        // pass re-encodes the first pass's output. Bytes that are not an image pass through both
        // passes unchanged.
        imageBytes = compressByteArray(imageBytes);
        imageBytes = compressByteArray(imageBytes);
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    private byte[] getBytesFromFile(String pathName) {
        File file = new File(pathName);
        // A missing or unreadable file gives an empty array.
        int size = (int)file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(file));
            buffer.read(bytes, 0, bytes.length);
            buffer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return bytes;
    }

    private byte[] compressByteArray(byte[] input) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0, input.length);
        // Bytes that are no image, or none, are kept as they are.
        if (bitmap == null) {
            return input;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality runs from 0 to 100; 30 gives a smaller file with less detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
        return stream.toByteArray();
    }
}
