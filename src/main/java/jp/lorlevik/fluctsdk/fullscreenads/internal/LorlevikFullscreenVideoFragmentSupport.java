/*
 * Support-library Fragment that hosts the shared fullscreen video delegate. It carries the group
 * and unit ids in its arguments and forwards onCreate, onResume, onSaveInstanceState and
 * onActivityResult to the delegate. When the delegate declines to start the activity, the fragment
 * removes itself through the support fragment manager.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

public class LorlevikFullscreenVideoFragmentSupport extends Fragment {

    private static final String EXTRA_GROUP_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentSupport.GROUP_ID";
    private static final String EXTRA_UNIT_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentSupport.UNIT_ID";

    private FullscreenVideoFragmentDelegate delegate;

    /**
     * Use this factory to create the fragment. onCreate reads the ids from the arguments bundle,
     * which the framework keeps across recreation, so a fragment built any other way has no
     * arguments to read.
     */
    public static LorlevikFullscreenVideoFragmentSupport createInstance(
            String groupId,
            String unitId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_GROUP_ID, groupId);
        args.putString(EXTRA_UNIT_ID, unitId);
        LorlevikFullscreenVideoFragmentSupport fragment = new LorlevikFullscreenVideoFragmentSupport();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is passed in so the delegate can tell whether the activity was already
        // launched before recreation.
        delegate = new FullscreenVideoFragmentDelegate(
                FragmentWrapper.from(this),
                savedInstanceState,
                getArguments().getString(EXTRA_GROUP_ID),
                getArguments().getString(EXTRA_UNIT_ID)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // delegate is assigned in onCreate, which always runs before onResume. A false result
        // means there is no subscriber or the launch already happened.
        if (!delegate.onResumeTryStartingActivity()) {
            // no subscriber or the activity has already been started: detach this fragment
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the launched flag, so a recreated fragment does not launch the activity again.
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the delegate report a successful close to the subscriber.
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
