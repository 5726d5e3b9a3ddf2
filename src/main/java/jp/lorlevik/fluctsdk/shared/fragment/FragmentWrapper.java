/*
 * Lets SDK code reach a host fragment's activity, its context and its activity-for-result launch
 * in one way, whether the host is a platform fragment or an androidx one. Each static from
 * overload builds an anonymous subclass whose three methods forward to the same-named method of
 * the wrapped fragment, with nothing added or cached.
 */
package jp.lorlevik.fluctsdk.shared.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One face for a platform fragment and an androidx fragment, so code can serve both.
 *
 * @param <T> the wrapped fragment's type
 */
public abstract class FragmentWrapper<T> {
    /**
     * Set once by the constructor and read by the anonymous subclasses on every call.
     */
    @NonNull
    protected final T fragment;

    protected FragmentWrapper(@NonNull T fragment) {
        this.fragment = fragment;
    }

    @Nullable
    public abstract Activity getActivity();

    @Nullable
    public abstract Context getContext();

    public abstract void startActivityForResult(@NonNull Intent intent, int requestCode);

    /**
     * Chosen at compile time by the argument's static type, so a platform fragment passed here is
     * never handled as an androidx one.
     */
    @NonNull
    public static FragmentWrapper<?> from(@NonNull android.app.Fragment fragment) {
        return new FragmentWrapper<android.app.Fragment>(fragment) {
            @Override
            public Activity getActivity() {
                return this.fragment.getActivity();
            }

            @Override
            public Context getContext() {
                return this.fragment.getContext();
            }

            @Override
            public void startActivityForResult(@NonNull Intent intent, int requestCode) {
                // Any result is delivered to the wrapped fragment's own onActivityResult, not to
                // this wrapper.
                this.fragment.startActivityForResult(intent, requestCode);
            }
        };
    }

    @NonNull
    public static FragmentWrapper<?> from(@NonNull androidx.fragment.app.Fragment fragment) {
        return new FragmentWrapper<androidx.fragment.app.Fragment>(fragment) {
            @Override
            public Activity getActivity() {
                return this.fragment.getActivity();
            }

            @Override
            public Context getContext() {
                return this.fragment.getContext();
            }

            @Override
            public void startActivityForResult(@NonNull Intent intent, int requestCode) {
                this.fragment.startActivityForResult(intent, requestCode);
            }
        };
    }
}
