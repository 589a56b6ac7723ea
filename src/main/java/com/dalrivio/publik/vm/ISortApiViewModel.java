/*
 * Loads the sort list of one material type through a SortModel and posts it to a LiveData for
 * observers. Each load recycles the previous model before building a new one, and onCleared
 * recycles the last one, so the view model holds at most one model at a time.
 */
package com.dalrivio.publik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

/** The sorts of one material type (stickers, ...) from the server's sort list; a failure posts null. */
public class ISortApiViewModel extends AndroidViewModel {

    private final MutableLiveData<ArrayList<ISortApi>> data = new MutableLiveData<>();
    private SortModel model;

    public ISortApiViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<ISortApi>> getData() {
        return data;
    }

    public void load(String typeUrl, String type) {
        if (model != null) {
            model.recycle();
        }
        // typeUrl goes in the second argument, the one AppDataViewModel leaves null, and the third
        // stays null here because only getApiSort is called.
        model = new SortModel(getApplication(), typeUrl, null, type, new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                data.setValue(items);
            }

            @Override
            public void onFailed(String msg) {
                // Null, not an empty list, marks a failure, so observers must tell the two apart.
                data.setValue(null);
            }
        });
        model.getApiSort();
    }

    @Override
    protected void onCleared() {
        if (model != null) {
            model.recycle();
        }
    }
}
