package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.template.TemplateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gives the animations of a project their engine ids once their packages are on the device: each
 * package is registered once, and every animation of that package gets its id. It also loads the
 * server's animation lists of the three kinds (1 in, 2 out, 3 group) for the animation menu.
 */
public class AnimRecoverHelper {

    /** Told the list of one kind, or why it could not be loaded. */
    public interface AnimLoadCallback {
        void onSuccess(ArrayList<AnimInfo> animInfos, int type);

        void onFailed(String reason);
    }

    private final HashMap<String, RegisteredInfo> registered = new HashMap<>();
    private final Context context;
    private final HashMap<Integer, String> sortIds = new HashMap<>();
    private final HashMap<Integer, ArrayList<AnimInfo>> lists = new HashMap<>();
    private SortModel sortModel;
    private AnimLoadCallback callback;
    /** The kind asked for before the kinds were known. */
    private int pendingType = -1;

    public AnimRecoverHelper(Context context) {
        this.context = context;
    }

    /** Loads the kinds (sorts) of animations; loadByType then gives one kind's list. */
    public void load(String typeUrl, String dataUrl, AnimLoadCallback callback) {
        this.callback = callback;
        sortModel = new SortModel(context, typeUrl, dataUrl, "animate2", new SortModel.SortAndListResultCallback<AnimInfo>() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                // in, out and group are told apart by their names, as the menu names them
                for (ISortApi api : items) {
                    if (context.getString(R.string.edit_menu_in).equals(api.getName())) {
                        sortIds.put(1, api.getId());
                    } else if (context.getString(R.string.edit_menu_out).equals(api.getName())) {
                        sortIds.put(2, api.getId());
                    } else if (context.getString(R.string.edit_menu_group).equals(api.getName())) {
                        sortIds.put(3, api.getId());
                    }
                }
                if (pendingType != -1) {
                    int type = pendingType;
                    pendingType = -1;
                    loadByType(type);
                }
            }

            @Override
            public void onListData(List<AnimInfo> items, String id) {
                int type = Integer.parseInt(id);
                ArrayList<AnimInfo> list = new ArrayList<>(items);
                lists.put(type, list);
                if (AnimRecoverHelper.this.callback != null) {
                    AnimRecoverHelper.this.callback.onSuccess(list, type);
                }
            }

            @Override
            public void onFailed(String msg) {
                if (AnimRecoverHelper.this.callback != null) {
                    AnimRecoverHelper.this.callback.onFailed(msg);
                }
            }
        });
        sortModel.getApiSort();
    }

    /** Gives the list of one kind (1 in, 2 out, 3 group): at once when loaded, else once it arrives. */
    public void loadByType(int type) {
        if (sortModel == null || callback == null) {
            return;
        }
        ArrayList<AnimInfo> list = lists.get(type);
        if (list != null) {
            callback.onSuccess(list, type);
            return;
        }
        String sortId = sortIds.get(type);
        if (sortId == null) {
            pendingType = type;
            return;
        }
        sortModel.getNewAnim(sortId, type);
    }

    /** Whether the animation's package is registered with the engine (registering it if need be). */
    public boolean isRegistered(AnimInfo info) {
        return recoverAnim(info);
    }

    /** Registers a restored animation again, so that it plays. */
    public void addAnimation(AnimInfo info) {
        recoverAnim(info);
    }

    /** Stops the loads: no callback is told any more. */
    public void release() {
        if (sortModel != null) {
            sortModel.recycle();
        }
        callback = null;
    }

    /** False when the animation has no package or the engine refuses it. */
    public boolean recoverAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalFilePath())) {
            return false;
        }
        RegisteredInfo result = registered.get(info.getLocalFilePath());
        if (result == null) {
            result = TemplateUtils.getRegisteredAnim(info);
            if (result == null) {
                return false;
            }
            registered.put(info.getLocalFilePath(), result);
        }
        info.setAnimId(result.getRegisterId(), result.isKok());
        return true;
    }
}
