package com.rensalix.arzneiaktuell.app;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper class to handle network connections.
 */
public class ConnectionHelper {
    /**
     * Checks if a server is available within the specified timeout.
     * @param serverUrl url of the server to check
     * @param timeout server response timeout
     * @return {@code true} iff server is available
     */
    public static boolean isServerAvailable(String serverUrl, int timeout) {
        // Only a 200 response counts as available; redirects and other codes return false. timeout
        // is in milliseconds and is applied to connecting.
        HttpURLConnection server;
        try {
            URL url = new URL(serverUrl);
            server = (HttpURLConnection) url.openConnection();
            server.setRequestMethod("GET");
            server.setConnectTimeout(timeout);
            server.connect();
            boolean available = server.getResponseCode() == HttpURLConnection.HTTP_OK;
            server.disconnect();
            return available;
        } catch (IOException e) {
            // Any I/O failure, including a URL that cannot be parsed, is logged and reported as
            // unavailable.
            Log.e("ConnectionHelper", "Error contacting the server.", e);
            return false;
        }
    }
}
