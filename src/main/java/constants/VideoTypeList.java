/*
 * A shared, mutable list of home-screen video categories, filled in a fixed order when the class
 * loads. Two optional categories can be inserted later at fixed indexes, and each insert is
 * skipped if an item with the same code is already present. Call order changes the result: chat
 * then friend-circle puts chat at index 2 and friend-circle at 3. Friend-circle then chat puts
 * friend-circle at 3, and inserting chat at 2 then pushes friend-circle to 4.
 */
package constants;

import app.account.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public final class VideoTypeList {
    /**
     * Public and mutable, so any caller can change the order or contents that the insert methods
     * rely on.
     */
    public static List<CategoryItem> videoTypes = new ArrayList<CategoryItem>();
    static {
        // Runs on the just-created list, so it finds nothing to remove.
        videoTypes.clear();
        videoTypes.add(new CategoryItem("video_shouhui", "手绘视频", "home_ico9", "lable_28", 0));
        videoTypes.add(new CategoryItem("video_shouxie", "手写视频", "home_ico33", "lable_35", 0));
        videoTypes.add(new CategoryItem("video_tuwen", "图文视频", "home_ico20", "lable_10", 0));
        videoTypes.add(new CategoryItem("video_rongtukge", "溶图K歌", "home_ico13", "lable_8", 0));
        videoTypes.add(new CategoryItem("video_gushi","故事视频", "home_ico16", "lable_14", 0));
        videoTypes.add(new CategoryItem("video_music", "音乐视频", "home_ico31", "lable_15", 0));
        videoTypes.add(new CategoryItem("video_shudan","书单视频", "home_ico_shudan", "label_0", 0));
        videoTypes.add(new CategoryItem("video_huaijiu","怀旧视频", "home_ico_huaijiu", "label_0", 0));
        videoTypes.add(new CategoryItem("video_peiyin", "视频配音",  "home_ico10", "",0));
        videoTypes.add(new CategoryItem("video_tiqu","视频提取", "home_ico12", "", 0 ));
        videoTypes.add(new CategoryItem("video_zhuanma","视频转码", "home_ico11", "" ,0));
        videoTypes.add(new CategoryItem("video_qushuiyin","视频去水印","home_ico8", "", 0));
        videoTypes.add(new CategoryItem("video_pinjie", "视频拼接", "home_ico5", "",0));
        videoTypes.add(new CategoryItem("video_resize", "尺寸编辑", "home_ico_resize", "", 0));
    }

    /**
     * 添加聊天视频类型
     */
    public static void addChatVideoType() {
        if (!containsCode("video_liaotian")) {
            // Insertion shifts the item previously at index 2 (video_tuwen) and everything after
            // it one place right.
            videoTypes.add(2, new CategoryItem("video_liaotian", "聊天视频", "home_ico25", "lable_7", 0));
        }
    }

    /**
     * 添加朋友圈视频类型
     */
    public static void addFriendCircleVideoType() {
        if (!containsCode("video_pyq")) {
            // Index 3 is counted in the list as it stands, so the result depends on whether the
            // chat type was added first.
            videoTypes.add(3, new CategoryItem("video_pyq", "朋友圈视频", "home_ico_pyq", "lable_1", 0));
        }
    }

    /**
     * 判断是否包含指定code
     */
    private static boolean containsCode(String code) {
        for (CategoryItem item : videoTypes) {
            // Codes are compared with equals on the argument, so an item with a null code never
            // matches.
            if (code.equals(item.code)) {
                return true;
            }
        }
        return false;
    }
}
