/*
 * Supplies cover-template categories through LiveData, loading them once from SortModel for the
 * set templateId and re-posting the cached list on later calls.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class CoverTemplateViewModel extends AndroidViewModel {
    private MutableLiveData<List<ISortApi>> sortList = new MutableLiveData<>();
    private String templateId;
    public CoverTemplateViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<ISortApi>> getSortList() {
        return sortList;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * A failed load posts null, so the next call goes to the network again; setTemplateId must run
     * first for the request to carry an id.
     */
    public void loadSortList() {
        if(this.sortList.getValue() != null){
            sortList.postValue(this.sortList.getValue());
        } else {
            new SortModel(this.getApplication(), templateId,"", "templatecover", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> sorts) {
                    sortList.postValue(sorts);
                }

                @Override
                public void onFailed(String msg) {
                    sortList.postValue(null);
                }
            }).getApiSort(146);
        }
    }
}
