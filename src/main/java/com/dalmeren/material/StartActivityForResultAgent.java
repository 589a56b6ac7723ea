/*
 * Starts activities through a headless fragment added to the activity's fragment manager under a
 * fixed tag. On first use the fragment is looked up, or created and committed at once, then cached
 * by a lazy holder. It keeps only the latest request code and callback. Its result handler calls
 * the callback only for RESULT_OK with that code and non-null data.
 */
package com.dalmeren.material;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class StartActivityForResultAgent {
    /**
     * A fixed tag, so every agent on the same activity finds and shares one fragment.
     */
    private final String tag = "StartActivityForResultAgent";
    Lazy2<AgentFragment> agentLazy;

    public StartActivityForResultAgent(@NonNull FragmentActivity activity){
        // Only the lazy holder is built here; no fragment transaction runs until the first start.
        this.agentLazy = createAgentLazy(activity.getSupportFragmentManager());
    }

    private AgentFragment findAgentFragment(@NonNull FragmentManager manager) {
        return (AgentFragment) manager.findFragmentByTag(tag);
    }

    /**
     * commitNow adds the fragment synchronously, so it can be found by tag as soon as this
     * returns.
     */
    private AgentFragment getOrCreateAgentFragment(@NonNull FragmentManager manager) {
        AgentFragment fragment = findAgentFragment(manager);
        boolean isNewInstance = fragment == null;

        if (isNewInstance) {
            fragment = new AgentFragment();
            manager
                    .beginTransaction()
                    .add(fragment, tag)
                    .commitNow();
        }
        return fragment;
    }

    @NonNull
    private Lazy2<AgentFragment> createAgentLazy(
            @NonNull final FragmentManager manager
    ) {
        return new Lazy2<AgentFragment>() {
            private AgentFragment agentFragment;

            @Override
            public synchronized AgentFragment get() {
                if(agentFragment == null)
                    agentFragment = getOrCreateAgentFragment(manager);
                return agentFragment;
            }
        };
    }

    public void startActivityForResult2(Intent intent, int requestCode, Callback cb) {
        agentLazy.get().startForResult(intent, requestCode, cb);
    }

    @Keep
    public interface Callback {
        void onResult(Intent data);
    }

    public interface Lazy2<V> {
        V get();
    }

    public static class AgentFragment extends Fragment {
        /**
         * Holds one pending request: a new start overwrites the callback and request code of any
         * earlier one.
         */
        private Callback callback;
        private int requestCode;

        public void startForResult(Intent intent, int requestCode, Callback callback) {
            this.callback = callback;
            this.requestCode = requestCode;
            getActivity().startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode && data != null) {
                callback.onResult(data);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the stored callback and request code
            // survive recreation of the activity.
            setRetainInstance(true);
        }
    }

}
