package com.welvitia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;

/**
 * The active connection as the launcher's web page reports it.
 */
public final class NetworkUtils {

    private static final int SIGNAL_LEVELS = 5;

    private NetworkUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * "wifi" on Wi-Fi, the mobile network's kind on a mobile connection (e.g. "LTE"), the
     * connection's type name otherwise, "none" without a connection.
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /**
     * Signal level from 0 (none) to 4 (full) of the Wi-Fi or mobile connection; 0 without a
     * connection or when the level can't be read.
     */
    public static int getSignalStrength() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        Context context = getContext();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), SIGNAL_LEVELS);
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength signalStrength = telephonyManager.getSignalStrength();
            return signalStrength == null ? 0 : signalStrength.getLevel();
        }
        return 0;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    private static Context getContext() {
        return ServiceProvider.get(ContextService.class).getContext();
    }
}
