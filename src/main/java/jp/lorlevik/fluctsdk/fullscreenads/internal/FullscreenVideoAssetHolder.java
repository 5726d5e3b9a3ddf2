/*
 * Holds prepared fullscreen video ad data in a process-wide map keyed by group and unit id, so one
 * component can store it and another can collect it later. put bundles the VAST ad, the cached
 * video URI, targeting, advertising info, the chosen media file, the PKV value and the skip flag
 * into an immutable Container. getAndDelete hands that Container out once and drops it. Both
 * methods build the key through generateKey, so callers must pass exactly the same id pair to find
 * an entry.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

public class FullscreenVideoAssetHolder {

    /**
     * Immutable value object. Every field is final and set only by the constructor, and the
     * getters return the stored references unchanged.
     */
    static class Container {
        private final VastAd vastAd;
        private final String cachedVideoUri;
        private final LorlevikAdRequestTargeting targeting;
        private final AdvertisingInfo adInfo;
        private final VastMediaFile vastMediaFile;
        private final PKV pkv;
        private final boolean isSkippable;

        public Container(
                VastAd vastAd,
                String cachedVideoUri,
                LorlevikAdRequestTargeting targeting,
                AdvertisingInfo adInfo,
                VastMediaFile vastMediaFile,
                PKV pkv,
                boolean isSkippable) {

            this.vastAd = vastAd;
            this.cachedVideoUri = cachedVideoUri;
            this.targeting = targeting;
            this.adInfo = adInfo;
            this.vastMediaFile = vastMediaFile;
            this.pkv = pkv;
            this.isSkippable = isSkippable;
        }

        public VastAd getVastAd() {
            return vastAd;
        }

        public String getCachedVideoUri() {
            return cachedVideoUri;
        }

        public LorlevikAdRequestTargeting getTargeting() {
            return targeting;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }

        public VastMediaFile getVastMediaFile() {
            return vastMediaFile;
        }

        public PKV getPkv() {
            return pkv;
        }

        public boolean isSkippable() {
            return isSkippable;
        }
    }

    /**
     * Created lazily by getInstance on first use and kept for the rest of the process, so entries
     * survive across activities and fragments.
     */
    private static FullscreenVideoAssetHolder instance = null;
    /**
     * Holds at most one Container per generated key. Entries stay until getAndDelete removes them.
     */
    private final Map<String, Container> map = new HashMap<>();

    FullscreenVideoAssetHolder() {
    }

    public static FullscreenVideoAssetHolder getInstance() {
        if (null == FullscreenVideoAssetHolder.instance) {
            FullscreenVideoAssetHolder.instance = new FullscreenVideoAssetHolder();
        }
        return FullscreenVideoAssetHolder.instance;
    }

    public void put(@NonNull String groupId,
                    @NonNull String unitId,
                    @NonNull VastAd vastAd,
                    @NonNull String cachedVideoUri,
                    @NonNull LorlevikAdRequestTargeting targeting,
                    @NonNull AdvertisingInfo adInfo,
                    @NonNull VastMediaFile vastMediaFile,
                    @NonNull PKV pkv,
                    boolean isSkippable) {
        // A second put for the same group and unit replaces the earlier Container without notice.
        map.put(generateKey(groupId, unitId), new Container(
                vastAd,
                cachedVideoUri,
                targeting,
                adInfo,
                vastMediaFile,
                pkv,
                isSkippable)
        );
    }

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        // For example, groupId "g1" and unitId "u2" give the key "g1_u2".
        return groupId + "_" + unitId;
    }

    /**
     * Returns null when nothing is stored for the pair. A second call for the same pair also
     * returns null, because the first call removed the entry.
     */
    public Container getAndDelete(@NonNull String groupId, @NonNull String unitId) {
        String key = generateKey(groupId, unitId);
        Container asset = map.get(key);
        map.remove(key);
        return asset;
    }
}
