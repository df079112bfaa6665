/*
 * Starts the app's Capacitor web view and registers three native plugins with it.
 */
package com.rensalix.arzneiaktuell.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, which builds the bridge that uses these
        // plugins.
        this.registerPlugin(UserDataImportPlugin.class);
        this.registerPlugin(DatabaseDownloaderPlugin.class);
        this.registerPlugin(DevicePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
