package jp.lorlevik.fluctsdk.internal.http;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.shared.MediaId;

/**
 * Builds the requests to the ad server set through {@link Lorlevik#setServerUrl(String)}.
 */
public class RequestTaskFactory {

    /**
     * The bid for one unit: {@code GET {server}/bid?g=&u=&w=&h=}.
     */
    @NonNull
    public RequestTask create(@NonNull Context context, @NonNull MediaId mediaId, @NonNull String height, @NonNull String width) {
        return new RequestTask(Uri.parse(Lorlevik.getServerUrl() + "/bid").buildUpon()
                .appendQueryParameter("g", mediaId.groupId)
                .appendQueryParameter("u", mediaId.unitId)
                .appendQueryParameter("w", width)
                .appendQueryParameter("h", height)
                .build()
                .toString());
    }
}
