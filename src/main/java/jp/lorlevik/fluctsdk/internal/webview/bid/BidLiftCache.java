/*
 * Keeps at most one Creative per group and media pair in a map shared by the whole process, and
 * hands it out once its price reaches a requested price point. A later set for the same pair
 * overwrites the earlier entry. getAndRemove deletes the entry only on a match, so a failed lookup
 * leaves it cached for the next call.
 */
package jp.lorlevik.fluctsdk.internal.webview.bid;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.internal.util.NumberParser;

public class BidLiftCache {
    public static final String TAG = "BidLiftCache";

    public static BidLiftCache instance = null;

    public final Map<String, Creative> cache = new HashMap<>();

    /**
     * Creates the instance on first call; every later call returns that same object and its map.
     */
    public static BidLiftCache getInstance() {
        if (instance == null) {
            instance = new BidLiftCache();
        }
        return instance;
    }

    public void set(String groupId, String mediaId, Creative creative) {
        cache.put(createKey(groupId, mediaId), creative);
        LorlevikInternalLog.d(TAG, "BidLiftCache set g: %s, s: %s", groupId, mediaId);
    }

    public Creative getAndRemove(String groupId, String mediaId, String pricePoint) {
        // Get
        Creative creative = cache.get(createKey(groupId, mediaId));
        if (creative == null) {
            // cache not hit
            LorlevikInternalLog.d(TAG, "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s", groupId, mediaId, pricePoint);
            return null;
        }

        // Compare
        Double pricePointNumber = NumberParser.parseDouble(pricePoint);
        // A null from parseDouble counts as no match. Equal prices do match: a creative priced 100
        // is returned for "100", but stays cached for "100.5".
        if (pricePointNumber == null || creative.getPrice() < pricePointNumber) {
            // no lineitems OR less price
            LorlevikInternalLog.d(TAG, "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s", groupId, mediaId, pricePoint);
            return null;
        }
        LorlevikInternalLog.d(TAG, "match creative. price: %s, pricePoint: %s", creative.getPrice(), pricePointNumber);

        // Remove
        cache.remove(createKey(groupId, mediaId));

        return creative;
    }

    public final String createKey(String groupId, String mediaId) {
        return groupId + "_" + mediaId;
    }
}
