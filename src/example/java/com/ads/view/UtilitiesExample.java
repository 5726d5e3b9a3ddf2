/*
 * Calls a set of utility helpers and two view classes inside a Robolectric test and prints each
 * result instead of asserting it. The steps run in a fixed order: a connectivity receiver is
 * registered and sent a broadcast; the string, JSON and size helpers run; a file-backed queue is
 * filled and polled; a preference is written and read back; a card web view has its page-finished,
 * touch and link events replayed by hand through its shadow's WebViewClient; and a close button is
 * clicked twice. The main looper is idled after each broadcast so that the receiver has run before
 * the next line reads network state.
 */
package com.ads.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ads.util.AppUtils;
import com.ads.util.FileQueue;
import com.ads.util.SharedPrefs;
import com.veltanex.network.ConnectivityReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.HashMap;

/**
 * Calls each VeltaNex utility once, as an app would, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // Network state: the receiver reports each change of the connected state.
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        // The listener is set before registration so that the first broadcast already reaches it.
        receiver.setListener(type -> System.out.println("[network] onNetworkStateChanged " + type));
        context.registerReceiver(receiver, ConnectivityReceiver.CONNECTIVITY_FILTER);
        // The manager is kept so that its shadow can clear the active network further down, before
        // the second broadcast.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric queues broadcast delivery on the paused main looper, and idle() runs it, so
        // the listener prints before isMobileConnected is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[network] isMobileConnected " + ConnectivityReceiver.isMobileConnected(context));

        // String, encoding and JSON helpers.
        System.out.println("[AppUtils] urlEncode(\"a b&c\") = " + AppUtils.urlEncode("a b&c"));
        System.out.println("[AppUtils] base64Decode(\"aGVsbG8=\") = " + AppUtils.base64Decode("aGVsbG8="));
        // Both checks get the same two-space string, so the printed pair shows whether they treat
        // whitespace-only text alike.
        System.out.println("[AppUtils] isBlank(\"  \") = " + AppUtils.isBlank("  ") + ", isEmpty(\"  \") = " + AppUtils.isEmpty("  "));
        System.out.println("[AppUtils] getUrlExtension = " + AppUtils.getUrlExtension(new URL("https://cdn.example/img/a.png")));
        HashMap<String, String> map = new HashMap<>();
        map.put("zone", "z1");
        System.out.println("[AppUtils] mapToJson = " + AppUtils.mapToJson(map));
        // The pixel result depends on the screen density Robolectric's default configuration
        // reports.
        System.out.println("[AppUtils] dpToPx(16) = " + AppUtils.dpToPx(context, 16));

        // A queue mirrored to a file in the cache dir.
        FileQueue queue = FileQueue.getInstance("example", context);
        // JSONObject.put returns the same object, so each line builds one object and queues it in
        // a single expression.
        queue.add(new JSONObject().put("event", "start"));
        queue.add(new JSONObject().put("event", "close"));
        System.out.println("[FileQueue] " + queue.getFilePath() + " holds:\n" + queue);
        // Java evaluates string concatenation left to right, so poll() runs before size(), and the
        // printed count already excludes the polled entry.
        System.out.println("[FileQueue] poll = " + queue.poll() + ", left " + queue.size());

        // Private preferences.
        SharedPrefs.putInt(context, "example", "count", 3);
        // The 0 is only what getInt gives back when the key is missing, so a printed 3 shows that
        // the put above took effect.
        System.out.println("[SharedPrefs] count = " + SharedPrefs.getInt(context, "example", "count", 0));

        // A card web view: the page finishes, a touch then a link tap, then a load with no network.
        AdData data = new AdData("https://cards.example/end.html", null, null, null);
        CardWebView card = new CardWebView(context, data, CardWebView.CardType.END_CARD);
        card.setListener(new CardWebView.Listener() {
            @Override
            public void onError(String asset) {
                System.out.println("[card] onError " + asset);
            }

            @Override
            public void onLinkTapped(String url) {
                System.out.println("[card] onLinkTapped " + url);
            }

            @Override
            public void onPageLoaded(String url) {
                System.out.println("[card] onPageLoaded " + url);
            }
        });
        card.loadCard();
        // The test WebView loads nothing: play the page's end as the WebView would report it.
        shadowOf(card).getWebViewClient().onPageFinished(card, shadowOf(card).getLastLoadedUrl());
        // A down event at (1, 1) with down and event times of 0 reaches the card before the link
        // below, so the card has seen a touch when the URL override arrives.
        card.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Calling the client directly is how a page navigating to this market URL would reach the
        // card; the next line then reads whatever activity that started, which is null if none
        // was.
        shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "market://details?id=app");
        System.out.println("[card] started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Clearing the active network and broadcasting again makes the receiver report the change,
        // so the second loadCard runs with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        card.loadCard();

        // Close button and double clicks.
        CloseButton close = new CloseButton(context);
        close.setChecked(true);
        // getLayoutParams() is null unless the view's constructor set it, so reading width here
        // relies on CloseButton sizing itself.
        System.out.println("[close] checked " + close.isChecked() + ", size " + close.getLayoutParams().width + "px");
        close.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                System.out.println("[click] onSingleClick");
            }

            @Override
            public void onDoubleClick(View view) {
                System.out.println("[click] onDoubleClick");
            }
        });
        // The two clicks come back to back with no time between them; DoubleClickListener decides
        // whether they count as one double click or two single ones.
        close.performClick();
        close.performClick();
    }
}
