/*
 * Reads VAST XML in one pull-parser pass. From the first InLine it collects the error and
 * impression URLs, and from that InLine's first Linear it collects the media files, click URLs,
 * Duration and Tracking elements. Trackings are held raw until the pass ends, because their
 * percent offsets need the Duration, which may come later in the document. They are then split
 * into plain and offset maps keyed by event name. Callers read the lists directly and the maps
 * through the two getters, which return an empty list for an event with no entries.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lorlevik.fluctsdk.internal.util.NumberParser;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

/**
 * The first InLine ad of a VAST 2/3 document and its first Linear creative: what the full-screen
 * player needs to play the video and fire its tracking URLs.
 */
public class VastAd {
    /**
     * Hours of any length, then one- or two-digit minutes and seconds, with optional fractional
     * seconds, e.g. "00:00:15" or "0:1:02.5".
     */
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d+)?)");

    /**
     * Error URLs, which may hold the [ERRORCODE] macro.
     */
    @NonNull
    public final List<String> errors;
    @NonNull
    public final List<String> impressions;
    @NonNull
    public final List<VastMediaFile> mediaFiles;
    @Nullable
    public final String clickThrough;
    @NonNull
    public final List<String> clickTrackings;
    /**
     * Event name to the URLs of Tracking elements that had no offset attribute, in document order.
     */
    private final Map<String, List<String>> trackings;
    /**
     * Event name to offset trackings whose offsets are already converted to milliseconds.
     */
    private final Map<String, List<VastHasOffsetTracking>> offsetTrackings;

    private VastAd(List<String> errors,
                   List<String> impressions,
                   List<VastMediaFile> mediaFiles,
                   String clickThrough,
                   List<String> clickTrackings,
                   Map<String, List<String>> trackings,
                   Map<String, List<VastHasOffsetTracking>> offsetTrackings) {
        this.errors = Collections.unmodifiableList(errors);
        this.impressions = Collections.unmodifiableList(impressions);
        this.mediaFiles = Collections.unmodifiableList(mediaFiles);
        this.clickThrough = clickThrough;
        this.clickTrackings = Collections.unmodifiableList(clickTrackings);
        this.trackings = trackings;
        this.offsetTrackings = offsetTrackings;
    }

    /**
     * URLs of the Tracking elements of the event that carry no offset, e.g. "start" or "complete".
     */
    @NonNull
    public List<String> getTrackingEventUris(@NonNull String event) {
        List<String> uris = trackings.get(event);
        return uris == null ? Collections.<String>emptyList() : uris;
    }

    /**
     * Tracking elements of the event that carry an offset, e.g. "progress", in document order.
     */
    @NonNull
    public List<VastHasOffsetTracking> getOffsetTrackingEventUris(@NonNull String event) {
        List<VastHasOffsetTracking> uris = offsetTrackings.get(event);
        return uris == null ? Collections.<VastHasOffsetTracking>emptyList() : uris;
    }

    /**
     * Parses a VAST document. Offsets are given as "HH:MM:SS(.mmm)" or as "NN%" of the Linear's
     * Duration; a tracking whose offset cannot be read is dropped.
     *
     * @throws XmlPullParserException when the text is not XML or holds no InLine Linear creative
     */
    @NonNull
    public static VastAd parse(@NonNull String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        List<String> errors = new ArrayList<>();
        List<String> impressions = new ArrayList<>();
        List<VastMediaFile> mediaFiles = new ArrayList<>();
        List<String> clickTrackings = new ArrayList<>();
        List<String[]> rawTrackings = new ArrayList<>();
        String clickThrough = null;
        String duration = null;
        boolean inInLine = false;
        boolean inLinear = false;
        boolean linearSeen = false;

        // nextText leaves the parser on the element's END_TAG, so the loop's next() moves past
        // that end tag. Only the InLine and Linear end tags are acted on, and nextText is never
        // called on either of them.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG) {
                if ("InLine".equals(name)) {
                    // Stops at the end of the first InLine, so later ads in the document are never
                    // read.
                    break;
                }
                if ("Linear".equals(name)) {
                    inLinear = false;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("InLine".equals(name)) {
                inInLine = true;
            } else if (!inInLine) {
                continue;
            } else if ("Linear".equals(name)) {
                // Only the first Linear creative is used.
                inLinear = !linearSeen;
                // A second Linear sets inLinear false but leaves linearSeen true, so its children
                // fall to the !inLinear skip below.
                linearSeen = true;
            } else if ("Error".equals(name)) {
                addText(errors, parser);
            } else if ("Impression".equals(name)) {
                addText(impressions, parser);
            } else if (!inLinear) {
                continue;
            } else if ("Duration".equals(name)) {
                // If the Linear holds more than one Duration, the last one wins.
                duration = parser.nextText().trim();
            } else if ("Tracking".equals(name)) {
                String eventName = parser.getAttributeValue(null, "event");
                String offset = parser.getAttributeValue(null, "offset");
                String uri = parser.nextText().trim();
                // A Tracking without an event attribute or with blank text is dropped. A missing
                // offset is kept as null, and that null decides which map the tracking goes to
                // later.
                if (eventName != null && !uri.isEmpty()) {
                    rawTrackings.add(new String[]{eventName, offset, uri});
                }
            } else if ("ClickThrough".equals(name)) {
                clickThrough = parser.nextText().trim();
            } else if ("ClickTracking".equals(name)) {
                addText(clickTrackings, parser);
            } else if ("MediaFile".equals(name)) {
                String type = parser.getAttributeValue(null, "type");
                String delivery = parser.getAttributeValue(null, "delivery");
                String uri = parser.nextText().trim();
                // Blank MediaFile text is skipped, but a missing type or delivery attribute is
                // kept as null.
                if (!uri.isEmpty()) {
                    mediaFiles.add(new VastMediaFile(uri, type, delivery));
                }
            }
        }
        if (!linearSeen) {
            throw new XmlPullParserException("No InLine Linear creative");
        }

        // Null when there is no Duration or it does not match TIME. In that case every percent
        // offset is dropped, but clock offsets still work.
        Double durationMs = parseTimeMs(duration);
        Map<String, List<String>> trackings = new HashMap<>();
        Map<String, List<VastHasOffsetTracking>> offsetTrackings = new HashMap<>();
        for (String[] tracking : rawTrackings) {
            if (tracking[1] == null) {
                listOf(trackings, tracking[0]).add(tracking[2]);
                continue;
            }
            // E.g. a "progress" Tracking with offset "25%" and Duration "00:00:30" gets 30000 * 25
            // / 100 = 7500 ms.
            Double offset = parseOffsetMs(tracking[1], durationMs);
            if (offset != null) {
                listOf(offsetTrackings, tracking[0]).add(new VastHasOffsetTracking(offset, tracking[2]));
            }
        }
        // A blank ClickThrough becomes null, so callers need only a null check.
        return new VastAd(errors, impressions, mediaFiles,
                clickThrough == null || clickThrough.isEmpty() ? null : clickThrough,
                clickTrackings, trackings, offsetTrackings);
    }

    /**
     * Appends the element's trimmed text, skipping blank text, and advances the parser to the
     * element's end tag.
     */
    private static void addText(List<String> list, XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = parser.nextText().trim();
        if (!text.isEmpty()) {
            list.add(text);
        }
    }

    /**
     * Returns the map's list for the key, first storing a new empty list when there is none.
     */
    private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    @Nullable
    private static Double parseOffsetMs(@NonNull String offset, @Nullable Double durationMs) {
        String value = offset.trim();
        // A trailing percent sign makes the offset relative to the Duration; anything else must be
        // a clock time.
        if (value.endsWith("%")) {
            Double percent = NumberParser.parseDouble(value.substring(0, value.length() - 1));
            return percent == null || durationMs == null ? null : durationMs * percent / 100;
        }
        return parseTimeMs(value);
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; null when it is neither.
     */
    @Nullable
    private static Double parseTimeMs(@Nullable String time) {
        if (time == null) {
            return null;
        }
        Matcher matcher = TIME.matcher(time.trim());
        if (!matcher.matches()) {
            return null;
        }
        // E.g. "01:02:03.5" gives (1 * 3600 + 2 * 60 + 3.5) * 1000 = 3723500 ms.
        return (Long.parseLong(matcher.group(1)) * 3600
                + Long.parseLong(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3))) * 1000;
    }
}
