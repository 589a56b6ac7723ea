package com.pelvovik.vm;

import androidx.lifecycle.ViewModel;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * The editor's state that outlives a configuration change: whether it opened a stored draft, and
 * the draft saves it asks for.
 */
public class EditActivityViewModel extends ViewModel {

    /** 0: a new project; 1: a stored draft was loaded. */
    private int loadState;

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * 1 when leaving without saving rolls a loaded draft back to its snapshot; 0 when the state is
     * kept as the new snapshot (a new project has no earlier state to go back to).
     */
    public int getSaveMode() {
        return loadState == 1 ? 1 : 0;
    }

    public boolean saveSnapshot(ShortVideoInfoImp info) {
        return info != null && info.saveSnapshot();
    }

    public boolean saveDraft(ShortVideoInfoImp info) {
        return info != null && info.save();
    }
}
