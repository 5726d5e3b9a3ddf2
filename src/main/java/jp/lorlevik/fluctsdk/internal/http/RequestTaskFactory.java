/*
 * Builds RequestTask URLs from the server URL returned by Lorlevik.getServerUrl(), which is read
 * again on each call, with query values encoded by Uri.Builder. create asks for a bid for one unit
 * and size, and createVideo asks for a unit's video networks, adding test mode and the
 * child-directed settings from the targeting.
 */
package jp.lorlevik.fluctsdk.internal.http;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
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
        // The server URL is read now, so a later setServerUrl affects only later requests. The
        // method takes height before width but appends w before h, for example w=320&h=50.
        return new RequestTask(Uri.parse(Lorlevik.getServerUrl() + "/bid").buildUpon()
                .appendQueryParameter("g", mediaId.groupId)
                .appendQueryParameter("u", mediaId.unitId)
                .appendQueryParameter("w", width)
                .appendQueryParameter("h", height)
                .build()
                .toString());
    }

    /**
     * The video networks of one unit:
     * {@code GET {server}/video?g=&u=&test=&child_directed=&under_age=[&max_rating=]}, flags as 0
     * or 1, the rating left out when none is set.
     */
    @NonNull
    public RequestTask createVideo(@NonNull MediaId mediaId, boolean testMode, @NonNull LorlevikAdRequestTargeting targeting) {
        // Both flags are booleans sent as "1" or "0", so each is present in every video request.
        ChildDirectedConfigs configs = targeting.getChildDirectedConfigs();
        Uri.Builder builder = Uri.parse(Lorlevik.getServerUrl() + "/video").buildUpon()
                .appendQueryParameter("g", mediaId.groupId)
                .appendQueryParameter("u", mediaId.unitId)
                .appendQueryParameter("test", testMode ? "1" : "0")
                .appendQueryParameter("child_directed", configs.isChildDirectedTreatmentRequired ? "1" : "0")
                .appendQueryParameter("under_age", configs.isUnderAgeOfConsent ? "1" : "0");
        // max_rating carries the enum constant's name; when none is set the parameter is left out
        // rather than sent empty.
        if (configs.maxAdContentRating != null) {
            builder.appendQueryParameter("max_rating", configs.maxAdContentRating.name());
        }
        return new RequestTask(builder.build().toString());
    }
}
