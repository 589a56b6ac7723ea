/*
 * Supplies the draft list for one draft type. loadDrafts queries every draft on a thread-pool
 * worker, keeps those whose extended type equals draftType, and posts the result to a LiveData
 * that the fragment observes. setDraftType must be called before loadDrafts.
 */
package com.pelvovik.demo.draft;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftFragmentViewModel extends AndroidViewModel {

    private MutableLiveData<List<IShortVideoInfo>> drafts = new MutableLiveData<>();

    private int draftType;

    public DraftFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<IShortVideoInfo>> getDrafts() {
        return drafts;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;
    }

    private void queryDrafts() {

        List<IShortVideoInfo> draftList = SdkEntry.getDraftList(getApplication());

        // With a null result nothing is posted, so observers get no update for this load.
        if (null == draftList)
            return;

        List<IShortVideoInfo> listResult = new ArrayList<>();
        IShortVideoInfo shortVideoInfo;

        for (int i = 0, size = draftList.size(); i < size; i++) {

            shortVideoInfo = draftList.get(i);

            if (shortVideoInfo.getExtDraftType() == draftType) {
                listResult.add(shortVideoInfo);
            }
        }

        // postValue is used because this runs off the main thread. Each load posts a new list
        // rather than changing the previous one.
        drafts.postValue(listResult);
    }

    public void loadDrafts() {
        ThreadPoolUtils.executeEx(() -> queryDrafts());
    }

}
