/*
 * Checks how DlvParamsFactory derives carrier codes and a storage label from the Robolectric
 * device, and what its params object contains.
 */
package jp.lorlevik.fluctsdk.internal.dlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import jp.lorlevik.fluctsdk.internal.webview.TaggedLogger;

@RunWith(RobolectricTestRunner.class)
public class DlvParamsFactoryTest {

    @Test
    public void operatorSplitsIntoMccAndMncAndStorageIsLabelledInGb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DlvParamsFactory factory = new DlvParamsFactory(new View(context), new TaggedLogger("g", "u"));
        // The operator is read on each call, so changing the shadow between asserts needs no new
        // factory.
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // The first three digits are the MCC and the rest the MNC, so "31026" gives 310 and 26.
        telephony.setNetworkOperator("31026");
        assertEquals("310", factory.getMcc());
        assertEquals("26", factory.getMnc());
        // Fewer than three digits yields neither code. Exactly three yields an MCC and no MNC.
        telephony.setNetworkOperator("31");
        assertNull(factory.getMcc());
        assertNull(factory.getMnc());
        telephony.setNetworkOperator("310");
        assertEquals("310", factory.getMcc());
        assertNull(factory.getMnc());

        // 4096-byte blocks: 3,236,000 of them are 12.344 GiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 3_236_000, 3_236_000);
        // The label keeps two decimals and a lower-case "gb" suffix.
        assertEquals("12.34gb", factory.getAvailableStorageLabel());

        // The page's dlvParams leave out what is unknown (no partner, no MNC here).
        JSONObject json = new JSONObject(factory.createParams(null, false).toString());
        // Parsing the params' string form checks the JSON as it is serialized, not the object in
        // memory.
        assertEquals("310", json.getString("mcc"));
        assertEquals("12.34gb", json.getString("availableStorage"));
        assertFalse(json.has("mnc") || json.has("partner"));
    }
}
