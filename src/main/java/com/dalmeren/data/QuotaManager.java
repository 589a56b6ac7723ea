/*
 * Tracks usage allowances for a logged-in user who is not VIP, stored in one file per user. Each
 * public method builds the same path, creates the file if it is missing, and reads it as Base64
 * text holding a JSON map from String keys to String values. It then checks or rewrites one key.
 * Keys written by updateCounts hold a "comment,experience,save" triple, and isCommentAllowed and
 * isExperienceAllowed read that triple. Keys written by updateCount hold one integer, which
 * isSaveAllowed reads. With no user or a VIP user, every check returns true and both updates do
 * nothing.
 */
package com.dalmeren.data;

import android.text.TextUtils;
import android.util.Base64;

import util.ColorParser;
import com.blankj.utilcode.util.FileIOUtils;
import app.util.JsonUtils;
import app.util.Logger;
import com.google.gson.reflect.TypeToken;

import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.ui.DalmerenUI;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QuotaManager {
    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class SingletonHolder {
        private static final QuotaManager instance = new QuotaManager();
    }

    public static QuotaManager getInstance() {
        return SingletonHolder.instance;
    }

    private QuotaManager() {

    }

    /**
     * Returns true when the first field of the key's triple is 0. It also returns true when the
     * user is absent or VIP, or when the content, key or three-part triple is missing. For
     * example, a stored "1,6,3" gives false.
     */
    public boolean isCommentAllowed(String key) {
        int ret = 0;
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null && !userInfo.isVip()) {
            String packageName = DalmerenUI.getContext().getPackageName();
            // The file name is the hashCode of the package name plus the user id, so each account
            // gets its own ".dat" file under ".sysfun".
            String s_uid = packageName + userInfo.getId();
            int uid = s_uid.hashCode();
            String fileName = uid + ".dat";
            String fileFullPath = FileManager.get().getOutRootFile(".sysfun", fileName);
            File file = new File(fileFullPath);
            try {
                // Creating an empty file lets the read below go ahead; an IOException is only
                // printed, and the method carries on.
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String base64_info = FileIOUtils.readFile2String(fileFullPath);
            // Decodes with the platform default charset, matching the getBytes call used when the
            // file is written.
            String info = new String(Base64.decode(base64_info, Base64.DEFAULT));
            if (!TextUtils.isEmpty(info)) {
                Map<String, String> info_map = JsonUtils.fromJson(info, new TypeToken<Map<String, String>>() { }.getType());
                if (info_map.containsKey(key)) {
                    String exp_comment = info_map.get(key);

                    // An empty value is treated as "0,0,0". A value that does not split into
                    // exactly three parts leaves ret at 0, which means allowed.
                    String flag = TextUtils.isEmpty(exp_comment) ? "0,0,0" : exp_comment;
                    String[] flag_array = flag.split(",");
                    if (flag_array.length == 3) {
                        ret = ColorParser.toInt(flag_array[0]);
                    }
                }
            }
            Logger.d("quota_log", "非会员评论增次查询：" + (ret == 0));
        }

        return ret == 0;
    }

    /**
     * Returns true when the key's stored integer is above 0, so "0" gives false. With no user, a
     * VIP user, empty content or a missing key, the default 2 applies and the result is true.
     */
    public boolean isSaveAllowed(String key) {
        boolean isSaveAllowed = false;
        int ret = 2;

        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null && !userInfo.isVip()) {
            String packageName = DalmerenUI.getContext().getPackageName();
            String s_uid = packageName + userInfo.getId();
            int uid = s_uid.hashCode();
            String fileName = uid + ".dat";
            String fileFullPath = FileManager.get().getOutRootFile(".sysfun", fileName);
            File file = new File(fileFullPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String base64_info = FileIOUtils.readFile2String(fileFullPath);
            String info = new String(Base64.decode(base64_info, Base64.DEFAULT));
            if (!TextUtils.isEmpty(info)) {
                Map<String, String> info_map = JsonUtils.fromJson(info, new TypeToken<Map<String, String>>() { }.getType());
                if (info_map.containsKey(key)) {
                    String save_count = info_map.get(key);

                    if (save_count != null) {
                        // parseInt expects a plain integer, as updateCount writes; any other value
                        // throws NumberFormatException.
                        ret = Integer.parseInt(save_count);
                    }
                }
            }
            Logger.d("quota_log", "非会员保存限制次数查询：" + ret);
        }

        if (ret > 0) {
            isSaveAllowed = true;
        }

        return isSaveAllowed;
    }

    /**
     * Returns true when the second (experience) field of the key's triple is above 0. With no
     * user, a VIP user, empty content, a missing key or a triple without three parts, ret stays 5
     * and the result is true.
     */
    public boolean isExperienceAllowed(String key) {
        int ret = 5;

        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null && !userInfo.isVip()) {
            String packageName = DalmerenUI.getContext().getPackageName();
            String s_uid = packageName + userInfo.getId();
            int uid = s_uid.hashCode();
            String fileName = uid + ".dat";
            String fileFullPath = FileManager.get().getOutRootFile(".sysfun", fileName);
            File file = new File(fileFullPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String base64_info = FileIOUtils.readFile2String(fileFullPath);
            String info = new String(Base64.decode(base64_info, Base64.DEFAULT));
            if (!TextUtils.isEmpty(info)) {
                Map<String, String> info_map = JsonUtils.fromJson(info, new TypeToken<Map<String, String>>() { }.getType());
                if (info_map.containsKey(key)) {
                    String exp_limit = info_map.get(key);
                    // An empty value falls back to the same "0,5,2" default that updateCounts
                    // uses, so field one gives 5.
                    String flag = TextUtils.isEmpty(exp_limit) ? String.format("%s,%s,%s", String.valueOf(0), String.valueOf(5), String.valueOf(2)) : exp_limit;
                    String[] flag_array = flag.split(",");
                    if (flag_array.length == 3) {
                        ret = ColorParser.toInt(flag_array[1]);
                    }
                }
            }
            Logger.d("quota_log", "非会员体验限制次数查询：" + ret);
        }

        boolean isExperienceAllowed = false;
        if (ret > 0) {
            isExperienceAllowed = true;
        }

        return isExperienceAllowed;
    }

    /**
     * Rewrites one single-integer key for a non-VIP user, treating a missing or empty value as 2.
     * SUBTRACT lowers the value by one but not below 0 (2, 1, 0, 0). ADD sets it to 1 instead of
     * adding. NONE stores it unchanged, which still saves "2" for a new key.
     */
    public void updateCount(String key, QuotaAction quotaAction) {
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null && !userInfo.isVip()) {
            String packageName = DalmerenUI.getContext().getPackageName();
            String s_uid = packageName + userInfo.getId();
            int uid = s_uid.hashCode();
            String fileName = uid + ".dat";
            String fileFullPath = FileManager.get().getOutRootFile(".sysfun", fileName);
            File file = new File(fileFullPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String base64_info = FileIOUtils.readFile2String(fileFullPath);
            String info = new String(Base64.decode(base64_info, Base64.DEFAULT));
            Map<String, String> info_map = null;
            if (!TextUtils.isEmpty(info)) {
                info_map = JsonUtils.fromJson(info, new TypeToken<Map<String, String>>() { }.getType());
            }
            // Covers empty content and a null result from JsonUtils.fromJson, so the write below
            // always has a map.
            if (info_map == null) {
                info_map = new HashMap<>();
            }

            String value = info_map.get(key);
            if (TextUtils.isEmpty(value)) {
                value = String.valueOf(2);
            }
            if (quotaAction == QuotaAction.SUBTRACT) {
                // parseInt throws if the value is not a plain integer, for example a triple that
                // updateCounts wrote under the same key.
                int old = Integer.parseInt(value);
                int ret = old > 0 ? old - 1 : 0;
                value = String.valueOf(ret);
            } else if (quotaAction == QuotaAction.ADD) {
                value = String.valueOf(1);
            }
            info_map.put(key, value);

            String mapJson = JsonUtils.toJson(info_map);
            Logger.d("quota_log", "非会员限制次数更新：" + mapJson);

            // The whole map is written back, so every other key keeps its value.
            FileIOUtils.writeFileFromString(fileFullPath, Base64.encodeToString(mapJson.getBytes(), Base64.DEFAULT));
        }
    }

    /**
     * Updates one key's "comment,experience,save" triple, defaulting to "0,5,2". action1 drives
     * the experience field: SUBTRACT lowers it but not below 0. ADD adds one only while the
     * comment field is 0 and then sets that field to 1, so the bonus is granted once. action2
     * drives the save field: SUBTRACT lowers it but not below 0, and ADD adds one and also sets
     * the comment field to 1.
     */
    public void updateCounts(String key, QuotaAction action1, QuotaAction action2) {
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null && !userInfo.isVip()) {
            String packageName = DalmerenUI.getContext().getPackageName();
            String s_uid = packageName + userInfo.getId();
            int uid = s_uid.hashCode();
            String fileName = uid + ".dat";
            String fileFullPath = FileManager.get().getOutRootFile(".sysfun", fileName);
            File file = new File(fileFullPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            String base64_info = FileIOUtils.readFile2String(fileFullPath);
            String info = new String(Base64.decode(base64_info, Base64.DEFAULT));
            Map<String, String> info_map = null;
            if (!TextUtils.isEmpty(info)) {
                info_map = JsonUtils.fromJson(info, new TypeToken<Map<String, String>>() { }.getType());
            }
            if (info_map == null) {
                info_map = new HashMap<>();
            }

            String value = info_map.get(key);
            String flag = TextUtils.isEmpty(value) ? String.format("%s,%s,%s", String.valueOf(0), String.valueOf(5), String.valueOf(2)) : value;
            String[] flag_array = flag.split(",");
            // Example: a new key with ADD for both actions starts from 0,5,2, moves to experience
            // 6 and comment 1, then save 3, and stores "1,6,3". After that, isCommentAllowed
            // returns false for that key.
            if (flag_array.length == 3) {
                int comment_count = ColorParser.toInt(flag_array[0]);
                int experience_count = ColorParser.toInt(flag_array[1]);
                if (action1 == QuotaAction.SUBTRACT) {
                    experience_count = experience_count > 0 ? experience_count - 1 : 0;
                }
                if (action1 == QuotaAction.ADD) {
                    if (comment_count == 0) {
                        experience_count += 1;
                        comment_count = 1;
                    }
                }

                int save_count = ColorParser.toInt(flag_array[2]);
                if (action2 == QuotaAction.SUBTRACT) {
                    save_count = save_count > 0 ? save_count - 1 : 0;
                } else if (action2 == QuotaAction.ADD) {
                    save_count += 1;
                    comment_count = 1;
                }

                // Runs only when the value splits into three parts; otherwise the old entry stays,
                // but the file is still rewritten below.
                info_map.put(key, String.format("%s,%s,%s", String.valueOf(comment_count), String.valueOf(experience_count), String.valueOf(save_count)));
            }

            String mapJson = JsonUtils.toJson(info_map);
            Logger.d("quota_log", "非会员限制次数更新：" + mapJson);

            FileIOUtils.writeFileFromString(fileFullPath, Base64.encodeToString(mapJson.getBytes(), Base64.DEFAULT));
        }
    }

    /**
     * 配额操作方式
     */
    public enum QuotaAction {
        /**
         * 减一
         */
        SUBTRACT,
        /**
         * 不变
         */
        NONE,
        /**
         * 加一
         */
        ADD
    }
}
