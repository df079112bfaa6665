/*
 * Checks that the device plugin reports free disk space as the available blocks of the data
 * partition, using figures registered with the StatFs shadow before the activity starts.
 */
package com.rensalix.arzneiaktuell.app;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {

    @Test
    public void mainActivityAnswersTheUsableBytesOfTheDataPartition() throws Exception {
        // The three figures are 1000 total, 300 free and 250 available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        Bridge bridge = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();

        JSObject result = bridge.callPluginMethod("DevicePlugin", "getFreeDiskSpace", new JSObject()).getResult();

        // 250 × 4096 = 1,024,000, meaning the available blocks, not the free ones, multiplied by a
        // 4096-byte block size.
        assertEquals(250L * 4096, result.getLong("diskFree"));
    }
}
