/*
 * Drives one full-screen VAST playback. onCreate takes the ids from the intent built by
 * createIntent, looks up the unit's event bus subscriber and takes the cached asset, removing it
 * from the holder. It then builds a player view with a hidden close button and starts VastPlayer
 * loading. VastPlayer callbacks fire the matching VAST tracking URLs and notify the subscriber;
 * onResume and onPause play or pause once the player is ready, and onDestroy releases it. A
 * missing asset ends the activity at once with onFailedToPlay.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.internal.http.RequestTask;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Plays the asset prepared for one unit, fires its VAST tracking URLs and reports to the unit's
 * event bus subscriber. The close button appears once the video ended or failed; closing (or
 * going back) finishes with RESULT_OK.
 */
public class LorlevikFullscreenVideoActivity extends Activity {
    private static final String TAG = "LorlevikFullscreenVideoActivity";
    private static final String EXTRA_GROUP_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity.EXTRA_GROUP_ID";
    private static final String EXTRA_UNIT_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoActivity.EXTRA_UNIT_ID";
    /**
     * The VAST macro in error URLs, which fire replaces with the numeric error code.
     */
    private static final String ERROR_CODE_MACRO = "[ERRORCODE]";

    @Nullable
    private LorlevikRewardedVideoLorlevikEventBus.Subscriber subscriber;
    private VastAd vastAd;
    private VastPlayer player;
    private TextView closeButton;
    /**
     * Until this is set, onResume and onPause leave the player alone; the ready callback starts it
     * instead.
     */
    private boolean isReady;
    /**
     * True between onResume and onPause; vastPlayerBecameReady reads it to decide whether to start
     * playback at once.
     */
    private boolean resumed;

    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull String groupId, @NonNull String unitId) {
        return new Intent(context, LorlevikFullscreenVideoActivity.class)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_UNIT_ID, unitId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        String unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
        FullscreenVideoAssetHolder.Container asset = null;
        if (groupId != null && unitId != null) {
            subscriber = LorlevikRewardedVideoLorlevikEventBus.getInstance().getSubscriber(groupId, unitId);
            // getAndDelete removes the asset, so a second launch for the same unit finds nothing
            // and takes the failure path below.
            asset = FullscreenVideoAssetHolder.getInstance().getAndDelete(groupId, unitId);
        }
        if (asset == null) {
            // Nothing to play, e.g. after the process was recreated: leave without a close.
            if (subscriber != null) {
                // subscriber is only looked up when both ids are present, so an intent without
                // them finishes without notifying anyone.
                subscriber.onFailedToPlay("No video asset for the unit");
            }
            // finish() without setResult leaves the result at RESULT_CANCELED, unlike close().
            finish();
            return;
        }
        vastAd = asset.getVastAd();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        PlayerView playerView = new PlayerView(this);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClickThrough();
            }
        });
        root.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = new TextView(this);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(18);
        closeButton.setPadding(32, 32, 32, 32);
        // Hidden until vastPlayerEnded or failToPlay, so mid-video the only way out is the back
        // button.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setContentView(root);

        player = new VastPlayer(playerView, Uri.parse(asset.getCachedVideoUri()),
                new Handler(Looper.getMainLooper()), playerListener, vastAd);
        player.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Skips a player that is not ready, has ended or has been released; resuming after the
        // video ended leaves it stopped.
        if (isReady && !player.isEnded() && !player.isReleased()) {
            player.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (isReady && !player.isEnded() && !player.isReleased()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // player stays null when onCreate returned early for a missing asset.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button, so it also yields RESULT_OK, even mid-video.
        close();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    private void openClickThrough() {
        // With no click-through URL a tap does nothing: no click tracking and no onClicked.
        if (vastAd.clickThrough == null) {
            return;
        }
        fire(vastAd.clickTrackings);
        if (subscriber != null) {
            subscriber.onClicked();
        }
        // Click tracking and onClicked have already run, so if no app can open the URL the click
        // still counts and only a warning is logged.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vastAd.clickThrough))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LorlevikInternalLog.w(TAG, "No browser for %s", vastAd.clickThrough);
        }
    }

    private void failToPlay(List<String> errorUrls, ErrorContainer.Code code, String description) {
        fire(errorUrls, code);
        if (subscriber != null) {
            subscriber.onFailedToPlay(description);
        }
        // Shows the close button so the user can leave after a failure; the activity stays open.
        closeButton.setVisibility(View.VISIBLE);
    }

    private void fire(List<String> urls) {
        fire(urls, null);
    }

    /**
     * Fire and forget; the error code, when given, replaces the VAST [ERRORCODE] macro.
     */
    private static void fire(List<String> urls, @Nullable ErrorContainer.Code errorCode) {
        // For example, with vastCode 400, a URL ending in err=[ERRORCODE] becomes err=400 before
        // RequestTask gets it; URLs without the macro pass unchanged.
        for (String url : urls) {
            if (errorCode != null) {
                url = url.replace(ERROR_CODE_MACRO, String.valueOf(errorCode.vastCode));
            }
            new RequestTask(url).execute();
        }
    }

    private final VastPlayer.Listener playerListener = new VastPlayer.Listener() {
        @Override
        public void vastPlayerBecameReady() {
            isReady = true;
            // A player that becomes ready in the background starts on resume.
            if (resumed) {
                player.play();
            }
        }

        @Override
        public void vastPlayerFailedReady(Exception e) {
            // e.getMessage() may be null; String.valueOf turns that into the text "null" instead
            // of throwing.
            failToPlay(vastAd.errors, ErrorContainer.Code.VAST_ERROR_MEDIA_FILE_DISPLAY_ERROR, String.valueOf(e.getMessage()));
        }

        @Override
        public void vastPlayerStarted() {
            // Impressions and the start event fire on vastPlayerStarted, not when the activity
            // opens.
            fire(vastAd.impressions);
            fire(vastAd.getTrackingEventUris("start"));
            if (subscriber != null) {
                subscriber.onStarted();
            }
        }

        @Override
        public void vastPlayerReachedFirstQuartile() {
            fire(vastAd.getTrackingEventUris("firstQuartile"));
        }

        @Override
        public void vastPlayerReachedMidpoint() {
            fire(vastAd.getTrackingEventUris("midpoint"));
        }

        @Override
        public void vastPlayerReachedThirdQuartile() {
            fire(vastAd.getTrackingEventUris("thirdQuartile"));
        }

        @Override
        public void vastPlayerReachedComplete() {
            fire(vastAd.getTrackingEventUris("complete"));
            if (subscriber != null) {
                // This activity signals the reward only here, on the complete event, so a video
                // left early through back gives no onShouldReward.
                subscriber.onShouldReward();
            }
        }

        @Override
        public void vastPlayerEnded() {
            // Only the button appears; the activity waits for the user to close it.
            closeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void vastPlayerReachedProgressOffset(List<String> urls) {
            // VastPlayer passes the URLs due at this offset, and they are fired as given.
            fire(urls);
        }

        @Override
        public void vastPlayerErrorOccurred(ErrorContainer errorContainer, List<String> vastErrorUris) {
            failToPlay(vastErrorUris, errorContainer.code, String.valueOf(errorContainer.description));
        }
    };
}
