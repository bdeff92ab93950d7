/*
 * Wraps one private SharedPreferences file, named "pref", with string and int accessors that write
 * through apply(). It also holds static helpers the activities share: the immersive system-bar
 * flags, a local connectivity check and a reachability check against the backend host. Missing
 * keys come back as defaults rather than null, so callers can pass the value straight to parsing.
 */
package com.wellatia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.onesignal.OneSignal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The app's saved values, its push tags and the checks every screen shares. A key that was never
 * set reads as "" or 0.
 */
public class Pref {
    private static final String BACKEND_HOST = "backend.example";
    private final SharedPreferences preferences;

    public Pref(Context context) {
        preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after this call already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void sendTag(String tag) {
        // Every tag is sent with the value "1", so only the key tells events apart.
        OneSignal.sendTag(tag, "1");
    }

    /**
     * Flags that keep the status and navigation bars hidden until the user swipes them in.
     */
    public static int hideSysmBars() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only shows that some network is connected, not that the backend can be reached;
        // isInternetAvailable tests the backend.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Blocks until the backend answers a connection or fails to, so it must not run on the UI
     * thread.
     */
    public static boolean isInternetAvailable() {
        try (Socket socket = new Socket()) {
            // A TCP connection to port 443 that opens within 3000 ms counts as available, and
            // nothing is sent over it. An unknown host, a refused connection and a timeout all end
            // in the catch and give false.
            socket.connect(new InetSocketAddress(BACKEND_HOST, 443), 3000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
