/*
 * Opens the subtitle text editor screen and delivers its result to a callback by way of a headless
 * fragment attached to the caller's activity. The fragment is created lazily on the first edit
 * call, looked up by tag first so an existing one is reused, and retained across configuration
 * changes so the stored callback survives. The fragment starts the editor activity for a result
 * and, on OK, reads the edited subtitle and the apply-all flag from the returned intent.
 */
package com.dalmeren.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalmeren.data.RequestCode;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.entity.Subtitle;

@Keep
public class SubtitleEditor {
    /**
     * Also serves as the fragment tag, so every SubtitleEditor on the same activity shares one
     * fragment.
     */
    private final String TAG = "SubtitleEditor";
    LazyProvider<SubtitleEditorFragment> mMediaFragment;

    public interface LazyProvider<V>{
        public V get();
    }

    public SubtitleEditor(@NonNull FragmentActivity activity){
        // Nothing is added to the fragment manager yet; the provider only does that when get() is
        // first called.
        mMediaFragment = getLazySingleton(activity.getSupportFragmentManager());
    }

    @Nullable
    private SubtitleEditorFragment findMediaFragment(@NonNull FragmentManager fragmentManager) {
        return (SubtitleEditorFragment) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * Finds or adds the headless editor fragment on first access.
     */
    @NonNull
    private LazyProvider<SubtitleEditorFragment> getLazySingleton(
        @NonNull final FragmentManager fragmentManager) {
        return new LazyProvider<SubtitleEditorFragment>() {
            private SubtitleEditorFragment instance;

            @Override
            public synchronized SubtitleEditorFragment get() {
                // synchronized with this null check makes concurrent first calls create or look up
                // the fragment only once; later calls return the cached instance.
                if (instance == null) {
                    instance = getMediaFragment(fragmentManager);
                }
                return instance;
            }
        };
    }

    @NonNull
    private SubtitleEditorFragment getMediaFragment(
        @NonNull FragmentManager fragmentManager) {
        SubtitleEditorFragment mediaFragment = findMediaFragment(fragmentManager);
        boolean isNewInstance = mediaFragment == null;

        if (isNewInstance) {
            mediaFragment = new SubtitleEditorFragment();
            fragmentManager
                .beginTransaction()
                .add(mediaFragment, TAG)
                .commitNow();
        }
        return mediaFragment;
    }

    public void edit(Subtitle mSubtitle, boolean placeTop, long videoDuration, long subDuration, boolean isKaraoke, EditCallback callback) {
        mMediaFragment.get().startEditing(mSubtitle, placeTop, videoDuration, subDuration, isKaraoke, callback);
    }

    public static class SubtitleEditorFragment extends Fragment {

        private EditCallback callback;

        public void startEditing(Subtitle mSubtitle, boolean placeTop, long videoDuration, long subDuration, boolean isKaraoke, EditCallback callback) {
            // Only one callback is stored; starting a second edit before the first returns
            // replaces it, so only the newer callback is notified.
            this.callback = callback;
            // The request code must match the check in onActivityResult.
            TextEditActivity2.launchForResult(getActivity(), mSubtitle, placeTop, RequestCode.CAPTION_TEXT_EDIT, videoDuration, subDuration, isKaraoke);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results are dropped unless the result is OK, the code matches, and data is present;
            // a cancelled edit notifies nobody.
            if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.CAPTION_TEXT_EDIT && data != null) {
                Subtitle subtitle = (Subtitle)data.getSerializableExtra("subtitle") ;
                boolean applyAll = data.getBooleanExtra("apply_all", false);
                if(subtitle != null && callback != null){
                    callback.onEditComplete(subtitle, applyAll);
                }
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so its callback field, across activity recreation, so a
            // result arriving after a rotation still reaches the callback.
            setRetainInstance(true);
        }
    }

    @Keep
    public interface EditCallback {
        void onEditComplete(Subtitle subtitle, boolean applyAll);
    }
}
