/*
 * Checks, without any network, how a bid answer's JSON is reduced to the creative won by one ad
 * unit, and how a whole bid response becomes either a success carrying that creative or a named
 * error code. The first test calls Creative.parse directly. The second feeds raw response bodies
 * to BidRequest.handleResponse through a listener that records one outcome string.
 */
package jp.lorlevik.fluctsdk.internal.webview.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.internal.http.Response;

/**
 * How a bid answer becomes the won creative or an error code.
 */
@RunWith(RobolectricTestRunner.class)
public class BidRulesTest {

    @Test
    public void theHighestPricedAdOfTheUnitWinsAlone() throws JSONException {
        // Of the three u1 entries, the one with a null price is dropped and 120 beats 100. The u2
        // ad at 500 is ignored because it belongs to another unit.
        Creative creative = Creative.parse(new JSONObject("{\"adStatus\":200,\"ads\":["
                + "{\"unit_id\":\"u1\",\"price\":100},{\"unit_id\":\"u2\",\"price\":500},"
                + "{\"unit_id\":\"u1\",\"price\":120},{\"unit_id\":\"u1\",\"price\":null}]}"), "u1");
        assertEquals(120, creative.getPrice());
        // The won creative's JSON keeps adStatus, but its ads array holds only the winning entry.
        assertEquals("{\"adStatus\":200,\"ads\":[{\"unit_id\":\"u1\",\"price\":120}]}", creative.getJson());
        // No u1 entry here has a price, so parse gives null rather than falling back to the other
        // unit's ad.
        assertNull(Creative.parse(new JSONObject("{\"ads\":[{\"unit_id\":\"u2\",\"price\":500},{\"unit_id\":\"u1\"}]}"), "u1"));
    }

    @Test
    public void theAdStatusDecidesTheOutcome() throws JSONException {
        assertEquals("NO_ADS", outcome("{\"adStatus\":204}"));
        assertEquals("SERVER_ERROR", outcome("{\"adStatus\":500}"));
        // Status 200 with no ad for u1 is reported as NO_ADS, the same as a 204.
        assertEquals("NO_ADS", outcome("{\"adStatus\":200,\"ads\":[{\"unit_id\":\"u2\",\"price\":1}]}"));
        assertEquals("won at 1", outcome("{\"adStatus\":200,\"ads\":[{\"unit_id\":\"u1\",\"price\":1}]}"));
    }

    private static String outcome(String body) throws JSONException {
        // A one-element array lets the anonymous listener write the result that the method
        // returns; it stays null if neither callback runs.
        final String[] outcome = new String[1];
        new BidRequest("g1", "u1", 0, 0, null, new BidRequest.Listener() {
            @Override
            public void onSucceeded(Creative creative) {
                outcome[0] = "won at " + creative.getPrice();
            }

            @Override
            public void onFailed(LorlevikErrorCode errorCode) {
                outcome[0] = errorCode.name();
            }
        }).handleResponse(new Response(200, body.getBytes(StandardCharsets.UTF_8)));
        return outcome[0];
    }
}
