/*
 * Supplies the pieces for the not-yet-a-friend notice. The first is a LineInfo holding the fixed
 * hint text, split into per-word WordInfo entries that all share its color and size. The second is
 * an icon bitmap, loaded by drawable name through ChatBitmapCacheLoader, so repeated calls reuse
 * one decoded bitmap per name and size.
 */
package com.valnero.animation.widget.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.UID;

import java.util.ArrayList;

/**
 * 描述: 不是朋友，开启了朋友验证的文案
 */
public class RefuseMessageConfig {

    public static final String SEND_FRIEND_VERIFY = "发送朋友验证";
    public static final int ICON_MARGIN = 20;
    public static final int ICON_SIZE = 36;

    private static final String REFUSE_HINT_DEFAULT = "对方开启了朋友验证，你还不是他（她）朋友。请先发送朋友验证请求，对方验证通过后，才能聊天。";

    public static final int MESSAGE_MARGIN = 32;

    public static LineInfo createRefuseMessageLineInfo() {
        LineInfo recallLineInfo = new LineInfo();
        recallLineInfo.setSubLineMaxWidth(500);
        recallLineInfo.setId("sid_refuse");
        recallLineInfo.setId("sid_" + UID.next());
        recallLineInfo.setTextColor("#999999");
        recallLineInfo.setTextSize(20);
        recallLineInfo.setStr(REFUSE_HINT_DEFAULT);

        ArrayList<WordInfo> wordInfos = new ArrayList<>();
        // Newlines are removed before splitting. The pieces are read back by index through
        // getWord, and each becomes one WordInfo, in order.
        ArrayList strs = EditTextUtils.splitStrWidthEmoji(REFUSE_HINT_DEFAULT.replace("\n", ""));
        for (int i = 0; i < strs.size(); i++) {
            String text = EditTextUtils.getWord(strs, i);
            WordInfo info = new WordInfo();
            wordInfos.add(info);
            info.setText(text);
            info.setColor("#999999");
            info.setSize(20);
        }
        recallLineInfo.setWordInfos(wordInfos);
        recallLineInfo.setRenderMode(3);
        recallLineInfo.setAlignX(1);
        return recallLineInfo;
    }

    /**
     * Checks the cache first, keyed by name, width and height. On a miss it resolves the drawable
     * id from the name at runtime, decodes it at w by h, and caches the result under the same key.
     */
    private static Bitmap getDrawableBitmap(Context context, String resName, int w, int h) {
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(resName, w, h);
        if (bitmap != null) {
            return bitmap;
        }

        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has this name.
        int id = resources.getIdentifier(resName, "drawable", context.getPackageName());
        bitmap = BitmapUtils.decodeBitmap(context, id, w, h);
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, resName, w, h);
        return bitmap;
    }

    public static Bitmap getIconBitmap(Context context) {
        // Requests 60 by 60, so the cache entry is keyed by that size.
        return getDrawableBitmap(context, "ico_chat_refuse", 60, 60);
    }
}
