/*
 * Reports whether a network is currently connected using the active network from
 * ConnectivityManager. A missing service or no active network both give false.
 */
package io.veltetia.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    /** True when a network is connected. */
    public static boolean checkInternetConnection(Context cx) {
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
