/*
 * Loads and shows the network's own rewarded video through two chained GETs: first the VAST
 * document named by the load extras, then the first playable media file in it, which is written to
 * the cache directory. The parsed ad, the file's URI and the unit's parameters go into
 * FullscreenVideoAssetHolder under the group and unit ids, and show passes the same ids to the
 * video fragment. mAdnetworkStatus moves from NOT_LOADED through LOADING to LOADED, and a failure
 * or a show sets NOT_DISPLAYABLE, so an instance loads once and shows once. Playback events come
 * back through the event bus subscriber and are passed on to the listener.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.internal.http.RequestTask;
import jp.lorlevik.fluctsdk.internal.http.Response;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.SupportedMime;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

/**
 * The Lorlevik network's own video, as the ad server lists it: loads the VAST at the parameter
 * {@link #KEY_VAST_URL}, caches its media file, and plays it in LorlevikFullscreenVideoActivity.
 */
public class LorlevikRewardedVideoLorlevik extends LorlevikRewardedVideoCustomEvent {
    private static final String TAG = "LorlevikRewardedVideoLorlevik";
    private static final String NAME = "Lorlevik";
    /**
     * Read from the extras given to load, not from the server parameters given to the constructor.
     */
    public static final String KEY_VAST_URL = "vast_url";
    /**
     * One tag serves both fragment kinds; the fragment is added without a container view.
     */
    private static final String FRAGMENT_TAG = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragment";

    /**
     * Kept whole so it can become the PKV stored with the asset.
     */
    private final Map<String, String> serverParameter;
    private final String groupId;
    private final String unitId;

    /**
     * @param serverParameter the ad server's parameters, with the unit's ids
     * @param activity        unused; load and show take the activity they work in
     */
    public LorlevikRewardedVideoLorlevik(Map<String, String> serverParameter,
                                         Activity activity,
                                         Boolean childDirectedTreatment,
                                         Boolean shouldSendGeolocation,
                                         Listener listener,
                                         LorlevikAdRequestTargeting targeting) {
        super(serverParameter, childDirectedTreatment, shouldSendGeolocation, listener, targeting);
        this.serverParameter = serverParameter;
        // Either id may be null here; load checks both and fails with WRONG_CONFIGURATION, so the
        // constructor never throws for them.
        this.groupId = serverParameter.get(KEY_GROUP_ID);
        this.unitId = serverParameter.get(KEY_UNIT_ID);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return Lorlevik.getVersion();
    }

    /**
     * Fetches and parses the VAST, then downloads the media file into the cache dir; only a fresh
     * instance loads.
     */
    @Override
    public void load(Map<String, String> extras, final Activity activity) {
        // LOADING, LOADED and NOT_DISPLAYABLE all stop here, so a second load, or a retry after a
        // failure, is only logged; a retry needs a new instance.
        if (mAdnetworkStatus != AdnetworkStatus.NOT_LOADED) {
            LorlevikInternalLog.w(TAG, "load was already fired. Do nothing.");
            return;
        }
        String vastUrl = extras.get(KEY_VAST_URL);
        if (vastUrl == null || groupId == null || unitId == null) {
            failToLoad(LorlevikErrorCode.WRONG_CONFIGURATION, "vast_url, group_id and unit_id are required");
            return;
        }
        // Set before the first request, so a load called while requests are running is refused by
        // the check above.
        mAdnetworkStatus = AdnetworkStatus.LOADING;
        // The nested callbacks keep only the application context for the cache dir, not the
        // activity they were started from.
        final Context context = activity.getApplicationContext();
        get(vastUrl, new Step() {
            @Override
            public void onBody(Response response) {
                final VastAd vastAd;
                try {
                    // An exception of any type from parsing ends the load with LOAD_FAILED, and
                    // the exception's message goes into the description.
                    vastAd = VastAd.parse(response.getBody());
                } catch (Exception e) {
                    failToLoad(LorlevikErrorCode.LOAD_FAILED, "invalid VAST: " + e.getMessage());
                    return;
                }
                // A VAST that parses but has no supported progressive file ends as NO_ADS, not
                // LOAD_FAILED.
                final VastMediaFile mediaFile = chooseMediaFile(vastAd);
                if (mediaFile == null) {
                    failToLoad(LorlevikErrorCode.NO_ADS, "no playable media file");
                    return;
                }
                get(mediaFile.uri, new Step() {
                    @Override
                    public void onBody(Response response) {
                        // The name is the media URI's hash in hex, so loading the same URI again
                        // overwrites the same file; a negative hash such as -1 becomes "ffffffff".
                        File file = new File(context.getCacheDir(), "lorlevik_video_" + Integer.toHexString(mediaFile.uri.hashCode()));
                        try {
                            write(file, response.bytes);
                        } catch (IOException e) {
                            failToLoad(LorlevikErrorCode.LOAD_FAILED, "cannot cache the media file: " + e.getMessage());
                            return;
                        }
                        // The asset is stored before the status turns LOADED and the listener is
                        // told, so a show called from onLoaded finds it. The advertising info has
                        // no id and has limit tracking on, and a null targeting is replaced by a
                        // default one.
                        FullscreenVideoAssetHolder.getInstance().put(
                                groupId,
                                unitId,
                                vastAd,
                                Uri.fromFile(file).toString(),
                                mTargeting != null ? mTargeting : new LorlevikAdRequestTargeting(),
                                new AdvertisingInfo(null, true),
                                mediaFile,
                                new PKV(serverParameter),
                                false);
                        mAdnetworkStatus = AdnetworkStatus.LOADED;
                        mListener.onLoaded(LorlevikRewardedVideoLorlevik.this);
                    }
                });
            }
        });
    }

