/*
 * Reports to JavaScript how many bytes the app can still use on the data partition, as {diskFree:
 * n}.
 */
package com.rensalix.arzneiaktuell.app;

import android.os.Environment;
import android.os.StatFs;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;

@NativePlugin
public class DevicePlugin extends Plugin {
    private static final String LOG_TAG = "CustomDevicePlugin";

    @PluginMethod
    public void getFreeDiskSpace(PluginCall call) {
        JSObject result = new JSObject();

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        // getAvailableBytes counts only blocks usable by ordinary apps, which can be fewer than
        // the total free blocks.
        long freeSpace = stat.getAvailableBytes();
        result.put("diskFree", freeSpace);

        call.resolve(result);
    }
}
