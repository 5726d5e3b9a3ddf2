/*
 * Robolectric test that drives ConnectivityReceiver through a series of active-network states with
 * real CONNECTIVITY_ACTION broadcasts. It checks that the listener hears only changes of connected
 * state.
 */
package com.veltanex.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void reportsEachChangeOfConnectedState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<ConnectivityReceiver.NetworkType> seen = new ArrayList<>();
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        // The listener appends each reported NetworkType to seen.
        receiver.setListener(seen::add);
        context.registerReceiver(receiver, ConnectivityReceiver.CONNECTIVITY_FILTER);

        // offline first: nothing; Wi-Fi; mobile without a gap: nothing; a network that is not
        // connected; mobile again
        NetworkInfo[] states = {null, info(ConnectivityManager.TYPE_WIFI, true),
                info(ConnectivityManager.TYPE_MOBILE, true), info(ConnectivityManager.TYPE_WIFI, false),
                info(ConnectivityManager.TYPE_MOBILE, true)};
        for (NetworkInfo state : states) {
            shadowOf(cm).setActiveNetworkInfo(state);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper, so the looper is idled before the next
            // state is set.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The trace: null before any connection reports nothing; Wi-Fi gives WIFI; mobile while
        // still connected gives nothing; a disconnected Wi-Fi gives NONE; mobile again gives
        // MOBILE.
        assertEquals(Arrays.asList(ConnectivityReceiver.NetworkType.WIFI,
                ConnectivityReceiver.NetworkType.NONE, ConnectivityReceiver.NetworkType.MOBILE), seen);
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Builds an available NetworkInfo of the given type with subtype 0, whose state and
        // isConnected both follow connected.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }
}
