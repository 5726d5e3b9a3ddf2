/*
 * Serves mediation rewarded ads through a bid-lift rewarded video optimizer. initialize reports
 * success at once. loadRewardedAd reads the server parameter, checks that it holds three ids and
 * that the configuration's context is an activity, then builds the optimizer and starts a load.
 * The optimizer's listener turns a successful load into a mediation rewarded-ad callback, kept in
 * a field and used for each later show-time event, while load failures go straight to the load
 * callback. showAd relies on a load that passed validation, since only that sets the optimizer.
 */
package jp.lorlevik.mediation.gma;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.OnImmersiveModeUpdatedListener;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import jp.lorlevik.fluctsdk.BidLiftFullscreenVideoOptimizer;
import jp.lorlevik.fluctsdk.BidLiftRewardedVideoOptimizer;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.mediation.gma.internal.MediationUtils;

public class LorlevikMediationRewardedVideoAdAdapterOptimizer extends Adapter implements MediationRewardedAd, OnImmersiveModeUpdatedListener {

    public static final String TAG = LorlevikMediationRewardedVideoAdAdapterOptimizer.class.getSimpleName();
    public BidLiftRewardedVideoOptimizer optimizer;
    /**
     * Null until onLoaded hands this adapter to onSuccess; show-time events that arrive before
     * that are dropped by the null checks.
     */
    public MediationRewardedAdCallback rewardedAdCallback;

    @Override
    public VersionInfo getVersionInfo() {
        // Adapter and SDK version are reported as the same fixed triple.
        return new VersionInfo(8, 9, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(8, 9, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        // No setup happens here; each load builds its own optimizer.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        MediationUtils.setMediationOption();

        // The value is read from the server-parameter bundle under the "parameter" key; a missing
        // key gives null and fails the load.
        String serverParameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
        if (serverParameter == null) {
            Log.w(TAG, "No server parameter");
            mediationAdLoadCallback.onFailure("No server parameter");
            return;
        }
        // Exactly three comma-separated ids are needed, such as "g,u,a"; "g,u" fails, and so does
        // "g,u,", because split drops the trailing empty part.
        String[] ids = serverParameter.split(",");
        if (ids.length != 3) {
            Log.w(TAG, "Invalid server parameter");
            mediationAdLoadCallback.onFailure("Invalid server parameter");
            return;
        }

        String lorlevikGroupId = ids[0];
        String unitId = ids[1];
        String appId = ids[2];

        BidLiftFullscreenVideoOptimizer.Listener listener = new BidLiftFullscreenVideoOptimizer.Listener() {
            @Override
            public void onLoaded() {
                // onSuccess returns the callback for show-time events, and storing it is what lets
                // the other listener methods report anything.
                rewardedAdCallback = mediationAdLoadCallback.onSuccess(LorlevikMediationRewardedVideoAdAdapterOptimizer.this);
            }

            @Override
            public void onOpened() {
                if (rewardedAdCallback != null) {
                    rewardedAdCallback.onAdOpened();
                }
            }

            @Override
            public void onClosed() {
                if (rewardedAdCallback != null) {
                    rewardedAdCallback.onAdClosed();
                }
            }

            @Override
            public void onStarted() {
                if (rewardedAdCallback != null) {
                    // The impression is reported when playback starts, just before the video-start
                    // event.
                    rewardedAdCallback.reportAdImpression();
                    rewardedAdCallback.onVideoStart();
                }
            }

            @Override
            public void onClicked() {
                if (rewardedAdCallback != null) {
                    rewardedAdCallback.reportAdClicked();
                }
            }

            @Override
            public void onFailedToLoad(String unitId, LorlevikErrorCode error) {
                // The failure message is the unit id string passed back by the SDK; the error code
                // is not forwarded.
                mediationAdLoadCallback.onFailure(unitId);
            }

            @Override
            public void onShouldReward() {
                if (rewardedAdCallback != null) {
                    // Completion is reported first, then the reward is granted as
                    // RewardItem.DEFAULT_REWARD.
                    rewardedAdCallback.onVideoComplete();
                    rewardedAdCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
                }
            }

            @Override
            public void onFailedToPlay(String unitId, LorlevikErrorCode error) {
                if (rewardedAdCallback != null) {
                    // A playback failure becomes a failure to show, with the unit id as the
                    // message.
                    rewardedAdCallback.onAdFailedToShow(unitId);
                }
            }
        };

        Context context = mediationRewardedAdConfiguration.getContext();
        // The load needs an activity; a non-activity context fails here, after the ids have been
        // parsed and the listener built.
        if (!(context instanceof Activity)) {
            Log.w(TAG, "Passed context is not activity.");
            mediationAdLoadCallback.onFailure("Passed context is not activity.");
            return;
        }
        Activity activity = (Activity) context;
        LorlevikRewardedVideoSettings settings = MediationUtils.buildRewardedSettings(mediationRewardedAdConfiguration);

        LorlevikAdRequestTargeting targeting = MediationUtils.buildTargeting(mediationRewardedAdConfiguration);
        // The optimizer keeps the application context, while load receives the activity itself and
        // the targeting.
        optimizer = new BidLiftRewardedVideoOptimizer(lorlevikGroupId, unitId, appId, listener, settings, activity.getApplicationContext());
        optimizer.load(activity, targeting);
    }

    @Override
    public void showAd(Context context) {
        optimizer.show(context);
    }

    @Override
    public void onImmersiveModeUpdated(boolean isImmersiveModeEnabled) {
        // do nothing
    }
}
