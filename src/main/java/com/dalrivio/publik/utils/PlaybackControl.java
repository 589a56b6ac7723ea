/*
 * Registers transition effects with VECore and keeps, in a process-wide singleton, the registered
 * list and a map from file name to filter id. loadTransitions clears both caches and has
 * TransitionRepository load its list. It keeps entries whose file name contains json, glsl or zip
 * and that VECoreHelper accepts, records each kept entry's file-to-id pair, then swaps in the new
 * list. getId answers lookups by file name, returning -1 when none matches. setTransitions is the
 * only synchronized method; the map is a plain HashMap.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import com.vecore.VECoreHelper;
import com.vecore.models.TransitionType;
import com.vecore.models.customfilter.ITransition;
import com.dalrivio.publik.model.TransitionInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转场管理
 */
public class PlaybackControl {
    private final String tag = "TransitionManager";

    /**
     * 转场与ID
     */
    private HashMap<String, Integer> idByName = new HashMap<>();
    /**
     * 已注册的转场
     */
    private List<TransitionInfo2> transitions = new ArrayList<>();

    private PlaybackControl() {
    }

    private volatile static PlaybackControl instance;

    /**
     * Double-checked locking on the volatile field means at most one instance is ever created.
     */
    public static PlaybackControl getInstance() {
        if (instance == null) {
            synchronized (PlaybackControl.class) {
                if (instance == null) {
                    instance = new PlaybackControl();
                }
            }
        }
        return instance;
    }


    /**
     * 释放缓存
     */
    private void clearCache() {
        // Both caches are emptied so that a reload starts empty and entries from an earlier load
        // that no longer register do not linger.
        idByName.clear();
        transitions.clear();
    }

    /**
     * 加入转场id
     *
     * @param fileName 文件名
     * @param id       转场id
     */
    public void putId(String fileName, int id) {
        // A repeated fileName overwrites the id stored before.
        idByName.put(fileName, id);
    }

    /**
     * 获取转场id
     *
     * @param fileName 查找key-文件名
     * @return 转场id
     */
    public int getId(String fileName) {
        // Walks every entry comparing keys with equals, which finds the same key a map lookup
        // would. It returns -1 when no key matches, when fileName is null, or when the stored
        // value is null.
        int key = -1;
        Set<Map.Entry<String, Integer>> entries = idByName.entrySet();
        if (entries != null) {
            Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                String title = next.getKey();
                if (title.equals(fileName)) {
                    Integer value = next.getValue();
                    if (value != null) {
                        key = value;
                    }
                    break;
                }
            }
        }
        return key;
    }

    /**
     * 注册转场
     */
    public void loadTransitions(Context context) {
        // Because the caches are cleared first, getId returns -1 for every name until this reload
        // has re-added it.
        clearCache();

        // init must run before getTransitionList, which returns what init loaded.
        TransitionRepository.getInstance().init(context);
        List<TransitionInfo2> srcList = TransitionRepository.getInstance().getTransitionList();

        List<TransitionInfo2> list = new ArrayList<>();
        if (srcList != null && srcList.size() > 0) {
            final int size = srcList.size();
            TransitionInfo2 info;
            for (int i = 0; i < size; i++) {
                info = srcList.get(i);
                // The test is a substring match on the lower-cased file name, so "fade.json" and
                // "Wipe.ZIP" pass while "fade.png" is skipped. Only entries that also register are
                // kept and mapped.
                if ((isJson(info) || isShaderOrZip(info))) {
                    if (registerTransition(info)) {
                        list.add(info);
                        putId(info.getFile(), info.getCoreFilterId());
                    }
                }
            }
        }
        // The whole new list replaces the old one in a single assignment.
        setTransitions(list);
    }

    /**
     * 注册转场（成功返回true）
     */
    public boolean registerTransition(TransitionInfo2 item) {
        // A null ITransition means registration failed, and the item is left untouched. On success
        // the item stores the transition type when one is reported, and otherwise the core filter
        // id that loadTransitions then maps to the file name.
        final ITransition iTransition = VECoreHelper.registerTransition(item.getLocalPath());
        boolean isSuccess = (iTransition != null);
        if (isSuccess) {
            TransitionType type = iTransition.getTransitionType();
            if (type != null) {
                item.setType(type);
            } else {
                item.setCoreFilterId(iTransition.getId());
            }
        }
        return isSuccess;
    }

    public boolean isShaderOrZip(TransitionInfo2 item) {
        // The name is lower-cased, so the match ignores case, and it matches anywhere in the name,
        // not only in the extension: "zipper.png" also passes.
        String filePath = item.getFile().toLowerCase();
        return filePath.contains("glsl".toLowerCase()) || filePath.contains("zip".toLowerCase());
    }

    public boolean isJson(TransitionInfo2 item) {
        String filePath = item.getFile().toLowerCase();
        return filePath.contains("json".toLowerCase());
    }


    public synchronized void setTransitions(List<TransitionInfo2> transitions) {
        this.transitions = transitions;
    }

}
