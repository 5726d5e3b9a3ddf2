package jp.lorlevik.fluctsdk.internal.http;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * Status and body of one HTTP answer.
 */
public class Response {
    public final int statusCode;
    @NonNull
    public final byte[] bytes;

    /**
     * The array is kept as given, not copied, so changes to it show through.
     */
    public Response(int statusCode, @NonNull byte[] bytes) {
        this.statusCode = statusCode;
        this.bytes = bytes;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body as UTF-8 text.
     */
    @NonNull
    public String getBody() {
        // The body is decoded as UTF-8 whatever the declared charset; malformed bytes become
        // replacement characters.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
