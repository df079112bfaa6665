package com.rensalix.arzneiaktuell.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start: plays Android's part and the web part's. Run as
 * {@code mvn -q test -Dtest=AppHost -Dapp.calls=calls.txt -Dapp.data=DIR}: DIR's contents become the app's
 * data folder, MainActivity starts, each line {@code PluginId.method {json}} of the calls file is called through
 * the bridge, and the data folder is copied back into DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final int BLOCK_SIZE = 4096;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // As on a device, BitmapFactory answers null for bytes that are no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File data = new File(System.getProperty("app.data"));
        Path appData = RuntimeEnvironment.getApplication().getDataDir().toPath();
        copyTree(data.toPath(), appData);
        File userDatabase = appData.resolve("databases/UserDataSQLite.db").toFile();
        if (!userDatabase.exists()) {
            createUserDatabase(userDatabase);
        }
        // As on a device, StatFs tells the figures of the disk that holds the app's data.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (data.getTotalSpace() / BLOCK_SIZE),
                (int) (data.getFreeSpace() / BLOCK_SIZE), (int) (data.getUsableSpace() / BLOCK_SIZE));

        Bridge bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
        bridge.setWindowEventListener((name, eventData) -> System.out.println("event " + name + " " + eventData));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("app.calls")))) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            String[] target = parts[0].split("\\.", 2);
            String answer;
            try {
                PluginCall call = bridge.callPluginMethod(target[0], target[1],
                        new JSObject(parts.length > 1 ? parts[1] : "{}"));
                answer = call.getErrorMessage() != null ? "rejected: " + call.getErrorMessage() : String.valueOf(call.getResult());
            } catch (Exception e) {
                answer = "rejected: " + e;
            }
            System.out.println(parts[0] + " -> " + answer);
        }
        copyTree(appData, data.toPath());
    }

    /** Creates the user database from the schema that ships with the app, as the web part does. */
    static void createUserDatabase(File file) throws IOException {
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : new String(Files.readAllBytes(Paths.get("src/main/assets/UserDataSQLite.sql"))).split(";")) {
            if (!statement.trim().isEmpty()) {
                database.execSQL(statement);
            }
        }
        database.close();
    }

    private static void copyTree(Path from, Path to) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(from)) {
            paths = walk.collect(Collectors.toList());
        }
        for (Path path : paths) {
            Path target = to.resolve(from.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
