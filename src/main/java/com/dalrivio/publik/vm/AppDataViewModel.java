package com.dalrivio.publik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.mvp.model.SortModel;

import java.util.List;

/**
 * The materials of one sort (its id) from the server's data list: the sticker styles of a sticker
 * sort, the subtitle styles of a subtitle sort. A failure posts null.
 */
public class AppDataViewModel extends AndroidViewModel {

    private final MutableLiveData<List> data = new MutableLiveData<>();
    private String dataUrl;
    private String type;
    private SortModel model;

    public AppDataViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List> getData() {
        return data;
    }

    /** The data list's address and the material type that later loads ask for. */
    public void init(String dataUrl, String type) {
        this.dataUrl = dataUrl;
        this.type = type;
    }

    public void load(String sortId) {
        if (model != null) {
            model.recycle();
        }
        model = new SortModel(getApplication(), null, dataUrl, type, new SortModel.ListResultCallback() {
            @Override
            public void onListData(List items, String id) {
                data.setValue(items);
            }

            @Override
            public void onFailed(String msg) {
                data.setValue(null);
            }
        });
        if ("stickers".equals(type)) {
            model.getStickerData(sortId);
        } else {
            model.getSubtitle(sortId);
        }
    }

    @Override
    protected void onCleared() {
        if (model != null) {
            model.recycle();
        }
    }
}
