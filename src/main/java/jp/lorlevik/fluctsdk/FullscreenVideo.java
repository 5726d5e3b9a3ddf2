/*
 * Runs one unit's full-screen video as a waterfall. load() asks the ad server for a JSON list of
 * networks, each naming a class and string parameters. loadNetwork() then creates them by
 * reflection one at a time and moves to the next entry whenever one cannot be created or reports a
 * load failure, until one loads or the list runs out. The owner's Listener hears the outcome, and
 * show() plays the loaded network once. A newer load() makes server answers for older requests,
 * and load events from older networks, count for nothing.
 */
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.internal.http.RequestTask;
import jp.lorlevik.fluctsdk.internal.http.RequestTaskFactory;
import jp.lorlevik.fluctsdk.internal.http.Response;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.MediaId;

/**
 * The full-screen video flow of one unit, shared by the rewarded video and the video
 * interstitial: asks the ad server for the unit's networks, loads them in order until one loads,
 * and shows that one.
 */
class FullscreenVideo {
    /**
     * Tag for the internal log lines written on request, parse, creation, load and play failures.
     */
    private static final String TAG = "FullscreenVideo";

    /**
     * What the owner hears: load outcomes from the server request or the waterfall, and show
     * events relayed from the network that plays.
     */
    interface Listener {
        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onOpened();

        void onStarted();

        void onClicked();

        void onShouldReward();

        void onClosed();

        void onFailedToPlay(LorlevikErrorCode errorCode);
    }

    /**
     * One entry of the ad server's network list.
     */
    private static final class Network {
        /**
         * Fully qualified class name, resolved with Class.forName in loadNetwork.
         */
        final String className;
        /**
         * String parameters from the entry's params object; empty when the entry has none.
         */
        final Map<String, String> params;

        Network(String className, Map<String, String> params) {
            this.className = className;
            this.params = params;
        }
    }

    private final String groupId;
    private final String unitId;
    private final Activity activity;
    private final boolean testMode;
    private final Listener listener;

    /**
     * The request of the latest load; answers to older ones are dropped.
     */
    @Nullable
    private RequestTask request;
    /**
     * Kept from the latest load() so that each network created in loadNetwork receives it and its
     * child-directed flag.
     */
    private LorlevikAdRequestTargeting targeting;
    private List<Network> networks = new ArrayList<>();
    /**
     * Position of current in networks, so that a load failure from current continues the waterfall
     * at the next entry.
     */
    private int networkIndex;
    /**
     * The network being loaded, or the one that loaded.
     */
    @Nullable
    private LorlevikRewardedVideoCustomEvent current;
    /**
     * Set when current reports a load, and cleared by a new load() and by show(); it blocks a
     * second onLoaded and makes show() single-use.
     */
    private boolean loaded;
    /**
     * Error reported when every network has failed; each failure overwrites it, so the last
     * failure's code is the one reported.
     */
    private LorlevikErrorCode lastError;

    FullscreenVideo(String groupId, String unitId, Activity activity, boolean testMode, Listener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.activity = activity;
        this.testMode = testMode;
        this.listener = listener;
    }

    /**
     * Asks the ad server for the unit's networks and runs them in order; a new load drops what an
     * earlier one had loaded.
     */
    void load(@NonNull LorlevikAdRequestTargeting targeting) {
        this.targeting = targeting;
        // Dropping current makes late load events from an earlier load's network fail the current
        // check in customEventListener.
        current = null;
        loaded = false;
        final RequestTask task = new RequestTaskFactory().createVideo(new MediaId(groupId, unitId), testMode, targeting);
        // Stored before execute() so that the callbacks below can tell whether a newer load() has
        // replaced this task.
        request = task;
        task.setCallback(new RequestTask.Callback() {
            @Override
            public void onSuccess(Response response, RequestTask.Attempt attempt) {
                // A newer load() replaced request, so this answer is stale and dropped.
                if (task != request) {
                    return;
                }
                // HTTP 204 No Content means the server has no ad for the unit.
                if (response.getStatusCode() == 204) {
                    listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
                    return;
                }
                // The body must be an object with a networks array whose entries have a class
                // string; a missing array or class, or malformed JSON, becomes SERVER_ERROR.
                try {
                    networks = parseNetworks(response.getBody());
                } catch (JSONException e) {
                    LorlevikInternalLog.d(TAG, "invalid network list, error: %s", e.toString());
                    listener.onFailedToLoad(LorlevikErrorCode.SERVER_ERROR);
                    return;
                }
                if (networks.isEmpty()) {
                    listener.onFailedToLoad(LorlevikErrorCode.NO_ADS);
                    return;
                }
                // Starting value for lastError; every path that exhausts the list first passes
                // through a failure that replaces it.
                lastError = LorlevikErrorCode.NO_ADS;
                loadNetwork(0);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Exception e, RequestTask.Attempt attempt) {
                if (task != request) {
                    return;
                }
                LorlevikInternalLog.d(TAG, "failed request g: %s, u: %s", groupId, unitId);
                listener.onFailedToLoad(LorlevikErrorCode.SERVER_ERROR);
            }
        });
        task.execute();
    }

