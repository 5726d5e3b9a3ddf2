/*
 * Loads the bundled MRAID JavaScript from a raw resource and fills in its parameters, reading the
 * resource anew on each call.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.lorlevik.fluctsdk.R;

public class MraidScript {
    public final Context context;

    public MraidScript(Context context) {
        this.context = context;
    }

    /**
     * Uses an empty JSON object as the parameters.
     */
    public String loadDefaultScript() {
        return loadScript("{}");
    }

    /**
     * Reads the whole resource byte by byte through a buffer and decodes it as UTF-8, and every
     * occurrence of the placeholder is replaced. Any failure while reading is rethrown as a
     * RuntimeException, and the stream is closed either way.
     */
    public String loadScript(@NonNull String params) {
        String mraid;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            @SuppressLint("ResourceType")
            InputStream stream = context.getResources().openRawResource(R.raw.mraid);
            BufferedInputStream bis = new BufferedInputStream(stream);
            try {
                int next = bis.read();
                while (next != -1) {
                    baos.write((byte) next);
                    next = bis.read();
                }
            } finally {
                bis.close();
            }
            mraid = baos.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Substitute the parameters into the script's placeholder.
        return mraid.replace("%@", params);
    }
}
