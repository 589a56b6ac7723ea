/*
 * Builds the list of recognition languages offered for a speech-recognition engine key and
 * publishes it through sortList. loadSort picks the source from the key. For "funasr" it loads
 * nothing. For "fast-whisper" it reads one asset JSON. For "asr_tencent" it builds a fixed list
 * labelled in Chinese or English. For other keys it reads a second asset JSON, but only when
 * FileUtils.isExist reports false. loadSortFromAsset turns a flat JSON object into ISortApi
 * entries, with the key as the code and the value as the label. Results go out through postValue,
 * so both paths may run off the main thread.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.ISortApi;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 字幕识别
public class IdentifyFragmentViewModel extends ViewModel {
    private MutableLiveData<List<ISortApi>> sortList = new MutableLiveData<>();


    private void loadSortFromAsset(Context context, String jsonFileName) {
        // The name is resolved under the asr asset folder. If the text is empty, the method
        // returns without posting, so observers keep the previous list.
        String json = FileUtils.readTxtFile(context, "asset:///asr/" + jsonFileName);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> stringIterator = jsonObject.keys();
            List<ISortApi> list = new ArrayList<>();
            while (stringIterator.hasNext()) {
                String key = stringIterator.next();
                String value = jsonObject.optString(key);
                // The guard keeps charAt(0) from throwing on an empty label. Only the first letter
                // is uppercased: "english" becomes "English", and "" stays "".
                if (value.length() > 0) {
                    value = String.valueOf(value.charAt(0)).toUpperCase() + value.subSequence(1, value.length());
                }
                list.add(new ISortApi(key, value));
            }

            sortList.postValue(list);


        } catch (JSONException e) {
            // Malformed JSON posts nothing, so the last published list stays in place.
            e.printStackTrace();
        }
    }

    public MutableLiveData<List<ISortApi>> getSortList() {
        return sortList;
    }

    public void loadSort(Context context, String langKey) {
        Log.e("IdentifyFragmentViewMod", "loadSort: "+langKey );
        // Returning here leaves sortList holding whatever an earlier call posted.
        if ("funasr".equals(langKey)) {
            return;
        } else if ("fast-whisper".equals(langKey)) {
            loadSortFromAsset(context, "private_en_lang.json");
        } else if ("asr_tencent".equals(langKey)) {
            // The label language follows the app language, while the codes stay the same either
            // way.
            boolean isZh = ChangeLanguageHelper.isZh(context);
            List<ISortApi> list = new ArrayList<>();
            list.add(new ISortApi("16k_zh", isZh ? "中文" : "Chinese"));
            list.add(new ISortApi("16k_en", isZh ? "英语" : "English"));
            list.add(new ISortApi("16k_ca", isZh ? "粤语" : "Cantonese"));
            list.add(new ISortApi("16k_ja", isZh ? "日语" : "Japanese"));
            list.add(new ISortApi("16k_ko", isZh ? "韩语" : "Korean"));
            list.add(new ISortApi("16k_vi", isZh ? "越南语" : "Vietnamese"));
            list.add(new ISortApi("16k_ms", isZh ? "马来语" : "Malay"));
            list.add(new ISortApi("16k_id", isZh ? "印度尼西亚语" : "Indonesian"));
            list.add(new ISortApi("16k_fil", isZh ? "菲律宾语" : "Filipino"));
            list.add(new ISortApi("16k_th", isZh ? "泰语" : "Thai"));
            list.add(new ISortApi("16k_pt", isZh ? "葡萄牙语" : "Portuguese"));
            list.add(new ISortApi("16k_tr", isZh ? "土耳其语" : "Turkish"));
            list.add(new ISortApi("16k_zh_dialect", isZh ? "方言" : "Dialect"));
            sortList.postValue(list);

        } else if (!FileUtils.isExist(langKey)) {
            loadSortFromAsset(context, "tencent_cloud.json");
        }
    }


}
