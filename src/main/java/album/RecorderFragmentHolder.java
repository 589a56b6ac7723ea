/*
 * Owns at most one recorder fragment for an activity. On show it places the fragment into the
 * record container, and on hide it removes and forgets it, so every show after a hide builds a
 * fresh instance.
 */
package album;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.album.RecorderTemplateFragment;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 管理 RecorderTemplateFragment 的 add/remove 与宿主 View
 */
public class RecorderFragmentHolder {
    private FragmentActivity activity;

    private RecorderTemplateFragment recorderFragment;

    public RecorderFragmentHolder(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Commits with state loss allowed, so a call made after the activity has saved its state still
     * goes through instead of throwing.
     */
    private void replaceFragment(int id, BaseFragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns 0 when no fragment is held, otherwise whatever onBackPressed2 on the fragment
     * returns.
     */
    public int getRecordSelection() {
        return recorderFragment == null ? 0 : recorderFragment.onBackPressed2();
    }

    public void showRecorder() {
        if (recorderFragment == null) {
            recorderFragment = RecorderTemplateFragment.newInstance();
        }
        replaceFragment(R.id.recordRoot, recorderFragment);
    }

    public void hideRecorder() {
        if (recorderFragment != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(recorderFragment);
            ft.commitAllowingStateLoss();
            recorderFragment = null;
        }
    }
}
