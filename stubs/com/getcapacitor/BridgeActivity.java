// Stand-in for Capacitor's BridgeActivity (the host that loads the plugins; no Maven artifact of it is served).
// No WebView, no JavaScript: onCreate creates the Bridge with the plugins registered before it.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            bridge = new Bridge(this, pluginClasses);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load a plugin", e);
        }
    }

    public Bridge getBridge() {
        return bridge;
    }
}
