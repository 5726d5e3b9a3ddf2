/*
 * Checks that VastAd.parse reads the first InLine Linear creative of a VAST document into lists of
 * errors, impressions, tracking events, clicks and media files. It also checks that parse throws
 * XmlPullParserException for documents that lack such a creative or are not XML. Progress trackers
 * with offsets become milliseconds, with a percentage taken of the linear's duration.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    @Test
    public void parsesTheFirstInLineLinear() throws Exception {
        // The error URI sits in CDATA with spaces around it, and a second Creative carries its own
        // Linear and media file; together they show what the parser keeps and what it drops.
        VastAd ad = VastAd.parse("<VAST version=\"2.0\"><Ad><InLine><Error><![CDATA[ http://e/[ERRORCODE] ]]></Error>"
                + "<Impression>http://i</Impression><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">http://s</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:01:01.500\">http://p1</Tracking>"
                + "<Tracking event=\"progress\" offset=\"25%\">http://p2</Tracking>"
                + "<Tracking event=\"progress\" offset=\"soon\">http://bad</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://c</ClickThrough><ClickTracking>http://ct</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">http://m.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><Linear><MediaFiles><MediaFile>http://other</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>");

        // Whitespace around the CDATA text is trimmed, and the bracketed macro stays as written.
        assertEquals(Arrays.asList("http://e/[ERRORCODE]"), ad.errors);
        assertEquals(Arrays.asList("http://i"), ad.impressions);
        assertEquals(Arrays.asList("http://s"), ad.getTrackingEventUris("start"));
        assertEquals("http://c", ad.clickThrough);
        assertEquals(Arrays.asList("http://ct"), ad.clickTrackings);
        // Only the first Linear's media file is kept, so the second creative's file does not
        // appear.
        assertEquals(1, ad.mediaFiles.size());
        assertEquals("http://m.mp4", ad.mediaFiles.get(0).uri);
        assertEquals("video/mp4", ad.mediaFiles.get(0).type);
        List<VastHasOffsetTracking> progress = ad.getOffsetTrackingEventUris("progress");
        // The progress tracker whose offset cannot be parsed is left out, which leaves two.
        assertEquals(2, progress.size());
        // 00:01:01.500 is 60000 + 1000 + 500 = 61500 ms.
        assertEquals(61500.0, progress.get(0).offset, 0);
        assertEquals("http://p1", progress.get(0).uri);
        // 25% of the 10-second duration is 2500 ms.
        assertEquals(2500.0, progress.get(1).offset, 0);
        // An event with no trackers gives an empty list, not null.
        assertEquals(Collections.emptyList(), ad.getTrackingEventUris("complete"));
    }

    @Test
    public void documentsWithoutInLineLinearAreRejected() throws Exception {
        // A Wrapper ad, a VAST holding only an Error, and text that is not XML all count as having
        // no InLine Linear.
        for (String xml : Arrays.asList("<VAST><Ad><Wrapper><VASTAdTagURI>http://w</VASTAdTagURI></Wrapper></Ad></VAST>",
                "<VAST><Error>http://e</Error></VAST>", "not xml")) {
            try {
                VastAd.parse(xml);
                // Reached only when parse returns normally; fail then names the input that was
                // accepted.
                fail(xml);
            } catch (XmlPullParserException expected) {
            }
        }
    }
}
