/*
 * Holds the default voice and can replace it with one from the server catalogue. loadDefaultVoice
 * asks the model for the voice categories, then for the voices of the first category. It publishes
 * the first voice returned and also saves that voice's id through TextFileReader.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import textfile.TextFileReader;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class TTSViewModel extends ViewModel {

    /**
     * Starts with whatever TextFileReader.read() returns, before any request is made.
     */
    private MutableLiveData<ItemVoice> voiceLiveData = new MutableLiveData<>(TextFileReader.read());

    public MutableLiveData<ItemVoice> getVoiceLiveData() {
        return voiceLiveData;
    }

    private SortModelEx sortModel;

    public void loadDefaultVoice(Context context) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        // sortModel is assigned before getApiSort is called at the end, so onSortData can use it
        // to make the second request.
        sortModel = new SortModelEx(context, config.mResTypeUrl, config.filterUrl, "edge_tts_language", new SortModel.SortAndListResultCallback<ItemVoice>() {
            @Override
            public void onSortData(ArrayList data) {
                if (data != null) {
                    // Only the first category is used.
                    ISortApi mainLanguage = (ISortApi) data.get(0);
                    sortModel.getAnchorList(mainLanguage.getId(), mainLanguage.getType());
                }
            }

            @Override
            public void onListData(List<ItemVoice> data, String tag) {
                if (data != null && data.size() > 0) {
                    ItemVoice item = data.get(0);
                    // postValue may be called from any thread, and observers receive the value on
                    // the main thread.
                    voiceLiveData.postValue(item);
                    TextFileReader.write(item.getId());
                }
            }

            @Override
            public void onFailed(String ret) {
                Log.e("TTSDefaultViewModel", "onFailed: " + ret);
            }
        });
        sortModel.getApiSort();
    }

}
