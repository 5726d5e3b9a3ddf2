package jp.lorlevik.fluctsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.internal.dlv.DlvParamsFactory;
import jp.lorlevik.fluctsdk.internal.webview.AdConfig;
import jp.lorlevik.fluctsdk.internal.webview.AdWebViewHandler;
import jp.lorlevik.fluctsdk.internal.webview.TaggedLogger;
import jp.lorlevik.fluctsdk.internal.webview.template.GroupTemplate;
import jp.lorlevik.fluctsdk.internal.webview.template.HtmlTemplate;

/**
 * A banner of one group and unit. loadAd() loads the ad page into a WebView inside this view and
 * reports the page's outcome to the listener; unloadAd() releases it.
 */
public class LorlevikAdView extends FrameLayout {
    /**
     * Tag for this view's own log lines; the logger below also carries the group and unit ids.
     */
    private static final String TAG = "LorlevikAdView";

    @NonNull
    public final String groupId;
    @NonNull
    public final String unitId;
    /**
     * Width and height in dp.
     */
    public final int adWidth;
    public final int adHeight;
    @NonNull
    public final HtmlTemplate template;
    @Nullable
    public final Listener listener;
    @NonNull
    public final TaggedLogger logger;
    /**
     * Null before loadAd() and after unloadAd().
     */
    @Nullable
    public AdWebViewHandler handler;

    /**
     * A null template loads the group's ad page (GroupTemplate).
     */
    public LorlevikAdView(@NonNull Context context,
                          @NonNull String groupId,
                          @NonNull String unitId,
                          int width,
                          int height,
                          @Nullable HtmlTemplate template,
                          @Nullable Listener listener) {
        super(context);
        this.groupId = groupId;
        this.unitId = unitId;
        this.adWidth = width;
        this.adHeight = height;
        this.template = template != null ? template : new GroupTemplate();
        this.listener = listener;
        this.logger = new TaggedLogger(groupId, unitId);
    }

    /**
     * Starts loading the ad page; the result reaches the listener later, on the main thread.
     */
    public void loadAd() {
        MediationOption option = Lorlevik.getMediationOption();
        // MediationOption.toString gives the platform label, a colon, then the version. Without a
        // mediation option the partner is null.
        String partner = option != null ? option.toString() : null;
        AdConfig config = new DlvParamsFactory(this, logger).createParams(partner, false);
        handler = new AdWebViewHandler(this, config, groupId, unitId, adWidth, adHeight,
                handlerListener, logger, template);
        handler.start();
    }

    /**
     * Destroys the ad page; the listener hears onUnloaded.
     */
    public void unloadAd() {
        // Clearing the field before destroy() means a second unloadAd() finds nothing to destroy.
        // Any callback that runs during destroy also sees no handler.
        if (handler != null) {
            AdWebViewHandler current = handler;
            handler = null;
            current.destroy();
        }
    }

    /**
     * Opens the URL outside the app; false when no app can open it.
     */
    public final boolean openUrl(@NonNull Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because getContext() need not be an Activity, and starting an activity from
        // another context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The URL is only logged. Callers learn of the failure from the false result.
            logger.warn(TAG, "No app found to open " + uri);
            return false;
        }
    }

    public final AdWebViewHandler.Listener handlerListener = new AdWebViewHandler.Listener() {
        @Override
        public void onVideo(@NonNull String videoUrl) {
            // A video URL is opened like any link, but the listener does not hear
            // onLeftApplication for it, whether or not an app opened it.
            openUrl(Uri.parse(videoUrl));
        }

        @Override
        public void onLoaded() {
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onFailedToLoad(@NonNull LorlevikErrorCode error) {
            if (listener != null) {
                listener.onFailedToLoad(error);
            }
        }

        @Override
        public void onDestroyed() {
            // Cleared here as well, so after the handler ends on its own, unloadAd() does nothing
            // and loadAd() starts fresh.
            handler = null;
            if (listener != null) {
                listener.onUnloaded();
            }
        }

        @Override
        public void onUrl(@NonNull Uri uri) {
            // onLeftApplication is reported only when an app actually took the URL.
            if (openUrl(uri) && listener != null) {
                listener.onLeftApplication();
            }
        }

        @Override
        public void onResult(boolean didCrash) {
            // The renderer is gone either way; the handler destroys itself right after this.
            if (listener != null) {
                // A renderer crash reports WEBVIEW_CRASHED. Any other loss of the WebView reports
                // UNEXPECTED_WEBVIEW_RELEASE.
                listener.onFailedToLoad(didCrash
                        ? LorlevikErrorCode.WEBVIEW_CRASHED
                        : LorlevikErrorCode.UNEXPECTED_WEBVIEW_RELEASE);
            }
        }
    };

    /**
     * Told what happens to the ad, on the main thread.
     */
    public interface Listener {
        void onLoaded();

        void onFailedToLoad(LorlevikErrorCode errorCode);

        void onLeftApplication();

        void onUnloaded();
    }
}
