// Stand-in for Capacitor's Plugin (the host that loads the plugins; no Maven artifact of it is served).
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    private Bridge bridge;

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getActivity();
    }
}
