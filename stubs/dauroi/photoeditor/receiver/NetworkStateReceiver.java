/* Stand-in for the photo-editor library's NetworkStateReceiver: on each connectivity broadcast it
   tells its listeners whether a network is connected. */
package dauroi.photoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {
    public interface NetworkStateListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private static final List<NetworkStateListener> listeners = new ArrayList<>();

    public static void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        for (NetworkStateListener listener : new ArrayList<>(listeners)) {
            if (info != null && info.isConnected()) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }
}