    /**
     * True only after current reported a load and still reports AdnetworkStatus.LOADED, so a
     * network whose ad has lapsed counts as not loaded.
     */
    boolean isLoaded() {
        return loaded && current != null && current.loadStatus() == AdnetworkStatus.LOADED;
    }

    /**
     * Shows the network that loaded; one load gives one show.
     */
    void show(Activity activity) {
        if (!isLoaded()) {
            listener.onFailedToPlay(LorlevikErrorCode.NOT_READY);
            return;
        }
        // Cleared before showing, so a second show() without a new load fails with NOT_READY.
        loaded = false;
        current.show(activity);
    }

    @NonNull
    private static List<Network> parseNetworks(String body) throws JSONException {
        JSONArray array = new JSONObject(body).getJSONArray("networks");
        List<Network> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject network = array.getJSONObject(i);
            Map<String, String> params = new HashMap<>();
            // optJSONObject gives null for a missing or non-object params, and the map then stays
            // empty.
            JSONObject json = network.optJSONObject("params");
            if (json != null) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are read with getString, so a number arrives as its text form.
                    params.put(key, json.getString(key));
                }
            }
            result.add(new Network(network.getString("class"), params));
        }
        return result;
    }

    /**
     * Loads the network at the index, or reports the last error when none is left. A network that
     * cannot be created (unknown class, its SDK missing, bad parameters) counts as failed.
     */
    private void loadNetwork(int index) {
        // Reached only after the last entry failed; clearing current makes isLoaded() false and
        // sends late load events to the ignore branch.
        if (index >= networks.size()) {
            current = null;
            listener.onFailedToLoad(lastError);
            return;
        }
        networkIndex = index;
        Network network = networks.get(index);
        // A copy, so the parsed entry stays unchanged; the group and unit ids are put after the
        // server's parameters and overwrite any entries with the same keys.
        Map<String, String> params = new HashMap<>(network.params);
        params.put(LorlevikRewardedVideoCustomEvent.KEY_GROUP_ID, groupId);
        params.put(LorlevikRewardedVideoCustomEvent.KEY_UNIT_ID, unitId);
        LorlevikRewardedVideoCustomEvent customEvent;
        try {
            // The class must extend LorlevikRewardedVideoCustomEvent and have a public constructor
            // taking (Map, Activity, Boolean, Boolean, Listener, LorlevikAdRequestTargeting); the
            // first Boolean is the child-directed flag and the second is always false here.
            customEvent = Class.forName(network.className)
                    .asSubclass(LorlevikRewardedVideoCustomEvent.class)
                    .getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class,
                            LorlevikRewardedVideoCustomEvent.Listener.class, LorlevikAdRequestTargeting.class)
                    .newInstance(params, activity,
                            ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs()),
                            false, customEventListener, targeting);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LorlevikInternalLog.w(TAG, "cannot create network %s: %s", network.className, e.toString());
            lastError = LorlevikErrorCode.WRONG_CONFIGURATION;
            // Tries the next entry at once. Example: with networks A, B and C, where A cannot be
            // created and B then C report load failures, lastError goes to WRONG_CONFIGURATION,
            // then B's code, then C's code, and C's code is reported.
            loadNetwork(index + 1);
            return;
        }
        // Set before load() so that a network reporting its result synchronously already passes
        // the current check.
        current = customEvent;
        customEvent.load(params, activity);
    }

    /**
     * Load events count only from the network being loaded; show events pass from any network.
     */
    private final LorlevikRewardedVideoCustomEvent.Listener customEventListener = new LorlevikRewardedVideoCustomEvent.Listener() {
        @Override
        public void onLoaded(LorlevikRewardedVideoCustomEvent customEvent) {
            // Ignores networks replaced by a later entry or a later load, and repeats after a load
            // was already accepted.
            if (customEvent != current || loaded) {
                return;
            }
            loaded = true;
            listener.onLoaded();
        }

        @Override
        public void onFailedToLoad(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError) {
            if (customEvent != current || loaded) {
                return;
            }
            LorlevikInternalLog.d(TAG, "%s failed to load: %s %s", customEvent.getName(), errorCode, adnetworkError);
            lastError = errorCode;
            // Continues the waterfall from the failing network's position.
            loadNetwork(networkIndex + 1);
        }

        @Override
        public void onOpened(LorlevikRewardedVideoCustomEvent customEvent) {
            listener.onOpened();
        }

        @Override
        public void onStarted(LorlevikRewardedVideoCustomEvent customEvent) {
            listener.onStarted();
        }

        @Override
        public void onShouledReward(LorlevikRewardedVideoCustomEvent customEvent) {
            listener.onShouldReward();
        }

        @Override
        public void onClosed(LorlevikRewardedVideoCustomEvent customEvent) {
            listener.onClosed();
        }

        @Override
        public void onClicked(LorlevikRewardedVideoCustomEvent customEvent) {
            listener.onClicked();
        }

        @Override
        public void onFailedToPlay(LorlevikRewardedVideoCustomEvent customEvent, LorlevikErrorCode errorCode, String adnetworkError) {
            LorlevikInternalLog.d(TAG, "%s failed to play: %s %s", customEvent.getName(), errorCode, adnetworkError);
            // Play failures pass on the network's error code, whichever network sent them.
            listener.onFailedToPlay(errorCode);
        }
    };
}
