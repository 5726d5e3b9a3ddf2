/*
 * Adapts a Lorlevik bid-lift rewarded video to the Google Mobile Ads mediation API, serving both
 * as the adapter and as the MediationRewardedAd handed back on success. loadRewardedAd splits the
 * server parameter into group id, unit id and bid token, builds settings and targeting from the
 * request, and starts a BidLiftRewardedVideoStarter. That starter's listener forwards each event
 * through the RewardedAdHelper. The show-time callback is stored only when the load succeeds, so
 * earlier show-time events are dropped by the helper. showAd relies on loadRewardedAd having
 * created the starter first.
 */
package jp.lorlevik.mediation.gma;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.OnImmersiveModeUpdatedListener;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoStarter;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoStarter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventRecorder;
import jp.lorlevik.mediation.gma.internal.MediationUtils;
import jp.lorlevik.mediation.gma.internal.RewardedAdHelper;

public class LorlevikMediationRewardedVideoAdAdapterStarter extends Adapter
        implements OnImmersiveModeUpdatedListener, MediationRewardedAd {

    public static final String TAG = LorlevikMediationRewardedVideoAdAdapterStarter.class.getSimpleName();

    /**
     * Built with this adapter, so onSuccess hands the SDK this same instance and its later showAd
     * call reaches the starter below.
     */
    public final RewardedAdHelper helper = new RewardedAdHelper(this);
    /**
     * Stays null until onLoad fires; the helper's show-time methods ignore a null callback.
     */
    public MediationRewardedAdCallback rewardedAdCallback;

    /**
     * Replaced on each load, so showAd shows the starter from the most recent load.
     */
    public BidLiftRewardedVideoStarter starter;

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(8, 9, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(8, 9, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> list) {
        // No parameters are checked here and success is reported unconditionally; the ids are read
        // on each load instead.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Tags the Lorlevik SDK with the mediation platform and version before any request is built.
        MediationUtils.setMediationOption();

        // ServerParameters : "groupId,unitId,token"
        String serverParameter = adConfiguration.getServerParameters().getString("parameter");
        if (serverParameter == null) {
            Log.w(TAG, "No server parameter");
            callback.onFailure("No server parameter");
            return;
        }
        // String.split drops trailing empty strings, so "g1,u1," yields two parts and fails like
        // "g1,u1"; "g1,u1,t1" gives groupId g1, unitId u1 and bidToken t1.
        String[] parameters = serverParameter.split(",");
        if (parameters.length != 3) {
            Log.w(TAG, "Invalid server parameter");
            callback.onFailure("Invalid server parameter");
            return;
        }
        String groupId = parameters[0];
        String unitId = parameters[1];
        String bidToken = parameters[2];

        BidLiftFullscreenVideoStarter.Listener listener = new BidLiftFullscreenVideoStarter.Listener() {
            @Override
            public void onLoad() {
                // Keeps the show-time callback that every later listener method forwards to.
                rewardedAdCallback = helper.onAdLoadSuccess(callback);
            }

            @Override
            public void onStarted() {
                helper.reportStart(rewardedAdCallback);
            }

            @Override
            public void onOpened() {
                helper.reportOpened(rewardedAdCallback);
            }

            @Override
            public void onShouldReward() {
                helper.rewardUser(rewardedAdCallback);
            }

            @Override
            public void onFailedToPlay(String groupId, @NonNull LorlevikErrorCode errorCode) {
                // The group id is passed as the failure message; the error code is not forwarded.
                helper.reportShowFailure(rewardedAdCallback, groupId);
            }

            @Override
            public void onClicked() {
                helper.reportClick(rewardedAdCallback);
            }

            @Override
            public void onClosed() {
                helper.reportClosed(rewardedAdCallback);
            }

            @Override
            public void onFailedToLoad(String groupId, @NonNull LorlevikErrorCode errorCode) {
                // Reports through the load callback, which works even though rewardedAdCallback is
                // still null at this point.
                helper.reportLoadFailure(callback, groupId);
            }
        };

        // Checked before any SDK object is built, because the starter is loaded with an Activity.
        if (!(adConfiguration.getContext() instanceof Activity)) {
            Log.w(TAG, "Passed context is not activity.");
            callback.onFailure("Passed context is not Activity.");
            return;
        }
        Activity activity = (Activity) adConfiguration.getContext();

        LorlevikRewardedVideoSettings settings = MediationUtils.buildRewardedSettings(adConfiguration);
        LorlevikAdRequestTargeting targeting = MediationUtils.buildTargeting(adConfiguration);

        // The log event provider and recorder are obtained from the application context, not from
        // the activity itself.
        starter = new BidLiftRewardedVideoStarter(groupId, unitId, bidToken, listener, settings, targeting,
                LogEventDataProvider.getInstance(activity.getApplicationContext()),
                LogEventRecorder.getInstance(activity.getApplicationContext()));
        starter.load(activity);
    }

    @Override
    public void showAd(Context context) {
        starter.show(context);
    }

    /**
     * Immersive mode changes are accepted and ignored.
     */
    @Override
    public void onImmersiveModeUpdated(boolean isImmersiveModeEnabled) {

    }
}
