/*
 * Supplies the speed-curve presets for a picker and converts engine curve points into model
 * points. loadCurvesInBackground runs loadCurves on a thread pool, so the result reaches observers
 * of curveList through postValue. loadCurves always starts the list with an "original" entry, then
 * adds one CurveInfo per element of the speed/curve_speed.json asset array. Each entry takes its
 * name in the app language, a cover URI into the assets, and its t/s point pairs. convertPoints is
 * independent of the LiveData.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.SpeedCurvePoint;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCurveFragmentViewModel extends ViewModel {
    private MutableLiveData<ArrayList<CurveInfo>> curveList = new MutableLiveData<>();

    private void loadCurves(Context mContext) {
        ArrayList<CurveInfo> curveInfoList = new ArrayList<>();
        Log.e("SpeedCurveFragmentViewM", "load: " + mContext.getResources().getString(R.string.original));
        // The "original" entry has id 0, a drawable icon and null points. It is added before
        // parsing, so it is present even when the asset is missing or broken.
        curveInfoList.add(new CurveInfo(0, mContext.getResources().getString(R.string.original), R.drawable.none_gray, null));
        String text = CoreUtils.getAssetText(mContext.getAssets(), "speed/curve_speed.json");
        boolean isEn = ChangeLanguageHelper.isEn(mContext);
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONArray jsonArray = new JSONArray(text);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    ArrayList<SpeedCurveInfo> curvePoints = new ArrayList<>();
                    // When the app is not English, the name comes from "name_zh". optString yields
                    // "" if that key is absent.
                    String name = item.optString(isEn ? "name_en" : "name_zh");
                    int id = item.optInt("id");
                    String icon = "file:///android_asset/speed/" + item.optString("icon");
                    JSONArray points = item.optJSONArray("speed_points");
                    // A curve without "speed_points" is still listed, with an empty point list.
                    if (null != points) {
                        for (int j = 0; j < points.length(); j++) {
                            JSONObject point = points.getJSONObject(j);
                            // Each point becomes (t, s). org.json's optDouble gives NaN for a
                            // missing key, so that NaN is what gets stored.
                            curvePoints.add(new SpeedCurveInfo((float) point.optDouble("t"), (float) point.optDouble("s")));
                        }
                    }
                    // The drawable is passed as -1 because the icon is supplied through setCover
                    // instead.
                    CurveInfo curveInfo = new CurveInfo(id, name, -1, curvePoints);
                    curveInfo.setCover(icon);
                    curveInfoList.add(curveInfo);
                }

            } catch (JSONException e) {
                // If an element fails to parse, the loop stops. The entries built so far are still
                // posted below.
                e.printStackTrace();
            }
        }
        // This runs on every path, so observers always receive at least the "original" entry.
        curveList.postValue(curveInfoList);
    }

    public ArrayList<SpeedCurveInfo> convertPoints(List<SpeedCurvePoint> speedPoints) {
        ArrayList<SpeedCurveInfo> speeds = new ArrayList<>();
        // Null or empty input yields an empty list. Each point maps timeFactor and speed into a
        // SpeedCurveInfo.
        if (speedPoints != null && speedPoints.size() > 0)
            for (int i = 0; i < speedPoints.size(); i++)
                speeds.add(new SpeedCurveInfo(speedPoints.get(i).timeFactor, speedPoints.get(i).speed));
        return speeds;
    }

    public MutableLiveData<ArrayList<CurveInfo>> getCurveList() {
        return curveList;
    }

    public void loadCurvesInBackground(Context mContext) {
        // Asset reading and parsing happen off the calling thread, so callers must observe
        // getCurveList for the result.
        ThreadPoolUtils.executeEx(() -> loadCurves(mContext));
    }
}
