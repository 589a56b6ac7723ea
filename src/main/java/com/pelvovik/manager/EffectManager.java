package com.pelvovik.manager;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.vecore.models.EffectInfo;
import com.vecore.models.EffectKeyFrame;
import com.vecore.models.UniformParam;

import com.vecore.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the effect packages registered with the engine: the engine id of each package url, the
 * effect info of each engine id and the effect list on show. It also builds the adjust panel's
 * rows for an effect or one of its key frames.
 */
public class EffectManager {

    private static volatile EffectManager instance;

    private final HashMap<String, Integer> registeredIds = new HashMap<>();
    private final HashMap<Integer, EffectFilterInfo> registeredInfos = new HashMap<>();
    private final ArrayList<EffectFilterInfo> filterList = new ArrayList<>();

    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    private EffectManager() {
    }

    /**
     * Registers the info's unpacked package once (by its url) and gives the info its engine id.
     */
    public void init(EffectFilterInfo info) {
        int coreId = getRegistered(info.getFile());
        if (coreId == 0) {
            coreId = TemplateUtils.registeredEffect(info.getLocalPath());
            add(info.getFile(), coreId);
        }
        if (coreId != 0) {
            info.setCoreFilterId(coreId);
            registeredInfos.put(coreId, info);
        }
    }

    /** Remembers the engine id of the package url; 0 is no registration. */
    public void add(String file, int coreId) {
        if (file != null && coreId != 0) {
            registeredIds.put(file, coreId);
        }
    }

    /** Engine id of the package url, or 0 when it is not registered. */
    public int getRegistered(String file) {
        Integer id = file == null ? null : registeredIds.get(file);
        return id == null ? 0 : id;
    }

    public EffectFilterInfo getRegisterFilterInfo(int coreId) {
        return registeredInfos.get(coreId);
    }

    public void setFilterList(List<EffectFilterInfo> list) {
        filterList.clear();
        if (list != null) {
            filterList.addAll(list);
        }
    }

    public ArrayList<EffectFilterInfo> getFilterList() {
        return filterList;
    }

    /**
     * The adjustable parameters of the effect unpacked in that folder, as its config.json lists
     * them under "params": each a name and the default value of each of its frames ("values").
     */
    public ArrayList<UniformParam> getParamList(String localPath) {
        return readParams(localPath, "params");
    }

    /** The parameters its config.json gives under "repeatParams" (those of a repeating effect). */
    public ArrayList<UniformParam> getRepeatParamList(String localPath) {
        return readParams(localPath, "repeatParams");
    }

    private static ArrayList<UniformParam> readParams(String localPath, String key) {
        ArrayList<UniformParam> list = new ArrayList<>();
        if (localPath == null) {
            return list;
        }
        String text = FileUtils.readTxtFile(new File(localPath, "config.json"));
        if (text == null || text.isEmpty()) {
            return list;
        }
        try {
            JSONArray params = new JSONObject(text).optJSONArray(key);
            for (int i = 0; params != null && i < params.length(); i++) {
                JSONObject one = params.getJSONObject(i);
                UniformParam param = new UniformParam(one.getString("name"));
                JSONArray values = one.optJSONArray("values");
                for (int j = 0; values != null && j < values.length(); j++) {
                    param.getFrameArray().add(new UniformParam.Frame((float) values.getDouble(j)));
                }
                list.add(param);
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    /** The speed row, then a row for each frame of the effect's parameters. */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectInfo info) {
        return getAdjustMenuList(context, info.getSpeed(), info.getUniformParamList());
    }

    /** The same rows, with the values of one key frame. */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectKeyFrame keyFrame) {
        return getAdjustMenuList(context, keyFrame.getSpeed(), keyFrame.getUniformParamList());
    }

    /**
     * A one-frame parameter gives the row "mark"; a two-frame one gives "mark1" and "mark2", as
     * KeyFrameAdjuster.applyMenuToEffect reads them back.
     */
    private static ArrayList<AdjustMenu> getAdjustMenuList(Context context, float speed, List<UniformParam> params) {
        ArrayList<AdjustMenu> list = new ArrayList<>();
        list.add(new AdjustMenu("0", context.getString(R.string.prompt_adjust_speed), speed));
        if (params == null) {
            return list;
        }
        for (UniformParam param : params) {
            ArrayList<UniformParam.Frame> frames = param.getFrameArray();
            if (frames.size() == 1) {
                list.add(new AdjustMenu(param.getMark(), param.getMark(), frames.get(0).value));
            } else if (frames.size() == 2) {
                list.add(new AdjustMenu(param.getMark() + 1, param.getMark() + 1, frames.get(0).value));
                list.add(new AdjustMenu(param.getMark() + 2, param.getMark() + 2, frames.get(1).value));
            }
        }
        return list;
    }
}
