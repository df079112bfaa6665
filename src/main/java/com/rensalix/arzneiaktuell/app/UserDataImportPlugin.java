/*
 * Copies a user's notes, favorites and THERAFOX checks from the legacy store into the new user
 * database and tells the web layer how many of each were imported. migrateOldUserData creates both
 * services, then runs the three migrations in turn: notes, then favorites, then checks. Each
 * migration reads its items through the legacy service and passes the list to the matching
 * UserDataService import method. A migration that throws reports through call.error and counts as
 * 0, and the method still resolves with all three counts.
 */
package com.rensalix.arzneiaktuell.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;
import java.util.ArrayList;

@NativePlugin()
public class UserDataImportPlugin extends Plugin {
    /**
     * Set afresh on each migrateOldUserData call; the migrate helpers read these fields, so they
     * only work after both are assigned.
     */
    UserDataService userDataService;
    LegacyUserDataService legacyUserDataService;

    @PluginMethod()
    public void migrateOldUserData(PluginCall call) {
        JSObject ret = new JSObject();

        legacyUserDataService = new LegacyUserDataService();
        userDataService = new UserDataService();

        int numberOfNotes = migrateUserNotes(call);
        int numberOfFavorites = migrateUserFavorites(call);
        int numberOfTherafoxChecks = migrateUserTherafoxChecks(call);

        ret.put("numberOfImportedUserNotes", numberOfNotes);
        ret.put("numberOfImportedUserFavorites", numberOfFavorites);
        ret.put("numberOfImportedUserTherafoxChecks", numberOfTherafoxChecks);
        call.success(ret);
    }

    private int migrateUserTherafoxChecks(PluginCall call) {
        try {
            ArrayList<UserDataTherafoxCheck> therafoxChecks = legacyUserDataService.GetAllTherafoxChecks(this.getContext());
            return userDataService.importUserDataTherafoxChecks(therafoxChecks, this.getContext());
        } catch (Exception ex) {
            call.error("Error loading old user THERAFOX checks", ex);
            return 0;
        }
    }

    private int migrateUserFavorites(PluginCall call) {
        try {
            ArrayList<UserDataFavorite> favorites = legacyUserDataService.GetAllFavorites(this.getContext());
            return userDataService.importUserDataFavorites(favorites, this.getContext());
        } catch (Exception ex) {
            call.error("Error loading old user favorites", ex);
            return 0;
        }
    }

    private int migrateUserNotes(PluginCall call) {
        String databasepath = "";
        try {
            // Derives the legacy database path by swapping "files" in the app's files directory,
            // e.g. ".../pkg/files" becomes ".../pkg/databases/Ifap_DatabaseItems.db".
            databasepath =
                    this.getContext().getFilesDir().getCanonicalPath()
                            .replace("files", "databases/Ifap_DatabaseItems.db");

            File f = new File(databasepath);
            // With no legacy notes database there is nothing to import, so this skips the legacy
            // read and reports 0 notes.
            if (!f.exists()) {
                return 0;
            }
        } catch (Exception e) {
            // A failed path lookup is reported but does not stop the method; it still attempts to
            // load the notes below.
            call.error("Error accessing old database file", e);
        }

        try {
            ArrayList<UserDataNote> notes = legacyUserDataService.GetAllNotes(this.getContext());
            return userDataService.importUserDataNotes(notes, this.getContext());
        } catch (Exception e) {
            call.error("Error loading old user notes", e);
            return 0;
        }
    }
}
