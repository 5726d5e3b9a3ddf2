/*
 * Wraps one Lorlevik banner view for the custom-event banner API. The constructor parses the group
 * and unit ids and builds a view sized from the requested AdSize. load and unload drive that view,
 * and the view's callbacks are forwarded to the CustomEventBannerListener. Once the adView field
 * is cleared, by unload or by the view reporting itself unloaded, load does nothing.
 */
package jp.lorlevik.mediation.gma.internal;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Lorlevik SDKの単品で表示するbannerの状態のハンドリングを行う.
 */
public class LorlevikBannerAdapter implements LorlevikAdView.Listener {

    @Nullable
    public LorlevikAdView adView;
    public final CustomEventBannerListener listener;

    @SuppressWarnings("WeakerAccess")
    public LorlevikBannerAdapter(@NonNull Context context,
                              @NonNull CustomEventBannerListener customEventBannerListener,
                              @NonNull String parameter,
                              @NonNull AdSize adSize,
                              @NonNull MediationAdRequest adRequest,
                              @Nullable Bundle mediationExtras) {
        MediationUtils.setMediationOption();

        listener = customEventBannerListener;

        // parseIds throws IllegalArgumentException when the group or unit id is missing, so
        // construction fails before any view exists.
        String[] splitted = MediationUtils.parseIds(parameter);
        String groupId = splitted[0];
        String unitId = splitted[1];

        adView = new LorlevikAdView(context, groupId, unitId,
                adSize.getWidth(), adSize.getHeight(),
                null, this);
    }

    public void load() {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Clears the reference after unloading, so a second unload or a later load does nothing.
     */
    public void unload() {
        if (adView != null) {
            adView.unloadAd();
            adView = null;
        }
    }

    @SuppressWarnings("EmptyMethod")
    public void onResume() {

    }

    @SuppressWarnings("EmptyMethod")
    public void onPause() {

    }

    /**
     * 広告読み込みに失敗したことを通知する
     *
     * @param errorCode エラーコード
     */
    @Override
    public void onFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
        listener.onAdFailedToLoad(MediationUtils.toAdapterErrorCode(errorCode));
    }

    /**
     * リンクをクリックされた通知を行う
     */
    @Override
    public void onLeftApplication() {
        // Leaving the app is reported as a click first and then as a left-application event.
        listener.onAdClicked();
        listener.onAdLeftApplication();
    }

    /**
     * 広告の読み込みが正常に成功したことを通知する
     */
    @Override
    public void onLoaded() {
        if (adView != null) {
            // The loaded view itself is handed to the listener as the banner to display.
            listener.onAdLoaded(adView);
        }
    }

    /**
     * 広告が破棄されたときに参照を解放する
     */
    @Override
    public void onUnloaded() {
        adView = null;
    }

}
