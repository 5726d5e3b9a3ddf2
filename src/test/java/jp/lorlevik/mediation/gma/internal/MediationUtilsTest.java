/*
 * Robolectric tests that pin how MediationUtils maps SDK values and host request data: each error
 * code to a host load error code, host content-rating strings to MaxAdContentRating, a
 * comma-separated id string to an array, and a rewarded configuration plus app targeting from the
 * extras to child-directed settings.
 */
package jp.lorlevik.mediation.gma.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.MaxAdContentRating;

@RunWith(RobolectricTestRunner.class)
public class MediationUtilsTest {
    @Test
    public void errorCodesMapToTheFourHostCodes() {
        // The results are indexed by ordinal, so the expected array below follows the enum's
        // declaration order. Its 20 entries also fix the enum's size, so the array must be edited
        // whenever a constant is added or reordered.
        int[] actual = new int[LorlevikErrorCode.values().length];
        for (LorlevikErrorCode code : LorlevikErrorCode.values()) {
            actual[code.ordinal()] = MediationUtils.toAdapterErrorCode(code);
        }
        int in = AdRequest.ERROR_CODE_INTERNAL_ERROR;
        int net = AdRequest.ERROR_CODE_NETWORK_ERROR;
        int bad = AdRequest.ERROR_CODE_INVALID_REQUEST;
        // In LorlevikErrorCode's order, UNKNOWN to VIDEO_PLAY_FAILED.
        assertArrayEquals(new int[]{in, net, net, net, net, in, AdRequest.ERROR_CODE_NO_FILL,
                bad, bad, bad, bad, bad, bad, bad, bad, bad, in, in, in, in}, actual);
    }

    @Test
    public void ratingsIdsAndTargetingFollowTheHostRequest() {
        assertEquals(MaxAdContentRating.LESS_THAN_THIRTEEN, MediationUtils.toMaxAdContentRating("PG"));
        assertEquals(MaxAdContentRating.LESS_THAN_FIFTEEN, MediationUtils.toMaxAdContentRating("T"));
        assertEquals(MaxAdContentRating.FOR_EVERYONE, MediationUtils.toMaxAdContentRating("MA"));
        // An unrecognised rating string gives null rather than a default rating.
        assertNull(MediationUtils.toMaxAdContentRating("X"));
        assertEquals(Arrays.asList("g", "u", "t"), Arrays.asList(MediationUtils.parseIds("g,u,t")));
        // An empty id before or after the comma, or a single id with no comma, must throw
        // IllegalArgumentException; fail(bad) names the input that was accepted.
        for (String bad : Arrays.asList(",u", "g,", "g")) {
            try {
                MediationUtils.parseIds(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }

        LorlevikAdRequestTargeting fromApp = new LorlevikAdRequestTargeting();
        fromApp.setMaxAdContentRating(MaxAdContentRating.LESS_THAN_FIFTEEN);
        Bundle extras = new Bundle();
        extras.putParcelable(MediationUtils.KEY_TARGETING, fromApp);
        // The host configuration carries child-directed tag 1, under-age tag 0 and no content
        // rating. The expected result is therefore true, false, and the app's LESS_THAN_FIFTEEN
        // read from the extras under KEY_TARGETING.
        ChildDirectedConfigs configs = MediationUtils.buildTargeting(
                new MediationRewardedAdConfiguration(null, new Bundle(), extras, false, 1, 0, null)).getChildDirectedConfigs();
        assertEquals(true, configs.isChildDirectedTreatmentRequired);
        assertEquals(false, configs.isUnderAgeOfConsent);
        assertEquals(MaxAdContentRating.LESS_THAN_FIFTEEN, configs.maxAdContentRating);
    }
}
