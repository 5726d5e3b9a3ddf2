/*
 * Shared lifecycle logic for the two fullscreen video fragment variants. On resume it launches the
 * fullscreen video activity at most once per fragment, even across recreation. It relays opening
 * and a successful close to the subscriber registered on the event bus for the same group and
 * unit. The owning fragment passes its saved state to the constructor, calls
 * onResumeTryStartingActivity from onResume and onSaveInstanceState when saving, and forwards
 * onActivityResult.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

class FullscreenVideoFragmentDelegate {

    private static final String TAG = FullscreenVideoFragmentDelegate.class.getSimpleName();

    private static final String STATE_ACTIVITY_STARTED = "FullscreenVideoFragmentDelegate.STATE_ACTIVITY_STARTED";

    /**
     * Tags the launch made here, so onActivityResult can recognise which result belongs to it.
     */
    private static final int REQUEST_CODE = 23724;

    private final FragmentWrapper<?> self;

    private final String groupId;
    private final String unitId;

    /**
     * Saved and restored under STATE_ACTIVITY_STARTED, so a recreated fragment does not launch a
     * second activity.
     */
    private boolean isFullscreenVideoActivityStarted;
    private final LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber;

    FullscreenVideoFragmentDelegate(
            FragmentWrapper<?> self,
            Bundle savedInstanceState,
            String groupId,
            String unitId) {
        // Looks up the subscriber once, at construction. It stays null if nothing was subscribed
        // for this pair, which makes onResumeTryStartingActivity return false.
        this(
                self,
                savedInstanceState,
                groupId,
                unitId,
                LorlevikRewardedVideoLorlevikEventBus.getInstance().getSubscriber(groupId, unitId)
        );
    }

    /* pkg */ FullscreenVideoFragmentDelegate(
            FragmentWrapper<?> self,
            Bundle savedInstanceState,
            String groupId,
            String unitId,
            LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber) {
        this.self = self;

        this.groupId = groupId;
        this.unitId = unitId;
        isFullscreenVideoActivityStarted = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_ACTIVITY_STARTED);

        this.eventBusSubscriber = eventBusSubscriber;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for this launch notifies the subscriber. Other result codes are
        // ignored, and a fragment with no activity skips the call.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (eventBusSubscriber != null && self.getActivity() != null) {
                eventBusSubscriber.onClosed(self.getActivity());
            }
        }
    }

    /**
     * Returns true only when it issues the launch. False tells the owning fragment to remove
     * itself.
     */
    public boolean onResumeTryStartingActivity() {
        if (eventBusSubscriber == null) {
            LorlevikInternalLog.d(TAG, "onResume: No subscriber found");
            return false;
        }

        if (isFullscreenVideoActivityStarted) {
            LorlevikInternalLog.d(TAG, "onResume: Already started");
            return false;
        }

        // Set before launching, so any later resume of this fragment takes the already-started
        // branch.
        isFullscreenVideoActivityStarted = true;

        Context context = self.getContext();
        if (context == null) {
            throw new IllegalStateException("Context already released.");
        }
        self.startActivityForResult(
                LorlevikFullscreenVideoActivity.createIntent(context, groupId, unitId),
                REQUEST_CODE);

        // onOpened fires only after the launch request has been handed to the framework.
        eventBusSubscriber.onOpened();
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_ACTIVITY_STARTED, isFullscreenVideoActivityStarted);
    }
}
