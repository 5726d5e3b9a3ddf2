/*
 * Forwards Lorlevik rewarded-video events to Google Mobile Ads callbacks on behalf of one
 * MediationRewardedAd, the object onAdLoadSuccess hands to the SDK. Load results go straight to
 * the load callback without a null check. Each show-time event takes the callback that the caller
 * stored from onAdLoadSuccess.
 */
package jp.lorlevik.mediation.gma.internal;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Forwards Lorlevik events to Google Mobile Ads callbacks; show-time methods do nothing while the
 * callback is null.
 */
public class RewardedAdHelper {

    public final MediationRewardedAd mediationAd;

    public RewardedAdHelper(MediationRewardedAd mediationAd) {
        this.mediationAd = mediationAd;
    }

    public MediationRewardedAdCallback onAdLoadSuccess(MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // The caller must keep the returned callback, because every show-time method here takes it
        // as a parameter.
        return callback.onSuccess(mediationAd);
    }

    public void reportLoadFailure(MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback, String message) {
        callback.onFailure(message);
    }

    public void reportClick(MediationRewardedAdCallback rewardedAdCallback) {
        if (rewardedAdCallback == null) return;
        rewardedAdCallback.reportAdClicked();
    }

    public void reportShowFailure(MediationRewardedAdCallback rewardedAdCallback, String message) {
        if (rewardedAdCallback == null) return;
        rewardedAdCallback.onAdFailedToShow(message);
    }

    public void reportClosed(MediationRewardedAdCallback rewardedAdCallback) {
        if (rewardedAdCallback == null) return;
        rewardedAdCallback.onAdClosed();
    }

    public void reportOpened(MediationRewardedAdCallback rewardedAdCallback) {
        if (rewardedAdCallback == null) return;
        rewardedAdCallback.onAdOpened();
    }

    public void rewardUser(MediationRewardedAdCallback rewardedAdCallback) {
        if (rewardedAdCallback == null) return;
        // Completion is reported before the reward, and the reward is always
        // RewardItem.DEFAULT_REWARD.
        rewardedAdCallback.onVideoComplete();
        rewardedAdCallback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
    }

    public void reportStart(MediationRewardedAdCallback rewardedAdCallback) {
        if (rewardedAdCallback == null) return;
        // 動画イベント
        rewardedAdCallback.onVideoStart();
        // インプレッション
        rewardedAdCallback.reportAdImpression();
    }
}