    @Override
    public AdnetworkStatus loadStatus() {
        return mAdnetworkStatus;
    }

    /**
     * Adds the fragment that starts the video activity; the asset is used up, so one load gives
     * one show.
     */
    @Override
    public void show(Activity activity) {
        // Any state other than LOADED, including a second show, is reported as VIDEO_PLAY_FAILED
        // through the listener, and nothing is loaded.
        if (mAdnetworkStatus != AdnetworkStatus.LOADED) {
            mListener.onFailedToPlay(this, LorlevikErrorCode.VIDEO_PLAY_FAILED, "not loaded");
            return;
        }
        // Set at once, so a repeated show is refused above even before the fragment has started.
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        // Subscribed before the fragment is added, under the same ids as the asset, so the first
        // playback events already reach the listener.
        LorlevikRewardedVideoLorlevikEventBus.getInstance().subscribe(groupId, unitId, subscriber);
        // A FragmentActivity gets the support-library fragment and any other activity gets the
        // platform one; both are built from the two ids alone.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(LorlevikFullscreenVideoFragmentSupport.createInstance(groupId, unitId), FRAGMENT_TAG)
                    .commit();
        } else {
            activity.getFragmentManager().beginTransaction()
                    .add(LorlevikFullscreenVideoFragmentPlatform.createInstance(groupId, unitId), FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Passes each bus event to the listener with this custom event as the source; the activity
     * given to onClosed is not used, and every play failure is reported as VIDEO_PLAY_FAILED with
     * the bus's description.
     */
    private final LorlevikRewardedVideoLorlevikEventBus.Subscriber subscriber = new LorlevikRewardedVideoLorlevikEventBus.Subscriber() {
        @Override
        public void onOpened() {
            mListener.onOpened(LorlevikRewardedVideoLorlevik.this);
        }

        @Override
        public void onClosed(@NonNull Activity fromActivity) {
            mListener.onClosed(LorlevikRewardedVideoLorlevik.this);
        }

        @Override
        public void onFailedToPlay(@NonNull String description) {
            mListener.onFailedToPlay(LorlevikRewardedVideoLorlevik.this, LorlevikErrorCode.VIDEO_PLAY_FAILED, description);
        }

        @Override
        public void onStarted() {
            mListener.onStarted(LorlevikRewardedVideoLorlevik.this);
        }

        @Override
        public void onClicked() {
            mListener.onClicked(LorlevikRewardedVideoLorlevik.this);
        }

        @Override
        public void onShouldReward() {
            mListener.onShouledReward(LorlevikRewardedVideoLorlevik.this);
        }
    };

    /**
     * The first progressive media file of a supported type.
     */
    @Nullable
    private static VastMediaFile chooseMediaFile(VastAd vastAd) {
        // The order in the VAST decides, because the first match returns. A missing delivery
        // counts as progressive, so delivery "streaming" is skipped while "PROGRESSIVE" is
        // accepted.
        for (VastMediaFile mediaFile : vastAd.mediaFiles) {
            if (SupportedMime.isSupported(mediaFile.type)
                    && (mediaFile.delivery == null || "progressive".equalsIgnoreCase(mediaFile.delivery))) {
                return mediaFile;
            }
        }
        return null;
    }

    /**
     * Every load failure passes through here, so the status is already NOT_DISPLAYABLE when the
     * listener hears of it, and any later load on this instance stops at the first check.
     */
    private void failToLoad(LorlevikErrorCode errorCode, String description) {
        mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
        mListener.onFailedToLoad(this, errorCode, description);
    }

    /**
     * One successful answer's handling in the load.
     */
    private interface Step {
        void onBody(Response response);
    }

    /**
     * GETs the URL; a failure or an empty answer ends the load with LOAD_FAILED.
     */
    private void get(final String url, final Step step) {
        RequestTask task = new RequestTask(url);
        task.setCallback(new RequestTask.Callback() {
            @Override
            public void onSuccess(Response response, RequestTask.Attempt attempt) {
                // Only answers below 400 arrive here, and one with no bytes still fails, so a
                // Step's onBody always gets a non-empty body.
                if (response.bytes.length == 0) {
                    failToLoad(LorlevikErrorCode.LOAD_FAILED, "empty answer from " + url);
                    return;
                }
                step.onBody(response);
            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Exception e, RequestTask.Attempt attempt) {
                // A status of 400 or more comes with its response, giving for example "cannot get
                // <url>: HTTP 404"; a network error has no response, so the exception is shown
                // instead.
                failToLoad(LorlevikErrorCode.LOAD_FAILED, "cannot get " + url + ": "
                        + (response != null ? "HTTP " + response.getStatusCode() : String.valueOf(e)));
            }
        });
        // RequestTask answers on the main thread, so the nested Steps and failToLoad run there.
        task.execute();
    }

    /**
     * Writes on the main thread, where RequestTask answers: the whole body is in memory already.
     */
    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            // Closed even when write throws, and that IOException still reaches the catch in load.
            out.close();
        }
    }
}
