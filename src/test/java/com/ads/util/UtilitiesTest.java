/*
 * Robolectric tests of the AppUtils string, file and network helpers, the file-backed FileQueue,
 * and the SharedPrefs wrapper, all run on the real application context. The FileQueue tests read
 * the queue's .q file in the cache directory directly. They also clear the queue's static instance
 * cache by reflection to act out a restart.
 */
package com.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appUtilsEncodeConvertAndManageDirectories() throws Exception {
        // Form encoding turns a space into + and & into %26, and decoding reverses both.
        assertEquals("a+b%26c", AppUtils.urlEncode("a b&c"));
        assertEquals("a b&c", AppUtils.urlDecode("a+b%26c"));
        assertEquals("hello", AppUtils.base64Decode("aGVsbG8="));
        // Both null and the empty string are dropped, leaving only "a".
        assertEquals(Collections.singletonList("a"), AppUtils.filterNonEmpty(null, "", "a"));
        assertEquals("{\"k\":\"v\"}", AppUtils.mapToJson(new HashMap<>(Collections.singletonMap("k", "v"))));
        // At a density of 2, 16 dp would be 32 px; the delta of 0 demands the exact product.
        assertEquals(16 * context.getResources().getDisplayMetrics().density, AppUtils.dpToPx(context, 16), 0f);
        assertTrue(AppUtils.isNetworkConnected(context));

        File dir = new File(context.getCacheDir(), "d/e");
        assertTrue(AppUtils.createDirectory(dir.getPath()));
        assertTrue(new File(dir, "f").createNewFile());
        // Deleting d removes it even though it still holds the e directory and its file.
        AppUtils.deleteDirectory(dir.getParent());
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void blankIsEmptyOrWhitespaceAndBadInputIsKeptOrDropped() {
        // Whitespace is not empty but is blank; only null and "" count as empty.
        assertTrue(AppUtils.isEmpty(null) && AppUtils.isEmpty("") && !AppUtils.isEmpty("  "));
        assertTrue(AppUtils.isBlank("  ") && AppUtils.isNotEmpty("  ") && !AppUtils.isNotBlank(" "));
        assertEquals("", AppUtils.urlEncode(""));
        // A single character is not decodable Base64, so the result is null rather than an
        // exception.
        assertNull(AppUtils.base64Decode("a"));
        // An empty map gives null, not "{}".
        assertNull(AppUtils.mapToJson(new HashMap<>()));
    }

    @Test
    public void urlExtensionIsTheLastDotOfTheLastSegment() throws Exception {
        // Only the part after the last dot of the last path segment counts, dot included, so
        // a.tar.gz gives .gz.
        assertEquals(".gz", AppUtils.getUrlExtension(new URL("https://cdn.example/img/a.tar.gz")));
        // A trailing slash leaves an empty last segment, so the dot in the directory name img.d is
        // ignored.
        assertEquals("", AppUtils.getUrlExtension(new URL("https://cdn.example/img.d/")));
        assertEquals("", AppUtils.getUrlExtension(new URL("https://cdn.example/img/a")));
    }

    @Test
    public void fileQueueMirrorsItsEntriesAndANewProcessGetsThemBack() throws Exception {
        FileQueue queue = FileQueue.getInstance("events", context);
        queue.add(new JSONObject("{\"a\":1}"));
        queue.offer(new JSONObject("{\"b\":2}"));
        // add and offer both append. poll returns the oldest entry, and the file is rewritten to
        // hold only what remains, one JSON object per line.
        assertEquals("{\"a\":1}", queue.poll().toString());
        File file = new File(context.getCacheDir(), "events.q");
        assertEquals("{\"b\":2}\n", Files.readString(file.toPath()));
        // more than the reader's 8,192-character buffer
        for (int i = 0; i < 300; i++) {
            // Each line is at least 55 characters, so 300 of them come to well over 16,000, past
            // the buffer.
            queue.add(new JSONObject().put("n", i).put("event", "video-playback-reached-first-quartile"));
        }

        // a new process has no cached instance: the queue is read back from its file
        Field instances = FileQueue.class.getDeclaredField("instances");
        instances.setAccessible(true);
        // With the static cache gone, getInstance must build a new queue from events.q.
        instances.set(null, null);
        FileQueue restored = FileQueue.getInstance("events", context);
        assertNotSame(queue, restored);
        // The one entry left after poll, plus the 300 added.
        assertEquals(301, restored.size());
        assertEquals(queue.toString(), restored.toString());
        // The queue's toString is exactly the file text, so memory and file agree after the
        // restore.
        assertEquals(queue.toString(), Files.readString(file.toPath()));
        assertEquals("{\"b\":2}", restored.peek().toString());
    }

    @Test
    public void restoreKeepsTheEntriesBeforeAMalformedLine() throws Exception {
        File file = new File(context.getCacheDir(), "broken.q");
        Files.writeString(file.toPath(), "{\"a\":1}\nnot json\n{\"c\":3}\n");
        FileQueue queue = FileQueue.getInstance("broken", context);
        // Restoring stops at the first line that is not JSON. That line and every line after it
        // are dropped, even the valid {"c":3}, and the file is rewritten to match.
        assertEquals(1, queue.size());
        assertEquals("{\"a\":1}\n", Files.readString(file.toPath()));
        queue.clear();
        // Clearing the queue deletes its file rather than leaving it empty.
        assertFalse(file.exists());
    }

    @Test
    public void sharedPrefsWriteThroughPrivatePreferencesUnlessContextOrIdIsMissing() {
        SharedPrefs.putString(context, "prefs", "s", "v");
        SharedPrefs.putLong(context, "prefs", "l", 8L);
        SharedPrefs.putInt(context, "prefs", "i", 7);
        SharedPrefs.putBoolean(context, "prefs", "b", true);
        // The helpers write to the named preferences file in private mode, so reading that file
        // directly sees the same values.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals("v", prefs.getString("s", null));
        assertEquals(8L, prefs.getLong("l", 0));
        assertEquals(7, SharedPrefs.getInt(context, "prefs", "i", 0));
        assertTrue(SharedPrefs.getBoolean(context, "prefs", "b"));

        // no context or no id: writes do nothing, reads give the default
        SharedPrefs.putInt(null, "prefs", "i", 9);
        SharedPrefs.putInt(context, "", "i", 9);
        assertEquals(7, prefs.getInt("i", 0));
        assertFalse(context.getSharedPreferences("", Context.MODE_PRIVATE).contains("i"));
        assertEquals(5, SharedPrefs.getInt(null, "prefs", "i", 5));
        assertTrue(SharedPrefs.getBoolean(context, "", "b", true));
    }
}
