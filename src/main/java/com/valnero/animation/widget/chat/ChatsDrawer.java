/*
 * Lays out and paints a chat conversation onto a Canvas, using a fixed coordinate space 600 units
 * wide that draw scales to the real canvas width. The constructor first drops items whose media
 * file is missing, then builds the text drawables and the per-type message drawers.
 * computeEachItemPos stacks every item vertically into chatItemPositions, which is paired by index
 * with chatItemList, and computeEachItemBeginTime uses those positions to give each item its
 * appearance time and to set the total duration. When rendering, getTransY turns a time into a
 * vertical scroll offset, and draw paints the background, title bar, input bar and the visible
 * items at that offset. The mode field switches between editing, where tap areas for the delete
 * icon and the peiYin button are written back into the positions, and preview or compose, where
 * appearance, red-packet opening and the audio icon follow the timeline.
 */
package com.valnero.animation.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.BesselUtil;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.TypefaceUtil;
import com.valnero.animation.widget.chat.drawer.AudioMessageDrawer;
import com.valnero.animation.widget.chat.drawer.ChatEmojiDrawer;
import com.valnero.animation.widget.chat.drawer.ChatImgDrawer;
import com.valnero.animation.widget.chat.drawer.ChatSysImgMessageDrawer;
import com.valnero.animation.widget.chat.drawer.ChatTextDrawable;
import com.valnero.animation.widget.chat.drawer.ChatVideoDrawer;
import com.valnero.animation.widget.chat.drawer.HeaderImgDrawer;
import com.valnero.animation.widget.chat.drawer.NameCardDrawer;
import com.valnero.animation.widget.chat.drawer.RedPacketDrawer;
import com.valnero.animation.widget.chat.drawer.TransferDrawable;
import com.valnero.animation.widget.chat.drawer.TransferOpenDrawable;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance owns the layout and timing of one conversation. Its public computeXxx and onXxx
 * methods must be called after data edits, because nothing recomputes layout or timing
 * automatically.
 */
public class ChatsDrawer {

    //mode
    public static final int MODE_NORMAL = 0; //正常编辑状态，可点击配音入口
    /**
     * In this mode drawChatItems draws a delete icon on every visible bubble and stores its
     * rectangle as the item's deleteIconArea.
     */
    public static final int MODE_DELETE = 1; //删除状态
    /**
     * In this mode and in MODE_COMPOSE, items are hidden until their tUs when messages appear one
     * at a time. Recalls, red-packet and transfer opening also follow the timeline.
     */
    public static final int MODE_PREVIEW = 2; //预览
    /**
     * Only this mode advances AudioMessageInfo play steps from the timeline. MODE_NORMAL shows
     * play or stop buttons instead.
     */
    public static final int MODE_COMPOSE = 3; //合成中，语音图标变成动态播放

    //common
    public static final int HEADER_NICKNAME_MARGIN = 28; //头像与昵称的距离

    /**
     * getRoleNamePaint starts from this gray, but drawChatItems then overrides it with
     * getRoleColor, which falls back to black.
     */
    public static final String ROLE_NAME_COLOR = "#6D6D6D";
    public static final String SYSTEM_TEXT_COLOR = "#A3B0B9";
    /**
     * Side of the square avatar in 600-unit space. initLineInfos also subtracts it when it limits
     * text width.
     */
    private static final int HEADER_SIZE = 60; //头像尺寸

    /**
     * Color of the placeholder LineInfo that createEmptyMessageLineInfo builds for empty text
     * messages.
     */
    public static final String INPUT_CONTENT_HINT_COLOR = "#A0A0A0"; //输入框内容提示色
    public static final String INPUT_TEXT_COLOR = "#292929"; //输入框文本色

    //message
    public static final int ITEM_MARGIN_SMALL = 20; //小间距
    public static final int ITEM_MARGIN_BIG = 40; //大间距

    /**
     * Used to resolve drawable resources by name and to construct every drawer.
     */
    private Context mContext;

    /**
     * When non-empty, draw fills the whole canvas with this color and never looks at bgCropInfo.
     * An image background therefore needs this set to null or empty.
     */
    public String bgColor = "#E9EEF3";

    /**
     * Read on every draw, so a changeMode call takes effect on the next frame without any
     * recompute.
     */
    private int mode = MODE_NORMAL;

    /**
     * Measures and draws chat text, title bar texts, input text, recall hints and refuse hints.
     * initLineInfos replaces it with a new instance built from mLineInfos, so other code must not
     * keep a reference to it.
     */
    private ChatTextDrawable mTextDrawable;
    private ChatSysImgMessageDrawer mSystemImgDrawer;
    private ChatImgDrawer mChatImgDrawer;
    private ChatVideoDrawer mChatVideoDrawer;
    private HeaderImgDrawer mHeaderImgDrawer;
    private AudioMessageDrawer mAudioMessageDrawer;
    private RedPacketDrawer mRedPacketDrawer;
    private TransferOpenDrawable mTransferOpenDrawable;
    private TransferDrawable mTransferDrawable;
    private ChatEmojiDrawer mChatEmojiDrawer;
    private NameCardDrawer mNameCardDrawer;
    /**
     * Separate text drawable for system messages, built with its own width limit from
     * getSystemMessageBodyWidth.
     */
    private ChatTextDrawable mSystemTextDrawable;


    /**
     * getTitleBarHeight and drawInputBar read fields from it before any null check, so it has to
     * be non-null.
     */
    private TitleInputBarData mTitleInputBarData;
    /**
     * Lazily created placeholders that are reused for the life of the object, so each list rebuild
     * adds the same instances again.
     */
    private LineInfo emptyMessageLineInfo, emptySystemMessageLineInfo;
    /**
     * The LineInfos handed to mTextDrawable. initLineInfos clears and refills this list before it
     * builds a new drawable.
     */
    private ArrayList<LineInfo> mLineInfos;
    private ArrayList<LineInfo> mSystemLineInfos;

    /**
     * Width divided by height of the output. Layout height in units is 600 / ratio, so 0.5625
     * gives about 1066.7. setWHRatio does not recompute positions or times.
     */
    private float mWHRatio = 0.5625f; //宽高比,默认9：16

    private ChatCommonSetData mChatCommonSetData;

    /**
     * Set only by prepare, after the bitmap caches have been warmed.
     */
    private boolean isPrepared = false;

    /**
     * Applied to the canvas at the start of draw, so bitmaps and text on it are drawn with
     * anti-aliasing and bitmap filtering.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Whole timeline length in microseconds. It is written only by computeEachItemBeginTime and
     * includes a 2 s tail.
     */
    private long totalDurationUs = 0;

    /**
     * 背景裁剪
     */
    public MediaCropInfo bgCropInfo;

    //对话列表
    public ArrayList<ChatItemInfo> chatItemList;

    //每个 chatItemInfo 对应的位置信息
    public ArrayList<ChatItemPosition> chatItemPositions = new ArrayList<>();

    /**
     * The order matters: invalid items are removed before init, so positions and times are
     * computed only for the items that remain.
     */
    public ChatsDrawer(Context context, TitleInputBarData titleInputBarData, ArrayList<ChatItemInfo> chatItemInfoList, ChatCommonSetData setData) {
        this.mContext = context;
        this.mTitleInputBarData = titleInputBarData;
        this.chatItemList = chatItemInfoList;
        this.mChatCommonSetData = setData;

        // Also preloads every avatar into the shared bitmap cache as a side effect.
        removeInvalidItems();

        // Builds the text drawables before the positions, because position computation measures
        // text through them.
        init();
    }

    /**
     * 计算 chatItem 的 positioninfo
     *
     * @param chatItemInfo 聊天条目
     * @return chatItemPosition
     */
    private ChatItemPosition computeChatItemPosition(ChatItemInfo chatItemInfo) {
        // Areas are in item-local coordinates: y = 0 is the item's top and x is in the 600-unit
        // width. computeEachItemPos later stores the item's posY separately. The height set here
        // is what the stacking uses, so every branch must set it.
        ChatItemPosition chatItemPosition;
        float height = 0;
        RectF messageArea = null, headerArea = null, nickNameArea = null, peiYinArea = null;

        if (chatItemInfo.isRecalled()) {
            /******************************************************************
             * 撤回
             */
            LineInfo recallLineInfo = chatItemInfo.getRecallMessageLineInfo();
            Rect rect = mTextDrawable.getBounds(recallLineInfo);
            // Centered on x = 300, half the 600 width. A 200-wide hint spans 200..400. The integer
            // halving drops half a unit for odd widths.
            messageArea = new RectF(300.0F - rect.width() / 2, 0, rect.width() / 2 + 300.0F, rect.height());
            height = rect.height();
            chatItemPosition = new ChatItemPosition(headerArea, nickNameArea, messageArea, peiYinArea);
            chatItemPosition.setHeight(height);
            return chatItemPosition;
        } else if (chatItemInfo.getRoleInfo() instanceof SystemRoleInfo) {
            /******************************************************************
             * 系统消息
             */
            Rect rect;
            if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                LineInfo systemLineInfo = ((SystemMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo();
                // Empty system text is measured with the placeholder, so the item keeps the same
                // size the placeholder draws at.
                if (TextUtils.isEmpty(systemLineInfo.getStr())) { //空文本时用占位文本
                    rect = mSystemTextDrawable.getBounds(createEmptySystemMessageLineInfo());
                } else {
                    rect = mSystemTextDrawable.getBounds(systemLineInfo);
                }
                messageArea = new RectF(300.0F - rect.width() / 2, 0, rect.width() / 2 + 300.0F, rect.height());
                height = rect.height();
            } else if (chatItemInfo.getMessageInfo() instanceof SystemImgMessageInfo) {
                // Uses the same 300x300 cache key that drawChatItems later reads, so a successful
                // decode here is reused while drawing.
                Bitmap bitmap = getImgBitmap(((SystemImgMessageInfo) (chatItemInfo.getMessageInfo())).getPath());
                // An undecodable system image gives no position, and computeEachItemPos then gives
                // the item an empty one.
                if (bitmap == null) {
                    return null;
                }

                rect = mSystemImgDrawer.getBounds(bitmap);
                messageArea = new RectF(300.0F - rect.width() / 2, 0, rect.width() / 2 + 300.0F, rect.height());

                height = rect.height();
            }
        } else {
            //头像
            if (!chatItemInfo.isRight()) {
                // Left avatars sit at the left margin and right avatars mirror them from x = 600.
                // With a header margin of 1 the margin is 25, which gives 25..85 on the left and
                // 515..575 on the right.
                headerArea = new RectF(getLeftMargin(), 0, getLeftMargin() + HEADER_SIZE, HEADER_SIZE);
            } else {
                headerArea = new RectF(600.0F - getLeftMargin() - HEADER_SIZE, 0, 600.0F - getLeftMargin(), HEADER_SIZE);
            }

            //昵称
            Rect nickNameRect = getTextWidthHeight(getRoleName(chatItemInfo.getRoleInfo()), getRoleNamePaint(Paint.Align.RIGHT, chatItemInfo.getRoleInfo().getTextSize()));

            // The nickname box is centered vertically on the item's top edge, so half of it lies
            // above y = 0. drawChatItems draws the name with a baseline that centers on that same
            // line.
            if (!chatItemInfo.isRight()) {
                nickNameArea = new RectF(headerArea.right + HEADER_NICKNAME_MARGIN,
                        -nickNameRect.height() / 2,
                        headerArea.right + HEADER_NICKNAME_MARGIN + nickNameRect.width(),
                        nickNameRect.height() / 2);
            } else {
                // Right-side names end 28 units left of the avatar, mirroring the left layout.
                nickNameArea = new RectF(headerArea.left - HEADER_NICKNAME_MARGIN - nickNameRect.width(),
                        -nickNameRect.height() / 2,
                        headerArea.left - HEADER_NICKNAME_MARGIN,
                        nickNameRect.height() / 2);
            }

            Rect rect = null;

            // The nickname height is counted even when nicknames are hidden, because only the
            // nickname area is dropped further down.
            height += nickNameRect.height(); //昵称与内容之间没有间距
            //内容
            if (chatItemInfo.getMessageInfo() == null) {
                // A null message is measured with the placeholder text, so it gets the same bubble
                // size as empty text.
                rect = mTextDrawable.getBounds(createEmptyMessageLineInfo()); //没有消息时用占位文本
            } else if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                //文本消息
                if (TextUtils.isEmpty(((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo().getStr())) {
                    rect = mTextDrawable.getBounds(createEmptyMessageLineInfo());
                } else {
                    rect = mTextDrawable.getBounds(((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo());
                }
            } else if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                //图片消息
                Bitmap bitmap = getImgBitmap(((ImgMessageInfo) (chatItemInfo.getMessageInfo())).getImgPath());
                if (bitmap == null) {
                    // An image that cannot be decoded gives no position, matching the system-image
                    // case above.
                    return null;
                }
                rect = mChatImgDrawer.getBounds(bitmap, getImgMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                //视频消息
                Bitmap videoThumnail = getVideoThumbBitmap(((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getVideoPath());
                // The thumbnail may be null when the file or thumbnail extraction fails, and it is
                // passed to the drawer as it is.
                rect = mChatVideoDrawer.getBounds(videoThumnail, getVideoMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                rect = mRedPacketDrawer.getBounds(getRedPackageAndTransferMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof TransferMessageInfo) {
                rect = mTransferDrawable.getBounds(getRedPackageAndTransferMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
                rect = mTransferOpenDrawable.getBounds(getRedPackageAndTransferMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                // The audio drawer returns float bounds, which are truncated to whole units here
                // like the other message kinds.
                RectF rectF = mAudioMessageDrawer.getBounds(((AudioMessageInfo) (chatItemInfo.getMessageInfo())).getAudioDurationS());
                rect = new Rect(0, 0, (int) rectF.width(), (int) rectF.height());
            } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                //表情消息
                rect = mChatEmojiDrawer.getBounds(getEmojiMessageBodyWidth());
            } else if (chatItemInfo.getMessageInfo() instanceof NameCardMessageInfo) {
                //名片消息
                rect = mNameCardDrawer.getBounds(getRedPackageAndTransferMessageBodyWidth());
            }

            //算上内边距
            float gap = 15;
            // The gap is the offset from the item top to the message content. It is 15, plus 15 ×
            // textSize when nicknames are shown, so a text size of 1 gives 30. drawChatItems
            // translates by the same amount before drawing the message.
            if (mChatCommonSetData.isShowNickName()) {
                gap += (chatItemInfo.getRoleInfo().getTextSize() * 60 / 4);
            }
            if (!chatItemInfo.isRight()) {
                if (chatItemInfo.getMessageInfo() == null || chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                    // Text bubbles add 10 units of padding on the avatar side and 15 elsewhere.
                    // With nickname left 113, text 200x40 and gap 30, the area is (103, 15, 328,
                    // 85).
                    messageArea = new RectF(
                            nickNameArea.left - 10,
                            gap - 15,
                            nickNameArea.left + rect.width() + 15,
                            gap + rect.height() + 15);
                } else if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof TransferMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof NameCardMessageInfo) {
                    // These kinds start 10 units toward the avatar and are raised by 15 units, so
                    // the area keeps the drawer's height exactly.
                    messageArea = new RectF(
                            nickNameArea.left - 10,
                            gap - 15,
                            nickNameArea.left + rect.width(),
                            gap + rect.height() - 15);
                } else {
                    // Images, videos and emoji sit exactly at the gap with no padding.
                    messageArea = new RectF(
                            nickNameArea.left,
                            gap,
                            nickNameArea.left + rect.width(),
                            gap + rect.height());
                }
                if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                    // A 30x30 peiYin area sits 10 units outside the audio bubble and is centered
                    // on it vertically.
                    peiYinArea = new RectF(messageArea.right + 10, messageArea.centerY() - 15,
                            messageArea.right + 10 + 30, messageArea.centerY() + 15);
                } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                    // For video, the 60x60 peiYin area is centered on the message, where the play
                    // icon is drawn.
                    peiYinArea = new RectF(messageArea.centerX() - 30, messageArea.centerY() - 30,
                            messageArea.centerX() + 30, messageArea.centerY() + 30);
                }
            } else {
                if (chatItemInfo.getMessageInfo() == null || chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                    // Mirrors the left text bubble: 15 units of padding on the avatar-facing side,
                    // 10 on the outer edge, and 15 above and below.
                    messageArea = new RectF(
                            nickNameArea.right - rect.width() - 15,
                            gap - 15,
                            nickNameArea.right + 10,
                            gap + rect.height() + 15);
                } else if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof TransferMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo
                        || chatItemInfo.getMessageInfo() instanceof NameCardMessageInfo) {
                    messageArea = new RectF(
                            nickNameArea.right - rect.width(),
                            gap - 15,
                            nickNameArea.right + 10,
                            gap + rect.height() - 15);
                } else {
                    messageArea = new RectF(
                            nickNameArea.right - rect.width(),
                            gap,
                            nickNameArea.right,
                            gap + rect.height());
                }
                if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                    // Mirror of the left audio case: 30x30, placed 10 units to the left of the
                    // bubble.
                    peiYinArea = new RectF(messageArea.left - 10 - 30, messageArea.centerY() - 15,
                            messageArea.left - 10, messageArea.centerY() + 15);
                } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                    peiYinArea = new RectF(messageArea.centerX() - 30, messageArea.centerY() - 30,
                            messageArea.centerX() + 30, messageArea.centerY() + 30);
                }
            }

            // Item height is the nickname height plus the message area height, for example 24 + 70
            // = 94.
            height += messageArea.height();
        }

        if (chatItemInfo.isRefused()) {
            // Refused items grow by 32 units plus the hint height. drawChatItems draws the hint 32
            // units below the message area so it fits in this space.
            height += 32 + mTextDrawable.getBounds(chatItemInfo.getRefuseHintLineInfo()).height();
        }

        // The nickname area is dropped only after it has served as the anchor for the message
        // area, so the bubble position does not depend on this setting.
        if (!mChatCommonSetData.isShowNickName()) {
            nickNameArea = null;
        }

        chatItemPosition = new ChatItemPosition(headerArea, nickNameArea, messageArea, peiYinArea);

        chatItemPosition.setHeight(height);
        return chatItemPosition;
    }

    /**
     * 创建一个空的文本用来占位
     */
    private LineInfo createEmptyMessageLineInfo() {
        // Returns the same instance on every call once it exists. That instance sits in
        // mLineInfos, so mTextDrawable knows it.
        if (emptyMessageLineInfo != null) return emptyMessageLineInfo;
        LineInfo emptyInfo = new LineInfo();
        emptyInfo.setId("sid_empty");
        emptyInfo.setTextColor(INPUT_CONTENT_HINT_COLOR);
        emptyInfo.setTextSize(22);
        emptyInfo.setStr("请点击设置内容");
        emptyInfo.setAlignX(0);
        emptyMessageLineInfo = emptyInfo;
        return emptyMessageLineInfo;
    }

    /**
     * 创建一个空的系统消息文本用来占位
     */
    private LineInfo createEmptySystemMessageLineInfo() {
        // The system placeholder is cached the same way and is added to mSystemLineInfos.
        if (emptySystemMessageLineInfo != null) return emptySystemMessageLineInfo;
        LineInfo emptyInfo = new LineInfo();
        emptyInfo.setId("sid_system_text_empty");
        emptyInfo.setTextColor(SYSTEM_TEXT_COLOR);
        emptyInfo.setTextSize(18);
        emptyInfo.setStr("点击输入消息");
        emptyInfo.setAlignX(0);
        emptySystemMessageLineInfo = emptyInfo;
        return emptySystemMessageLineInfo;
    }

    /**
     * 绘制聊天item
     *
     * @param canvas
     */
    private void drawChatItems(Canvas canvas, long timeUs, float transY) {
        // Items and positions are paired by index. Until computeEachItemPos has run for the
        // current items, the sizes differ and nothing is drawn.
        if (chatItemList.size() != chatItemPositions.size()) {
            return;
        }

        // The lock is held for the whole frame, so computeEachItemPos and the other locked writers
        // wait until drawing finishes.
        synchronized (chatItemList) {

            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemPosition chatItemPosition = chatItemPositions.get(i);
                ChatItemInfo chatItemInfo = chatItemList.get(i);

                // Cleared every frame, so only items that actually draw a peiYin button in this
                // frame keep a tap area.
                chatItemPosition.setPeiYinBtnArea(null);

                // Only the one-at-a-time animation hides items by time. Scroll mode shows every
                // item and relies on transY instead.
                if (mChatCommonSetData.getMessageAppearAnimation() == 0) { //逐条显示
                    if ((mode == MODE_PREVIEW || mode == MODE_COMPOSE)) {
                        if (timeUs < chatItemInfo.getTUs()) {
                            continue;
                        }
                    }
                }

                //即使是第一页，超过可视区域的也不用绘制
                if (chatItemPosition.getPosY() + transY > canvas.getHeight() * 600.0F / canvas.getWidth()) {
                    // The right side is the canvas height in 600-unit space, for example about
                    // 1066.7 for 1080x1920. Items whose shifted top lies below it are skipped, and
                    // the clip set in draw hides anything nearer than that.
                    continue;
                }

                //已滚出顶部的也不需要绘制了
                if (chatItemPosition.getPosY() + chatItemPosition.getHeight() + mChatCommonSetData.getHeaderMargin() + transY < 0) {
                    // Items whose bottom, plus the header margin, is above the list top after
                    // scrolling are skipped.
                    continue;
                }

                //如果消息撤回了，则显示撤回提示
                if ((mode == MODE_PREVIEW || mode == MODE_COMPOSE) && chatItemInfo.getRecallTimeUs() > 0
                        && timeUs > chatItemInfo.getTUs() + chatItemInfo.getRecallTimeUs()) {
                    // After tUs + recallTimeUs the recall hint replaces the whole item. The
                    // continue also skips the delete icon and the refuse hint.
                    canvas.save();
                    canvas.translate(0, chatItemPosition.getPosY());
                    mTextDrawable.drawCenter(canvas, chatItemInfo.getRecallMessageLineInfo(), -1, false, false);
                    canvas.restore();
                    continue;
                }

                // Fetched for every item, system roles included, which warms the avatar cache even
                // where no avatar is drawn.
                Bitmap headerBitmap = getHeaderBitmap(chatItemInfo.getRoleInfo());
                RectF messageArea = chatItemPosition.getMessageArea();

                if (chatItemInfo.getRoleInfo() instanceof SystemRoleInfo) {
                    /******************************************************************
                     * 系统消息
                     */
                    if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                        canvas.save();
                        canvas.translate(0, chatItemPosition.getPosY());
                        LineInfo lineInfo = ((SystemMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo();
                        boolean isEmpty = false;
                        if (TextUtils.isEmpty(lineInfo.getStr())) { //没有内容，显示占位文本
                            lineInfo = createEmptySystemMessageLineInfo();
                            isEmpty = true;
                        }
                        // Only placeholder-free system text in MODE_NORMAL gets a peiYin button.
                        final boolean[] showPeiYinBtn = {!isEmpty && mode == MODE_NORMAL};
                        mSystemTextDrawable.drawCenter(canvas, lineInfo, ((SystemMessageInfo) chatItemInfo.getMessageInfo()).getPopStyle(), showPeiYinBtn[0], chatItemInfo.hasPeiYin());
                        if (showPeiYinBtn[0]) {
                            // The button rectangle from the drawable is shifted by the message
                            // area's top-left, so it stays item-local like messageArea, without
                            // posY.
                            float dx = chatItemPosition.getMessageArea().left;
                            float dy = chatItemPosition.getMessageArea().top;
                            RectF rectF = mSystemTextDrawable.getPeiYinBtnArea();
                            chatItemPosition.setPeiYinBtnArea(new RectF(dx + rectF.left, dy + rectF.top, dx + rectF.right, dy + rectF.bottom));
                        }
                        canvas.restore();
                    } else if (chatItemInfo.getMessageInfo() instanceof SystemImgMessageInfo) {
                        canvas.save();
                        canvas.translate(0, chatItemPosition.getPosY());
                        Bitmap bitmap = getImgBitmap(((SystemImgMessageInfo) (chatItemInfo.getMessageInfo())).getPath());
                        if (bitmap != null)
                            mSystemImgDrawer.draw(canvas, bitmap);
                        canvas.restore();
                    }
                } else if (chatItemInfo.isRight()) {
                    /******************************************************************
                     * 右对齐
                     */
                    canvas.save();
                    // The origin moves to the right avatar's left edge. The nickname and message
                    // below are drawn at negative x from there.
                    canvas.translate(600.0F - getRightMargin() - HEADER_SIZE, chatItemPosition.getPosY());
                    mHeaderImgDrawer.draw(canvas, headerBitmap, chatItemInfo.getRoleInfo().getHeaderImgShape());
                    if (mChatCommonSetData.isShowNickName()) {
                        canvas.save();
                        canvas.translate(-HEADER_NICKNAME_MARGIN, 0);
                        Paint nickNamePaint = getRoleNamePaint(Paint.Align.RIGHT, chatItemInfo.getRoleInfo().getTextSize());
                        nickNamePaint.setColor(Color.parseColor(getRoleColor(chatItemInfo.getRoleInfo())));
                        String roleFontPath = getRoleFontPath(chatItemInfo.getRoleInfo());
                        if (TextUtils.isEmpty(roleFontPath)) {
                            nickNamePaint.setTypeface(null);
                        } else {
                            nickNamePaint.setTypeface(TypefaceUtil.createTypeface(roleFontPath));
                        }
                        Paint.FontMetricsInt fontMetrics = nickNamePaint.getFontMetricsInt();
                        // This baseline centers the glyph box on y = 0. With top −20 and bottom 5,
                        // integer division gives −7, so the baseline is 7.
                        float baseLine = 0 - (fontMetrics.bottom + fontMetrics.top) / 2;
                        canvas.drawText(getRoleName(chatItemInfo.getRoleInfo()), 0, baseLine, nickNamePaint);
                        canvas.restore();
                    }

                    canvas.save();
                    if (mChatCommonSetData.isShowNickName()) {
                        // The origin ends at nickNameArea.right and gap, the same anchor
                        // computeChatItemPosition uses for the right edge of the message.
                        canvas.translate(-HEADER_NICKNAME_MARGIN, 15 + chatItemInfo.getRoleInfo().getTextSize() * 60 / 4);
                    } else {
                        canvas.translate(-HEADER_NICKNAME_MARGIN, 15);
                    }

                    if (chatItemInfo.getMessageInfo() == null) {
                        mTextDrawable.drawRight(canvas, createEmptyMessageLineInfo(), 0, false, false, false); //没有消息时用占位文本
                    } else if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                        if (TextUtils.isEmpty(((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo().getStr())) { //空文本，显示占位文本
                            mTextDrawable.drawRight(canvas, createEmptyMessageLineInfo(), 0, false, false, false);
                        } else {
                            mTextDrawable.drawRight(canvas, ((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo(), chatItemInfo.getMessageInfo().getPopStyle(),
                                    chatItemInfo.isRefused(), mode == MODE_NORMAL, chatItemInfo.hasPeiYin());
                            if (mode == MODE_NORMAL) {//是否显示配音入口
                                // The 15 units on each axis match the text bubble padding, turning
                                // drawable-local button coordinates into item-local ones.
                                float dx = 15 + chatItemPosition.getMessageArea().left;
                                float dy = 15 + chatItemPosition.getMessageArea().top;
                                RectF rectF = mTextDrawable.getPeiYinBtnArea();
                                chatItemPosition.setPeiYinBtnArea(new RectF(dx + rectF.left, dy + rectF.top, dx + rectF.right, dy + rectF.bottom));
                            }
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                        Bitmap bitmap = getImgBitmap(((ImgMessageInfo) (chatItemInfo.getMessageInfo())).getImgPath());
                        if (bitmap != null)
                            mChatImgDrawer.drawRight(canvas, bitmap, chatItemInfo.getMessageInfo().getPopStyle(),
                                    chatItemInfo.isRefused(), getImgMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                        Bitmap bitmap = getVideoThumbBitmap(((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getVideoPath());
                        // The play icon bitmap comes from the shared cache at 60x60 on every
                        // frame.
                        Bitmap directLiveIcon = getDrawableBitmap("chat_video_play", 60, 60);
                        String formatTime = ((VideoMessageInfo) chatItemInfo.getMessageInfo()).getFormatDuration();
                        mChatVideoDrawer.drawRight(canvas, bitmap, directLiveIcon, formatTime,
                                chatItemInfo.getMessageInfo().getPopStyle(), chatItemInfo.isRefused(),
                                getVideoMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                        //红包消息
                        if (mode == MODE_NORMAL || mode == MODE_DELETE) { //编辑状态不显示动画
                            // Editing modes always draw the red packet closed.
                            mRedPacketDrawer.drawRight(canvas, ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getText(), ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getMoney(),
                                    chatItemInfo.getMessageInfo().getPopStyle(), false, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        } else {
                            RedPacketMessageInfo redPacketMessageInfo = (RedPacketMessageInfo) chatItemInfo.getMessageInfo();
                            // The packet opens once timeUs reaches tUs plus openTime seconds, and
                            // an openTime of 0 never opens. With tUs 3,000,000 and openTime 2 it
                            // opens at 5,000,000 µs.
                            boolean hasOpen = redPacketMessageInfo.getOpenTime() != 0 && !(timeUs < chatItemInfo.getTUs() + (redPacketMessageInfo.getOpenTime() * 1000 * 1000));
                            mRedPacketDrawer.drawRight(canvas, ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getText(), ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getMoney(),
                                    chatItemInfo.getMessageInfo().getPopStyle(), hasOpen, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                        EmojiMessageInfo emojiMessageInfo = (EmojiMessageInfo) chatItemInfo.getMessageInfo();
                        if(mode == MODE_NORMAL || mode == MODE_DELETE){
                            // Editing modes pass a fixed time of 0, and preview or compose pass
                            // the frame time.
                            mChatEmojiDrawer.drawRight(canvas, emojiMessageInfo.getEmojiPath(), 0, chatItemInfo.isRefused(), getEmojiMessageBodyWidth());
                        }else{
                            mChatEmojiDrawer.drawRight(canvas, emojiMessageInfo.getEmojiPath(), timeUs, chatItemInfo.isRefused(), getEmojiMessageBodyWidth());
                        }

                    } else if (chatItemInfo.getMessageInfo() instanceof TransferMessageInfo) {
                        //转账消息
                        if (mode == MODE_NORMAL || mode == MODE_DELETE) { //编辑状态不显示动画
                            mTransferDrawable.drawRight(canvas, (TransferMessageInfo) chatItemInfo.getMessageInfo(),
                                    false, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        } else {
                            TransferMessageInfo transferMessageInfo = (TransferMessageInfo) chatItemInfo.getMessageInfo();
                            boolean hasOpen = transferMessageInfo.getOpenTime() != 0 && !(timeUs < chatItemInfo.getTUs() + (transferMessageInfo.getOpenTime() * 1000 * 1000));
                            mTransferDrawable.drawRight(canvas, (TransferMessageInfo) chatItemInfo.getMessageInfo(),
                                    hasOpen, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
                        //转账收款消息
                        mTransferOpenDrawable.drawRight(canvas, (TransferOpenMessageInfo) chatItemInfo.getMessageInfo(), chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof NameCardMessageInfo) {
                        //名片消息
                        mNameCardDrawer.drawRight(canvas, (NameCardMessageInfo) chatItemInfo.getMessageInfo(),
                                chatItemInfo.getMessageInfo().getPopStyle(), chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                        // The button stays null outside MODE_NORMAL, so delete, preview and
                        // compose draw no play or stop button.
                        Bitmap bitmap = null;
                        //语音时间
                        if (mode == MODE_NORMAL) {
                            if (((AudioMessageInfo) chatItemInfo.getMessageInfo()).isPlaying()) {
                                //停止按钮
                                bitmap = getDrawableBitmap("chat_audio_stop", 60, 60);
                            } else {
                                //播放按钮
                                bitmap = getDrawableBitmap("chat_audio_play", 60, 60);
                            }
                        } else if (mode == MODE_COMPOSE) {
                            //导出合成时，语音图标变成动态播放
                            long chatItemUs = chatItemInfo.getTUs();
                            // The audio duration in seconds is converted to microseconds before
                            // the range test.
                            long audioEndUs = chatItemUs + (long) (((AudioMessageInfo) chatItemInfo.getMessageInfo()).getAudioDurationS() * 1000 * 1000);
                            if (timeUs > chatItemUs && timeUs < audioEndUs) {
                                //播放中
                                int step = (int) ((timeUs - chatItemUs) / (500 * 1000));
                                ((AudioMessageInfo) chatItemInfo.getMessageInfo()).setPlayStep(step);
                            } else {
                                //不在播放中
                                ((AudioMessageInfo) chatItemInfo.getMessageInfo()).setPlayStep(0);
                            }
                        }
                        // The icon name is read after this frame's play step has been set above.
                        Bitmap voiceBitmap = getDrawableBitmap(((AudioMessageInfo) chatItemInfo.getMessageInfo()).getVoiceIcon(), 20, 20);
                        mAudioMessageDrawer.drawRight(canvas, ((AudioMessageInfo) chatItemInfo.getMessageInfo()).getAudioDurationS(), chatItemInfo.getMessageInfo().getPopStyle(), bitmap, voiceBitmap, chatItemInfo.isRefused());
                    }
                    // The first restore undoes the message translate, and the second undoes the
                    // avatar translate.
                    canvas.restore();
                    canvas.restore();
                } else {
                    /******************************************************************
                     * 左对齐
                     */
                    //头像
                    canvas.save();
                    // For left items the origin is the avatar's top-left, and the name and message
                    // are drawn to its right.
                    canvas.translate(getLeftMargin(), chatItemPosition.getPosY());
                    mHeaderImgDrawer.draw(canvas, headerBitmap, chatItemInfo.getRoleInfo().getHeaderImgShape());

                    if (mChatCommonSetData.isShowNickName()) {
                        //昵称
                        canvas.save();
                        // This offset puts the nickname at nickNameArea.left, with left alignment.
                        canvas.translate(HEADER_SIZE + HEADER_NICKNAME_MARGIN, 0);
                        Paint nickNamePaint = getRoleNamePaint(Paint.Align.LEFT, chatItemInfo.getRoleInfo().getTextSize());
                        nickNamePaint.setColor(Color.parseColor(getRoleColor(chatItemInfo.getRoleInfo())));
                        String roleFontPath = getRoleFontPath(chatItemInfo.getRoleInfo());
                        if (TextUtils.isEmpty(roleFontPath)) {
                            nickNamePaint.setTypeface(null);
                        } else {
                            nickNamePaint.setTypeface(TypefaceUtil.createTypeface(roleFontPath));
                        }
                        Paint.FontMetricsInt fontMetrics = nickNamePaint.getFontMetricsInt();
                        float baseLine = 0 - (fontMetrics.bottom + fontMetrics.top) / 2;
                        canvas.drawText(getRoleName(chatItemInfo.getRoleInfo()), 0, baseLine, nickNamePaint);
                        canvas.restore();
                    }
                    canvas.save();
                    if (mChatCommonSetData.isShowNickName()) {
                        // Moves to nickNameArea.left and the same gap used for layout.
                        canvas.translate(HEADER_SIZE + HEADER_NICKNAME_MARGIN, 15 + chatItemInfo.getRoleInfo().getTextSize() * 60 / 4);
                    } else {
                        canvas.translate(HEADER_SIZE + HEADER_NICKNAME_MARGIN, 15);
                    }

                    if (chatItemInfo.getMessageInfo() == null) {
                        mTextDrawable.drawLeft(canvas, createEmptyMessageLineInfo(), 0, false, false, false); //没有消息时用占位文本
                    } else if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                        //消息内容
                        if (TextUtils.isEmpty(((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo().getStr())) {
                            mTextDrawable.drawLeft(canvas, createEmptyMessageLineInfo(), 0, false, false, false);
                        } else {
                            mTextDrawable.drawLeft(canvas, ((TextMessageInfo) (chatItemInfo.getMessageInfo())).getLineInfo(), chatItemInfo.getMessageInfo().getPopStyle(),
                                    chatItemInfo.isRefused(), mode == MODE_NORMAL, chatItemInfo.hasPeiYin());
                            if (mode == MODE_NORMAL) {
                                // The 10 and 15 match the left text bubble's padding of 10 on the
                                // avatar side and 15 on top.
                                float dx = 10 + chatItemPosition.getMessageArea().left;
                                float dy = 15 + chatItemPosition.getMessageArea().top;
                                RectF rectF = mTextDrawable.getPeiYinBtnArea();
                                chatItemPosition.setPeiYinBtnArea(new RectF(dx + rectF.left, dy + rectF.top, dx + rectF.right, dy + rectF.bottom));
                            }
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                        Bitmap bitmap = getImgBitmap(((ImgMessageInfo) (chatItemInfo.getMessageInfo())).getImgPath());
                        if (bitmap != null)
                            mChatImgDrawer.drawLeft(canvas, bitmap, chatItemInfo.getMessageInfo().getPopStyle(),
                                    chatItemInfo.isRefused(), getImgMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                        Bitmap bitmap = getVideoThumbBitmap(((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getVideoPath());
                        Bitmap directLiveIcon = getDrawableBitmap("chat_video_play", 60, 60);
                        String formatTime = ((VideoMessageInfo) chatItemInfo.getMessageInfo()).getFormatDuration();
                        mChatVideoDrawer.drawLeft(canvas, bitmap, directLiveIcon, formatTime,
                                chatItemInfo.getMessageInfo().getPopStyle(), chatItemInfo.isRefused(),
                                getVideoMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                        //红包消息
                        if (mode == MODE_NORMAL || mode == MODE_DELETE) { //编辑状态不显示动画
                            mRedPacketDrawer.drawLeft(canvas, ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getText(), ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getMoney(),
                                    chatItemInfo.getMessageInfo().getPopStyle(), false, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        } else {
                            RedPacketMessageInfo redPacketMessageInfo = (RedPacketMessageInfo) chatItemInfo.getMessageInfo();
                            boolean hasOpen = redPacketMessageInfo.getOpenTime() != 0 && !(timeUs < chatItemInfo.getTUs() + (redPacketMessageInfo.getOpenTime() * 1000 * 1000));
                            mRedPacketDrawer.drawLeft(canvas, ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getText(), ((RedPacketMessageInfo) chatItemInfo.getMessageInfo()).getMoney(),
                                    chatItemInfo.getMessageInfo().getPopStyle(), hasOpen, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                        EmojiMessageInfo emojiMessageInfo = (EmojiMessageInfo) chatItemInfo.getMessageInfo();
                        if(mode == MODE_NORMAL || mode == MODE_DELETE){
                            mChatEmojiDrawer.drawLeft(canvas, emojiMessageInfo.getEmojiPath(), 0, chatItemInfo.isRefused(), getEmojiMessageBodyWidth());
                        }else{
                            mChatEmojiDrawer.drawLeft(canvas, emojiMessageInfo.getEmojiPath(), timeUs, chatItemInfo.isRefused(), getEmojiMessageBodyWidth());
                        }

                    } else if (chatItemInfo.getMessageInfo() instanceof TransferMessageInfo) {
                        //转账消息
                        if (mode == MODE_NORMAL || mode == MODE_DELETE) { //编辑状态不显示动画
                            mTransferDrawable.drawLeft(canvas, (TransferMessageInfo) chatItemInfo.getMessageInfo(),
                                    false, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        } else {
                            // MODE_PREVIEW, MODE_COMPOSE
                            TransferMessageInfo transferMessageInfo = (TransferMessageInfo) chatItemInfo.getMessageInfo();
                            boolean hasOpen = transferMessageInfo.getOpenTime() != 0 && !(timeUs < chatItemInfo.getTUs() + (transferMessageInfo.getOpenTime() * 1000 * 1000));
                            mTransferDrawable.drawLeft(canvas, (TransferMessageInfo) chatItemInfo.getMessageInfo(),
                                    hasOpen, chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                        }
                    } else if (chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
                        //转账收款消息
                        mTransferOpenDrawable.drawLeft(canvas, (TransferOpenMessageInfo) chatItemInfo.getMessageInfo(), chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof NameCardMessageInfo) {
                        //名片消息
                        mNameCardDrawer.drawLeft(canvas, (NameCardMessageInfo) chatItemInfo.getMessageInfo(),
                                chatItemInfo.getMessageInfo().getPopStyle(), chatItemInfo.isRefused(), getRedPackageAndTransferMessageBodyWidth());
                    } else if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                        // On this side the icon name is read before the play step below is updated
                        // for this frame.
                        Bitmap voiceBitmap = getDrawableBitmap(((AudioMessageInfo) chatItemInfo.getMessageInfo()).getVoiceIcon(), 20, 20);
                        Bitmap bitmap = null;
                        //语音时间
                        if (mode == MODE_NORMAL) {
                            if (((AudioMessageInfo) chatItemInfo.getMessageInfo()).isPlaying()) {
                                //停止按钮
                                bitmap = getDrawableBitmap("chat_audio_stop", 60, 60);
                            } else {
                                //播放按钮
                                bitmap = getDrawableBitmap("chat_audio_play", 60, 60);
                            }
                        } else if (mode == MODE_COMPOSE) {
                            //导出合成时，语音图标变成动态播放
                            long chatItemUs = chatItemInfo.getTUs();
                            long audioEndUs = chatItemUs + (long) (((AudioMessageInfo) chatItemInfo.getMessageInfo()).getAudioDurationS() * 1000 * 1000);
                            if (timeUs > chatItemUs && timeUs < audioEndUs) {
                                //播放中
                                int step = (int) ((timeUs - chatItemUs) / (500 * 1000));
                                ((AudioMessageInfo) chatItemInfo.getMessageInfo()).setPlayStep(step);
                            } else {
                                //不在播放中
                                ((AudioMessageInfo) chatItemInfo.getMessageInfo()).setPlayStep(0);
                            }
                        }
                        mAudioMessageDrawer.drawLeft(canvas, ((AudioMessageInfo) chatItemInfo.getMessageInfo()).getAudioDurationS(), chatItemInfo.getMessageInfo().getPopStyle(), bitmap, voiceBitmap, chatItemInfo.isRefused());
                    }
                    canvas.restore();
                    canvas.restore();
                }

                //删除按钮
                RectF deleteIconArea = null;
                // The icon goes on the bubble corner facing the screen center: the left edge for
                // right-hand items and the right edge for left-hand ones.
                if (mode == MODE_DELETE) {
                    canvas.save();
                    canvas.translate(0, chatItemPosition.getPosY());
                    if (chatItemInfo.isRight()) {
                        deleteIconArea = drawDeleteIcon(canvas, messageArea.left, messageArea.top - 5);
                    } else {
                        deleteIconArea = drawDeleteIcon(canvas, messageArea.right, messageArea.top - 5);
                    }
                    canvas.restore();
                }
                // Setting null clears the area left over from an earlier delete-mode frame once
                // the mode changes.
                chatItemPosition.setDeleteIconArea(deleteIconArea); //删除按钮区域

                // Repeats the open test used for the bubble itself, so the notice appears in the
                // same frame the packet opens.
                if (chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo && (mode == MODE_PREVIEW || mode == MODE_COMPOSE)) {
                    //领取了红包的文案提示
                    boolean hasOpen = false;
                    RedPacketMessageInfo redPacketMessageInfo = (RedPacketMessageInfo) chatItemInfo.getMessageInfo();
                    if (redPacketMessageInfo.getOpenTime() != 0) {
                        if (!(timeUs < chatItemInfo.getTUs() + (redPacketMessageInfo.getOpenTime() * 1000 * 1000))) {
                            hasOpen = true;
                        }
                    }
                    if (hasOpen) {
                        RectF messageArea1 = chatItemPosition.getMessageArea();
                        canvas.save();
                        // The notice starts 10 units above the bubble's bottom edge, in list
                        // coordinates.
                        canvas.translate(0, chatItemPosition.getPosY() + messageArea1.bottom - 10);
                        mRedPacketDrawer.drawOpenMessage(canvas, redPacketMessageInfo.getOpenNotice());
                        canvas.restore();
                    }
                }

                if (chatItemInfo.isRefused()) {
                    canvas.save();
                    // Placed 32 units below the message area, inside the extra height
                    // computeChatItemPosition reserved for refused items.
                    canvas.translate(0, chatItemPosition.getPosY() + 32 + chatItemPosition.getMessageArea().bottom);
                    mTextDrawable.drawCenter(canvas, chatItemInfo.getRefuseHintLineInfo(), -1, false, false);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * 绘制删除按钮
     *
     * @param canvas
     * @param tipX   聊天消息区域右边或左边坐标
     * @param tipY   聊天消息区域顶部坐标
     * @return 删除按钮区域
     */
    private RectF drawDeleteIcon(Canvas canvas, float tipX, float tipY) {
        // The icon is a 30x30 square centered at (tipX, tipY + 10). With tipY = top − 5 and a top
        // of 15, it spans y 5..35. The returned rectangle is item-local.
        Bitmap bitmap = getDrawableBitmap("ico_chat_delete", 30, 30);
        Rect mFrom = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF iconRectF = new RectF(tipX - 15, tipY - 15 + 10, tipX + 15, tipY + 15 + 10);
        canvas.drawBitmap(bitmap, mFrom, iconRectF, null);
        return iconRectF;
    }

    /**
     * 绘制输入条
     *
     * @param canvas
     */
    private void drawInputBar(Canvas canvas, long timeUs) {

        if (!mTitleInputBarData.isInputBarShow()) return;

        // The state saved here is restored at the end. The translate below uses integer division,
        // so 1080x1920 gives 1066 − 78 = 988.
        canvas.save();

        //底部输入条
        canvas.translate(0, canvas.getHeight() * 600 / canvas.getWidth() - 78);//78 输入条高度
        Paint paint = new Paint();
        // The bar background is painted only when a color is set. The icons and the white input
        // box are drawn either way.
        if (mTitleInputBarData != null && !TextUtils.isEmpty(mTitleInputBarData.inputBarBgColor)) {
            paint.setColor(Color.parseColor(mTitleInputBarData.inputBarBgColor));
            canvas.drawRect(new RectF(0, 0, 600, 78), paint);
        }

        //语音
        Bitmap voiceBitmap = getDrawableBitmap("ico_chat_yuyin", 46, 46);
        Rect from = new Rect(0, 0, voiceBitmap.getWidth(), voiceBitmap.getHeight());
        // Fixed layout inside the 78-unit bar: voice icon at x 21..67, face at 461..507, add at
        // 530..576, each 46 tall from y 16.
        RectF rectF = new RectF(21, 16, 67, 62);
        canvas.drawBitmap(voiceBitmap, from, rectF, null);

        //表情
        Bitmap faceBitmap = getDrawableBitmap("ico_chat_face", 46, 46);
        Rect faceFrom = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
        RectF faceRectF = new RectF(461, 16, 507, 62);
        canvas.drawBitmap(faceBitmap, faceFrom, faceRectF, null);

        //+
        Bitmap addBitmap = getDrawableBitmap("ico_chat_add", 46, 46);
        Rect addFrom = new Rect(0, 0, addBitmap.getWidth(), addBitmap.getHeight());
        RectF addRectF = new RectF(530, 16, 576, 62);
        canvas.drawBitmap(addBitmap, addFrom, addRectF, null);

        //输入框
        Path path = new Path();
        RectF inputRect = new RectF(83, 7, 438, 71);

        path.addRoundRect(inputRect, 5, 5, Path.Direction.CW);
        // The clip lasts until the outer restore, so the input text below cannot draw outside the
        // rounded input box.
        canvas.clipPath(path);

        paint.setColor(Color.parseColor("#FFFFFF")); //写死白色
        canvas.drawRect(inputRect, paint);

        canvas.save(); //输入内容
        Rect inputRectFrom = mTextDrawable.getBounds(mTitleInputBarData.inputLineInfo);
        // Centers the text in the box. A box with top 7 and height 64 and text 30 tall gives y = 7
        // + 32 − 15 = 24.
        canvas.translate(inputRect.left + 5, inputRect.top + inputRect.height() / 2 - inputRectFrom.height() / 2);

        if (!TextUtils.isEmpty(mTitleInputBarData.inputLineInfo.getStr())) {
            if (mode == MODE_PREVIEW || mode == MODE_COMPOSE) {
                // There are three cases. A negative completion time shows the whole text during
                // [begin, end]. A completion time covering the whole window does the same.
                // Otherwise the text is typed in, held, then erased.
                float completeShowTimeS = mTitleInputBarData.getInputTextCompleteShowTimeS();
                // Begin time and duration are treated as milliseconds and turned into microseconds
                // here.
                long beginUs = mTitleInputBarData.inputLineInfo.getBeginTime() * 1000L;
                long endUs = (mTitleInputBarData.inputLineInfo.getBeginTime() + mTitleInputBarData.inputLineInfo.getDuration()) * 1000L;
                long completeShowTimeUs = (long) (completeShowTimeS * 1000 * 1000);//转为微秒了
                if (completeShowTimeS < 0) {
                    if (timeUs >= beginUs && timeUs <= endUs) {
                        mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo);
                    }
                } else if (completeShowTimeUs >= (endUs - beginUs)) {
                    if (timeUs >= beginUs && timeUs <= endUs) {
                        mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo);
                    }
                } else {
                    //一个字一个字显示
                    if (timeUs >= beginUs && timeUs <= endUs) {
                        int totalCharCount = mTextDrawable.getCharCount(mTitleInputBarData.inputLineInfo);
                        if (totalCharCount > 0) {
                            // The time not used for full display is split two-thirds for typing
                            // and one-third for erasing. Begin 0, end 6 s and a completion time of
                            // 3 s give typing over 0..2 s, full text over 2..5 s and erasing over
                            // 5..6 s.
                            long keyboardTimeUs = endUs - beginUs - completeShowTimeUs;
                            long keyboardInputTextTime = 2 * keyboardTimeUs / 3;// 2/3 键入文本的时间
                            long keyboardInputTextTimeBeginUs = beginUs + keyboardInputTextTime;
                            long keyboardDownTime1_3 = 1 * keyboardTimeUs / 3; //1/3 文字逐个消失的时间
                            long keyboardDownTime1_3EndUs = endUs - keyboardDownTime1_3;

                            if (timeUs <= keyboardInputTextTimeBeginUs) {
                                // Typing 10 characters over 2 s gives 200 ms each. At 0.5 s the
                                // index is 2, so characters 0 to 2 are drawn, and the index is
                                // capped at the last character.
                                long itemTime = keyboardInputTextTime / totalCharCount; //每一个字的平均时间
                                int curCharPos = (int) ((timeUs - beginUs) / itemTime);
                                if (curCharPos > (totalCharCount - 1)) {
                                    curCharPos = totalCharCount - 1;
                                }
                                mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo, new int[]{0, curCharPos});
                            } else if (timeUs < keyboardDownTime1_3EndUs) {
                                mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo);
                            } else if (timeUs <= endUs) {
                                long itemTime = keyboardDownTime1_3 / totalCharCount; //每一个字的平均时间(输入框文字一个一个消失)
                                // Erasing counts down from the last index. With 10 characters over
                                // 1 s, 5.25 s gives 9 − 2 = 7. At the end the index reaches −1 and
                                // nothing is drawn.
                                int curCharPos = (totalCharCount - 1) - (int) ((timeUs - keyboardDownTime1_3EndUs) / itemTime);
                                if (curCharPos >= 0) {
                                    mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo, new int[]{0, curCharPos});
                                }
                            }
                        }
                    }
                }

            } else {
                // Editing modes always show the full input text.
                mTextDrawable.draw(canvas, mTitleInputBarData.inputLineInfo);
            }
        }
        canvas.restore();

        // This outer restore also removes the rounded-box clip.
        canvas.restore();
    }

    /**
     * 绘制顶栏
     *
     * @param canvas
     */
    private void drawTitleBar(Canvas canvas) {
        //顶部条
        if (mTitleInputBarData == null
                || mTitleInputBarData.titleLineInfo == null
                || TextUtils.isEmpty(mTitleInputBarData.titleLineInfo.getStr())) return;

        // Zero when the title is empty, but that case has already returned above. The height is
        // the text height plus 40.
        float titleBarHeight = getTitleBarHeight();

        canvas.save();
        Rect titleFrom = mTextDrawable.getBounds(mTitleInputBarData.titleLineInfo);
        Paint paint = new Paint();
        if (!TextUtils.isEmpty(mTitleInputBarData.titleBarBgColor)) {
            paint.setColor(Color.parseColor(mTitleInputBarData.titleBarBgColor));
            // The bottom line uses the same paint as the background, so it is drawn in the bar
            // color.
            canvas.drawRect(new RectF(0, 0, 600, titleBarHeight), paint);

            //底部一条线
            canvas.drawLine(0, titleBarHeight, 600, titleBarHeight, paint);
        }
        // The title is centered horizontally with a fixed top of 20. A 120-wide title starts at x
        // = 240.
        canvas.translate(300 - titleFrom.width() / 2, 20);
        mTextDrawable.draw(canvas, mTitleInputBarData.titleLineInfo);
        canvas.restore();

        canvas.save(); //返回
        Rect backFrom = mTextDrawable.getBounds(mTitleInputBarData.titleBackLineInfo);
        // The back text sits 10 units from the left edge, centered vertically in the bar.
        canvas.translate(10, titleBarHeight / 2 - backFrom.height() / 2);
        mTextDrawable.draw(canvas, mTitleInputBarData.titleBackLineInfo);
        canvas.restore();

        canvas.save();
        Rect moreFrom = mTextDrawable.getBounds(mTitleInputBarData.titleMoreLineInfo);
        // The more text is right-aligned so that it ends at x = 585.
        canvas.translate(585 - moreFrom.width(), titleBarHeight / 2 - moreFrom.height() / 2);
        mTextDrawable.draw(canvas, mTitleInputBarData.titleMoreLineInfo);
        canvas.restore();
    }

    /**
     * 使用ChatBitmapCacheLoader管理的Bitmap
     *
     * @param resName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private Bitmap getDrawableBitmap(String resName, int reqWidth, int reqHeight) {
        // The cache is a shared singleton keyed by name and requested size, so the same resource
        // at another size is decoded again. Resources are looked up by name among this package's
        // drawables.
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(resName, reqWidth, reqHeight);
        if (bitmap != null) return bitmap;
        int resId = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
        bitmap = BitmapUtils.decodeBitmap(mContext, resId, reqWidth, reqHeight);
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, resName, reqWidth, reqHeight);
        return bitmap;
    }

    private Bitmap getHeaderBitmap(RoleInfo roleInfo) {
        // Avatars come either from a named drawable or from a file path. Both are decoded at a
        // 100x100 request and cached under their name or path.
        if (roleInfo.isHeaderImgRes()) {
            String headImgResName = roleInfo.getHeadImgResName();
            Bitmap cacheBitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(headImgResName, 100, 100);
            if (cacheBitmap != null) return cacheBitmap;
            int resId = mContext.getResources().getIdentifier(headImgResName, "drawable", mContext.getPackageName());
            cacheBitmap = BitmapUtils.decodeBitmap(mContext, resId, 100, 100);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmap, headImgResName, 100, 100);
            return cacheBitmap;
        } else {
            String headerImgPath = roleInfo.getHeaderImgPath();
            Bitmap cacheBitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(headerImgPath, 100, 100);
            if (cacheBitmap != null) return cacheBitmap;
            cacheBitmap = BitmapUtils.decodeBitmap(headerImgPath, 100, 100);
            // When the file cannot be decoded, a self or other default drawable is used. The
            // failed path is never cached, so each call tries the file again before falling back.
            if (cacheBitmap == null) {
                //默认头像
                String defaultResName = roleInfo.isSelf() ? "ico_self_header_default" : "ico_other_header_default";
                cacheBitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(defaultResName, 100, 100);
                if (cacheBitmap != null) return cacheBitmap;
                int resId = mContext.getResources().getIdentifier(defaultResName, "drawable", mContext.getPackageName());
                cacheBitmap = BitmapUtils.decodeBitmap(mContext, resId, 100, 100);
                ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmap, defaultResName, 100, 100);
            } else {
                ChatBitmapCacheLoader.getInstance().putCacheBitmap(cacheBitmap, headerImgPath, 100, 100);
            }
            return cacheBitmap;
        }
    }

    /**
     * 聊天列表左边距
     *
     * @return 像素px
     */
    private float getLeftMargin() {
        // Header margin times 25 units, so a margin of 2 gives 50.
        return mChatCommonSetData.getHeaderMargin() * 25;
    }

    /**
     * 聊天列表右边距
     *
     * @return 像素px
     */
    private float getRightMargin() {
        // Returns the same value as getLeftMargin, which keeps the left and right layouts
        // symmetric.
        return mChatCommonSetData.getHeaderMargin() * 25;
    }

    private String getRoleColor(RoleInfo info) {
        if (TextUtils.isEmpty(info.getRoleColor())) {
            return "#000000"; //默认昵称颜色为黑色
        } else {
            return info.getRoleColor();
        }
    }

    private String getRoleFontPath(RoleInfo info) {
        return info.getFontPath();
    }

    private String getRoleName(RoleInfo roleInfo) {
        if (TextUtils.isEmpty(roleInfo.getRoleName())) {
            // Layout measurement and drawing both use this method, so the placeholder name is
            // measured exactly as drawn.
            return "点击此处修改昵称";
        } else {
            return roleInfo.getRoleName();
        }
    }

    /**
     * The parameter receives the role's text size, so a size of 1.5 gives a 28.5-unit font.
     */
    private Paint getRoleNamePaint(Paint.Align align, float scale) {
        Paint paint = new Paint();
        paint.setTextAlign(align);
        paint.setColor(Color.parseColor(ROLE_NAME_COLOR));
        paint.setTextSize(19 * scale);
        return paint;
    }

    /**
     * The width comes from measureText and the height from descent minus ascent, which gives the
     * full line box rather than the inked bounds.
     */
    private Rect getTextWidthHeight(String text, Paint paint) {
        Rect rect = new Rect();
        float width = paint.measureText(text);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        rect.left = 0;
        rect.right = (int) width;
        rect.top = 0;
        rect.bottom = height;
        return rect;
    }

    /**
     * 获取视频缩略图
     *
     * @param videoPath
     * @return
     */
    private Bitmap getVideoThumbBitmap(String videoPath) {
        // Always cached under a 300x300 key, whatever size the thumbnail actually has. A missing
        // file or a failed extraction returns null and caches nothing.
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(videoPath, 300, 300);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(videoPath);
        if (!file.exists()) return null;

        float realWidth = 300;
        float realHeight = 300;
        MediaInfo info = new MediaInfo(videoPath);
        // If the media info cannot be read, the source is assumed to be 300x300.
        if (info.prepare()) {
            realWidth = info.getWidth();
            realHeight = info.getHeight();
        }

        //缩至300
        int fixedWidth;
        int fixedHeight;
        int reqLength = 300;
        // The longer side is capped at 300 and the aspect ratio is kept. 1920x1080 gives 300x168,
        // 720x1280 gives 168x300, and 200x100 stays the same.
        if (realWidth > realHeight) {
            if (realWidth > reqLength) {
                fixedWidth = reqLength;
                fixedHeight = (int) (fixedWidth * realHeight / realWidth);
            } else {
                fixedWidth = (int) realWidth;
                fixedHeight = (int) realHeight;
            }
        } else if (realHeight > realWidth) {
            if (realHeight > reqLength) {
                fixedHeight = reqLength;
                fixedWidth = (int) (fixedHeight * realWidth / realHeight);
            } else {
                fixedWidth = (int) realWidth;
                fixedHeight = (int) realHeight;
            }
        } else {
            if (realWidth > reqLength) {
                fixedWidth = reqLength;
            } else {
                fixedWidth = (int) realWidth;
            }

            // Square sources stay square, and anything larger than 300 shrinks to 300x300.
            fixedHeight = fixedWidth;
        }


        bitmap = VideoEditor.createVideoThumbnail(videoPath, fixedWidth, fixedHeight);

        if (bitmap == null) return null;
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, videoPath, 300, 300);
        return bitmap;
    }

    private void init() {
        // Must come first, because computeEachItemPos measures text through mTextDrawable and
        // mSystemTextDrawable.
        initLineInfos();

        // Every drawer is created before computeEachItemPos asks them for bounds.
        mChatImgDrawer = new ChatImgDrawer(mContext);
        mChatVideoDrawer = new ChatVideoDrawer(mContext);
        mHeaderImgDrawer = new HeaderImgDrawer();
        mRedPacketDrawer = new RedPacketDrawer(mContext);
        mTransferDrawable = new TransferDrawable(mContext);
        mTransferOpenDrawable = new TransferOpenDrawable(mContext);
        mAudioMessageDrawer = new AudioMessageDrawer(mContext);
        mChatEmojiDrawer = new ChatEmojiDrawer(mContext);
        mSystemImgDrawer = new ChatSysImgMessageDrawer(mContext);
        mNameCardDrawer = new NameCardDrawer(mContext);

        // Replaces the list created by the field initializer.
        chatItemPositions = new ArrayList<>();
        computeEachItemPos();
        // Needs the positions just computed, because begin times read isFirstPage and bottom
        // positions.
        computeEachItemBeginTime();
    }


    /**
     * 删除文件无效的聊天item
     */
    private void removeInvalidItems() {
        // Invalid items are collected first and removed after the loop, so indexes do not shift
        // while the list is being scanned.
        ArrayList<ChatItemInfo> invalidFileChatItems = new ArrayList<>();
        for (int i = 0; i < chatItemList.size(); i++) {
            ChatItemInfo chatItemInfo = chatItemList.get(i);

            //预加载头像
            getHeaderBitmap(chatItemInfo.getRoleInfo());

            // Only image, video, emoji and system-image messages are checked. Other kinds are
            // always kept.
            if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                String imgPath = ((ImgMessageInfo) (chatItemInfo.getMessageInfo())).getImgPath();

                if (TextUtils.isEmpty(imgPath)) {
                    invalidFileChatItems.add(chatItemInfo);
                } else {
                    File file = new File(imgPath);
                    if (!file.exists()) {
                        invalidFileChatItems.add(chatItemInfo);
                    }
                }
            } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                String videoPath = ((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getVideoPath();

                if (TextUtils.isEmpty(videoPath)) {
                    invalidFileChatItems.add(chatItemInfo);
                } else {
                    File file = new File(videoPath);
                    if (!file.exists()) {
                        invalidFileChatItems.add(chatItemInfo);
                    }
                }
            } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                String emojiPath = ((EmojiMessageInfo) (chatItemInfo.getMessageInfo())).getEmojiPath();

                if (TextUtils.isEmpty(emojiPath)) {
                    invalidFileChatItems.add(chatItemInfo);
                } else {
                    File file = new File(emojiPath);
                    if (!file.exists()) {
                        invalidFileChatItems.add(chatItemInfo);
                    }
                }
            } else if (chatItemInfo.getMessageInfo() instanceof SystemImgMessageInfo) {
                String path = ((SystemImgMessageInfo) (chatItemInfo.getMessageInfo())).getPath();

                if (TextUtils.isEmpty(path)) {
                    invalidFileChatItems.add(chatItemInfo);
                } else {
                    File file = new File(path);
                    if (!file.exists()) {
                        invalidFileChatItems.add(chatItemInfo);
                    }
                }
            }
        }

        if (invalidFileChatItems.size() > 0) {
            // Changes the caller's list, because chatItemList is the same object that was passed
            // to the constructor.
            chatItemList.removeAll(invalidFileChatItems);//删除无效聊天item
        }
    }

    /**
     * mode
     *
     * @param mode
     */
    public void changeMode(int mode) {
        // No layout or timing is recomputed. The next draw just branches on the new value.
        this.mode = mode;
    }

    /**
     * 重新计算每个item的位置和开始时间，chatItemList 数据改变后调用
     */
    public void computeEachItem() {
        // Positions must be computed before begin times, since begin times read each position's
        // first-page flag and bottom.
        computeEachItemPos(); //一条消息扩展后，后面的位置要后移，所以重新计算 positions
        computeEachItemBeginTime(); //一条消息扩展后，后面的时间线要后移，所以重新计算 时间线
    }

    /**
     * 计算对话聊天item的开始时间
     */
    public void computeEachItemBeginTime() {

        // Indexes chatItemPositions with the list index, so positions must already match the
        // current chatItemList.
        synchronized (chatItemList) {

            // The list area height in units, for the layout height set by mWHRatio. A 0.5625 ratio
            // gives 1066.7 minus the title, the margins and the 78-unit input bar.
            float availableHeight = 600.0F / mWHRatio - getTitleBarHeight() - getTopMargin(600.0F / mWHRatio) -
                    getInputBarHeight() - getBottomMargin(600.0F / mWHRatio);
            float totalItemsHeight = getTotalChatItemHeight(); // 聊天内容的高度不一定填满可显示区域

            float intervalTimeS = 0; //时间线需要滚动多少时间
            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemInfo item = chatItemList.get(i);
                if (!chatItemPositions.get(i).isFirstPage()) {
                    // Scroll duration is the sum of show intervals of items beyond the first page,
                    // so three such items at 1 s give 3 s. An interval still at 0 counts as 0
                    // here, because the default of 1 is only filled in by the loop below.
                    intervalTimeS += item.getShowInterval();
                }
            }
            mChatCommonSetData.setScrollDurationS(intervalTimeS);


            totalDurationUs = 0;
            long cumulativeDuration = 0; //每个item展示都需要时间的累加
            long lastStayTime = 0;//每个item展示要有停留时间的累加
            long maxRecallTime = 0; //撤回或领取红包的最晚时间
            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemInfo chatItemInfo = chatItemList.get(i);
                if (chatItemInfo.getShowInterval() == 0) {
                    // Changes the stored item, so later calls see 1 instead of 0.
                    chatItemInfo.setShowInterval(1); //上一条到下一条默认1秒
                }

                if (i == 0) {
                    cumulativeDuration = 0;
                } else {
                    // In scroll mode, first-page items get 0. Later items get the first-page delay
                    // plus the scroll time scaled by how far their bottom lies beyond the visible
                    // height. With a 2 s delay, 4 s of scroll, visible 900, total 1300 and bottom
                    // 1100, that is 2 + 4 × 200 / 400 = 4 s.
                    if (mChatCommonSetData.getMessageAppearAnimation() == 1) {//滚屏动画
                        ChatItemPosition chatItemPos = chatItemPositions.get(i);
                        if (chatItemPos.isFirstPage()) {
                            cumulativeDuration = 0;
                        } else {
                            float chatItemItem = chatItemPos.getBottomPos() - availableHeight;//超出可显示区域的高度
                            float totalScrollItem = totalItemsHeight - availableHeight; //聊天内容可滚动的

                            cumulativeDuration = (long) ((mChatCommonSetData.getFirstPageDelayTimeS() + mChatCommonSetData.getScrollDurationS() * chatItemItem / totalScrollItem) * 1000000.0F);
                        }
                    } else {//逐条弹出
                        // In one-at-a-time mode the times add up from the second item on, using
                        // each item's own interval. Intervals 1, 2 and 1 give 0, 2 s and 3 s
                        // before stays.
                        cumulativeDuration = (cumulativeDuration + (long) (chatItemList.get(i).getShowInterval() * 1000 * 1000));
                    }

                }
                // Earlier audio, video and peiYin playback pushes this item later. This item's own
                // stay is added below, so it delays only the items after it.
                chatItemInfo.setTUs(lastStayTime + cumulativeDuration);

                if (chatItemInfo.getRecallTimeUs() > 0) {
                    //撤回时间可能超出时间线末尾
                    long nextDuration = chatItemInfo.getTUs() + chatItemInfo.getRecallTimeUs();
                    if (nextDuration > maxRecallTime) {
                        maxRecallTime = chatItemInfo.getTUs() + chatItemInfo.getRecallTimeUs();
                    }
                }

                if (chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                    float openTime = ((RedPacketMessageInfo) (chatItemInfo.getMessageInfo())).getOpenTime();
                    if (openTime > 0) {
                        float stayTime = openTime * 1000 * 1000;
                        if (chatItemInfo.getTUs() + stayTime > maxRecallTime) {
                            // An opening red packet can also set the end of the timeline, like a
                            // recall.
                            maxRecallTime = (long) (chatItemInfo.getTUs() + stayTime);
                        }
                    }
                }

                if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                    //后面的消息需要等音频播放完
                    lastStayTime = (long) (lastStayTime + (((AudioMessageInfo) (chatItemInfo.getMessageInfo())).getAudioDurationS()) * 1000 * 1000);
                } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                    lastStayTime = (long) (lastStayTime + (((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getDurationS()) * 1000 * 1000);
                } else {
                    if (chatItemInfo.hasPeiYin()) {
                        //后面的消息需要等配音播放完
                        lastStayTime += chatItemInfo.getPeiYinAudioDurationUs();
                    }
                }
            }

            // The end is the last cumulative time plus all stays, raised to the latest recall or
            // opening if that comes later, then extended by 2 s.
            totalDurationUs = cumulativeDuration + lastStayTime;
            if (maxRecallTime > totalDurationUs) {
                totalDurationUs = maxRecallTime;
            }
            //末尾多留2秒
            totalDurationUs += 2000 * 1000;
        }
    }


    /**
     * 计算每个区域的位置和size
     */
    public void computeEachItemPos() {

        // Holds the same lock as drawChatItems, so a frame never sees a half-rebuilt list.
        synchronized (chatItemList) {
            if (chatItemPositions == null) {
                chatItemPositions = new ArrayList<>();
            } else {
                chatItemPositions.clear();
            }

            // Computed the same way as in computeEachItemBeginTime, so both agree on which items
            // fit the first page.
            float availableHeight = 600.0F / mWHRatio - getTitleBarHeight() - getTopMargin(600.0F / mWHRatio) - getInputBarHeight() - getBottomMargin(600.0F / mWHRatio);

            int maxMessageCount = 0;
            // Stacking starts from this configured offset instead of 0.
            float messageAppearPosition = mChatCommonSetData.getMessageAppearPosition();

            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemInfo chatItemInfo = chatItemList.get(i);

                ChatItemPosition position = computeChatItemPosition(chatItemInfo);
                if (position == null) {
                    // An item without a layout gets an empty area, so the two lists keep equal
                    // sizes and stay paired by index.
                    position = new ChatItemPosition(null, null, new RectF(), null);
                }

                if (position != null) {
                    float posY = messageAppearPosition;

                    // System messages and normal messages each use their own margin, which is
                    // added above every item, including the first.
                    float margin = chatItemInfo.isSystemMessage() ? mChatCommonSetData.getSystemMessageMargin() : mChatCommonSetData.getItemMargin();

                    posY += margin;

                    position.setPosY(posY);

                    // With offset 0, margin 40 and heights 100 and 80, the posY values are 40 and
                    // 180 and the bottoms are 140 and 260.
                    messageAppearPosition = posY + position.getHeight();

                    if (messageAppearPosition <= availableHeight) {
                        // An item is on the first page when its bottom fits in the visible list
                        // height.
                        position.setFirstPage(true);
                        maxMessageCount++;
                    } else {
                        position.setFirstPage(false);
                    }

                    position.setBottomPos(messageAppearPosition);
                    chatItemPositions.add(position);
                }
            }

            // Stores how many items fit on the first page.
            mChatCommonSetData.setFirstPageMessageCount(maxMessageCount);
        }
    }

    /**
     * 绘制
     *
     * @param canvas
     * @param timeUs
     */
    public void draw(Canvas canvas, float transY, long timeUs) {

        canvas.setDrawFilter(drawFilter);

        canvas.save();
        // Everything below is drawn in 600-unit coordinates. A 1080-wide canvas gives a scale of
        // 1.8.
        float scale = canvas.getWidth() / 600.0F;//缩放比例
        canvas.scale(scale, scale);

        if (!TextUtils.isEmpty(bgColor)) {
            canvas.drawColor(Color.parseColor(bgColor));
        } else if (bgCropInfo != null) {
            bgCropInfo.setArea(new RectF(0, 0, 600, canvas.getHeight() * 600.0F / canvas.getWidth()));
            // In preview and compose this branch paints nothing, so the canvas keeps whatever was
            // under it.
            if (mode == MODE_NORMAL || mode == MODE_DELETE) {
                canvas.drawColor(Color.parseColor("#000000"));//首先涂黑底色
                if (bgCropInfo.getBitmap() != null)
                    canvas.drawBitmap(bgCropInfo.getBitmap(), bgCropInfo.getCropRect(), new RectF(0, 0, 600, canvas.getHeight() * 600.0F / canvas.getWidth()), null);//再绘制背景
            }

        }

        //顶栏和输入栏绘制
        drawTitleBar(canvas);
        // Any exception from the input bar is dropped here after its canvas state is restored, so
        // the chat list below still draws.
        int inputBarSaveCount = canvas.getSaveCount();
        try {
            drawInputBar(canvas, timeUs);
        } catch (Exception e) {
            canvas.restoreToCount(inputBarSaveCount);
        }

        canvas.save();
        float canvasHeight = canvas.getHeight() * 600.0F / canvas.getWidth(); //画布高度
        float cliperHeight = canvasHeight; //裁剪高度
        float titleBarHeight = getTitleBarHeight();//顶栏高度
        float inputBarHeight = getInputBarHeight();//输入栏高度
        cliperHeight = cliperHeight - inputBarHeight - getBottomMargin(canvasHeight);//裁剪后的高度需要减去输入栏高度和底部间距
        // The clip runs from below the title bar and top margin down to above the bottom margin
        // and input bar.
        canvas.clipRect(new RectF(0, titleBarHeight + getTopMargin(canvasHeight), 600, cliperHeight)); //裁剪区域缩小
        canvas.translate(0, titleBarHeight + getTopMargin(canvasHeight)); //裁剪区域内，移动聊天内容从顶部开始
        // The list origin moves by the scroll offset here. transY is also passed to drawChatItems
        // for its visibility tests.
        canvas.translate(0, transY);

        drawChatItems(canvas, timeUs, transY);
        canvas.restore();

        canvas.restore();

    }

    public float getBottomMargin(float totalHeight) {
        // The second entry of the message margin is a fraction of the total height, so 0.05 of
        // 1066.7 gives about 53.3.
        return totalHeight * mChatCommonSetData.getMessageMargin()[1];
    }

    public LineInfo getChatInputLineInfo() {
        return mTitleInputBarData.inputLineInfo;
    }

    /**
     * 获取特定item的position
     *
     * @param position
     * @return
     */
    public ChatItemPosition getChatItemPositions(int position) {
        synchronized (chatItemList) {
            // Returns null for an out-of-range index instead of throwing.
            if (position >= 0 && position < chatItemPositions.size()) {
                return chatItemPositions.get(position);
            }
            return null;
        }
    }

    public LineInfo getChatTitleLineInfo() {
        return mTitleInputBarData.titleLineInfo;
    }

    /**
     * Scans backwards for the last item whose tUs has been reached, and returns null before the
     * first one. This method does not take the lock.
     */
    public ChatItemInfo getCurrentChatItem(long timeUs) {
        for (int i = chatItemList.size() - 1; i >= 0; i--) {
            ChatItemInfo chatItemInfo = chatItemList.get(i);
            if (timeUs >= chatItemInfo.getTUs()) {
                return chatItemInfo;
            }
        }

        return null;
    }

    /**
     * 获取当前时间下最后出现的item的position
     *
     * @param timeUs
     * @return
     */
    public ChatItemPosition getCurrentChatItemPositions(long timeUs) {
        synchronized (chatItemList) {
            // Returns the position paired with the last item already shown, or null before the
            // first item.
            for (int i = chatItemList.size() - 1; i >= 0; i--) {
                ChatItemInfo chatItemInfo = chatItemList.get(i);
                if (timeUs >= chatItemInfo.getTUs()) {
                    return chatItemPositions.get(i);
                }
            }
            return null;
        }

    }

    public float getEmojiMessageBodyWidth() {
        return mChatCommonSetData.getEmojiMessageBodyWidth();
    }


    public Bitmap getImgBitmap(String imgPath) {
        // Cached under a 300x300 key. A failed decode is not cached, so it is tried again on the
        // next call.
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(imgPath, 300, 300);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = BitmapUtils.decodeBitmap(imgPath, 300, 300);
        if (bitmap == null) {
            return null;
        }
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, imgPath, 300, 300);
        return bitmap;
    }

    public float getImgMessageBodyWidth() {
        return mChatCommonSetData.getImgMessageBodyWidth();
    }

    public RectF getInputBarArea(float viewWidth, float viewHeight) {
        float inputBarHeight = getInputBarHeight();

        // Returns null when the input bar is hidden, so callers can skip hit testing.
        if (inputBarHeight == 0) {
            return null;
        }

        // Converts the view height to 600-unit space. 1080x1920 gives 1066.7, so the bar spans
        // 988.7..1066.7.
        float viewCanvasHeight = viewHeight * 600.0F / viewWidth;

        return new RectF(0, viewCanvasHeight - inputBarHeight, 600, viewCanvasHeight);
    }

    public float getInputBarHeight() {
        if (mTitleInputBarData == null || !mTitleInputBarData.isInputBarShow()) {
            return 0;
        } else {
            // The same 78-unit height that drawInputBar draws.
            return 78;
        }
    }

    public float getItemMargin() {
        return mChatCommonSetData.getItemMargin();
    }

    public float getMessageAppearPosition() {
        return mChatCommonSetData.getMessageAppearPosition();
    }

    public float[] getMessageMargin() {
        return mChatCommonSetData.getMessageMargin();
    }

    public int getMode() {
        return mode;
    }

    public float getRedPackageAndTransferMessageBodyWidth() {
        return mChatCommonSetData.getRedPackageAndTransferMessageBodyWidth();
    }

    public float getSystemMessageBodyWidth() {
        return mChatCommonSetData.getSystemMessageBodyWidth();
    }

    public float getSystemMessageMargin() {
        return mChatCommonSetData.getSystemMessageMargin();
    }

    public float getTextMessageBodyWidth() {
        return mChatCommonSetData.getTextMessageBodyWidth();
    }

    public RectF getTitleBarArea() {
        float titleBarHeight = getTitleBarHeight();

        // Returns null when there is no title, matching drawTitleBar, which draws nothing in that
        // case.
        if (titleBarHeight == 0) {
            return null;
        }

        return new RectF(0, 0, 600, titleBarHeight);
    }

    public float getTitleBarHeight() {
        LineInfo titleLineInfo = mTitleInputBarData.titleLineInfo;
        if (titleLineInfo == null || TextUtils.isEmpty(titleLineInfo.getStr())) return 0;

        // Measures the title with mTextDrawable, so the height follows the title's text size.
        Rect rect = mTextDrawable.getBounds(mTitleInputBarData.titleLineInfo);

        return 40 + rect.height(); //上下各留20
    }

    public TitleInputBarData getTitleInputBarData() {
        return mTitleInputBarData;
    }

    /**
     * 聊天列表topMargin
     *
     * @param totalHeight 总高度
     * @return 像素px
     */
    public float getTopMargin(float totalHeight) {
        // The first entry of the message margin is a fraction of the total height.
        return totalHeight * mChatCommonSetData.getMessageMargin()[0];
    }

    public float getTotalChatItemHeight() {
        if (chatItemPositions == null || chatItemPositions.size() == 0) return 0;

        float totalHeight = 0;
        synchronized (chatItemList) {
            // The last item's bottom plus one item margin, so this assumes positions are sorted
            // top to bottom as computeEachItemPos builds them.
            totalHeight = chatItemPositions.get(chatItemPositions.size() - 1).getPosY() + chatItemPositions.get(chatItemPositions.size() - 1).getHeight()
                    + mChatCommonSetData.getItemMargin(); //最后加上一个间距
        }

        return totalHeight;
    }

    public long getTotalDurationUs() {
        return totalDurationUs;
    }

    /**
     * 计算聊天条目需要滚动的距离
     *
     * @param width
     * @param height
     * @param timeUs
     * @return
     */
    public float getTransY(int width, int height, long timeUs) {

        // Converts the view height to 600-unit space.
        float canvasHeight = height * 600.0F / width;

        float transY = 0;


        float topBarHeight = getTitleBarHeight();
        float topMargin = getTopMargin(canvasHeight);
        float inputBarHeight = getInputBarHeight();
        float bottomMargin = getBottomMargin(canvasHeight);

        // With 1066.7 total, a title of 70, margins of 53.3 each and the 78 bar, about 812 units
        // remain.
        float listShowHeight = canvasHeight - topBarHeight - topMargin - inputBarHeight - bottomMargin; //聊天列表的可视高度

        synchronized (chatItemList) {

            if (mChatCommonSetData.getMessageAppearAnimation() == 1) {
                //滚屏动画
                float totalItemsHeight = getTotalChatItemHeight();//聊天内容总高度
                // Adds up the audio and video playback time that has already passed. Audio lasting
                // 3 s at tUs 5 s, seen at 6.5 s, adds 1.5 s.
                long totalPauseTime = 0;
                for (int i = 0; i < chatItemList.size(); i++) {
                    ChatItemInfo item = chatItemList.get(i);
                    long pauseTimeUs = 0;
                    if (item.getMessageInfo() instanceof AudioMessageInfo) {
                        pauseTimeUs = (long) (((AudioMessageInfo) (item.getMessageInfo())).getAudioDurationS() * 1000 * 1000);
                    } else if (item.getMessageInfo() instanceof VideoMessageInfo) {
                        pauseTimeUs = (long) (((VideoMessageInfo) (item.getMessageInfo())).getDurationS() * 1000 * 1000);
                    }
                    if (pauseTimeUs > 0) {
                        if (timeUs >= item.getTUs() + pauseTimeUs) {
                            //已播放完，整段停留时长
                            totalPauseTime += pauseTimeUs;
                        } else if (timeUs >= item.getTUs()) {
                            //播放中
                            totalPauseTime += (timeUs - item.getTUs());
                        }
                    }
                }
                if (totalItemsHeight > listShowHeight) { //有滚动
                    // Taking out playback time pauses the scroll while media plays, matching the
                    // stays added in computeEachItemBeginTime.
                    float elapsedUs = timeUs - totalPauseTime; //除开音视频播放时的时长
                    if (elapsedUs < (mChatCommonSetData.getFirstPageDelayTimeS() * 1000 * 1000)) { //第一页停留时不滚动
                        transY = 0;
                    } else {
                        // The fraction of the scroll done after the first-page delay. A 2 s delay,
                        // a 4 s scroll and 4 s elapsed give 0.5, capped at 1.
                        float percent = (elapsedUs - mChatCommonSetData.getFirstPageDelayTimeS() * 1000 * 1000) * 1.0f / (mChatCommonSetData.getScrollDurationS() * 1000 * 1000);

                        if (percent > 1) {
                            percent = 1;
                        }
                        // Negative, since the content moves up. 812 visible and 1212 total give
                        // −400, so −200 at a fraction of 0.5.
                        float totalScrollHeight = listShowHeight - totalItemsHeight;//总共滚动的高度差
                        transY = totalScrollHeight * percent;
                    }
                } else {
                    transY = 0;
                }
                return transY;

            } else {

                // In one-at-a-time mode the list scrolls just enough for the last shown item's
                // bottom, plus a margin, to reach the visible bottom.
                ChatItemInfo chatItemInfo = null;
                ChatItemPosition chatItemPosition = null;
                float chatContentBottom = 0f; //聊天内容的底部
                //从后往前找到当前时间已显示的最后一条
                for (int i = chatItemList.size() - 1; i >= 0; i--) {
                    chatItemPosition = chatItemPositions.get(i);
                    chatItemInfo = chatItemList.get(i);
                    if (timeUs >= chatItemInfo.getTUs()) {
                        // The same bottom formula as getTotalChatItemHeight, but for this item.
                        chatContentBottom = chatItemPosition.getPosY() + chatItemPosition.getHeight() + mChatCommonSetData.getItemMargin();
                        break;
                    }
                }

                if (listShowHeight < chatContentBottom) { //超出可视区域
                    //200毫秒内滚动过去
                    if (chatItemInfo != null && timeUs < chatItemInfo.getTUs() + 200 * 1000) {
                        long itemUs = chatItemInfo.getTUs();
                        float eachRatio = (float) BesselUtil.easeInOut((timeUs - itemUs) * 1.0f / (chatItemInfo.getTUs() + 200 * 1000 - itemUs));//滚动百分比
                        float deltaY = listShowHeight - chatContentBottom; //最终移动距离
                        // This works out to the item's posY.
                        float chatContentBottomH = chatContentBottom - chatItemPosition.getHeight() - mChatCommonSetData.getItemMargin(); //上一条内容的底部
                        float fixedHideY = 0;
                        if (listShowHeight < chatContentBottomH) {
                            // When the item's top is already below the visible area, the animation
                            // starts from the offset that puts that top at the bottom. With
                            // itemMargin spacing this equals the previous item's final offset.
                            fixedHideY = listShowHeight - chatContentBottomH;
                        }
                        deltaY = deltaY - fixedHideY;
                        // Visible 800, posY 760, height 100 and margin 40 give a bottom of 900, a
                        // start of 0 and a travel of −100 scaled by the eased fraction.
                        transY += fixedHideY + deltaY * eachRatio;
                    } else {
                        //直接滚动需要的距离
                        transY = listShowHeight - chatContentBottom;
                    }
                }
            }
        }

        return transY;
    }

    public float getVideoMessageBodyWidth() {
        return mChatCommonSetData.getVideoMessageBodyWidth();
    }

    public void initChaItemList() {
        // Runs the same sequence as init without recreating the drawers: text first, then
        // positions, then times.
        initLineInfos();
        computeEachItemPos();
        computeEachItemBeginTime();
    }

    /**
     * 初始化
     */
    public void initLineInfos() {
        // Clears and refills both LineInfo lists from the title bar, the placeholders and every
        // item's refuse, recall and text lines. It then replaces both text drawables.
        if (mLineInfos == null) {
            mLineInfos = new ArrayList<>();
        } else {
            mLineInfos.clear();
        }
        if (mSystemLineInfos == null) {
            mSystemLineInfos = new ArrayList<>();
        } else {
            mSystemLineInfos.clear();
        }

        if (mTitleInputBarData != null) {
            // The title, back, more and input LineInfos are added without null checks.
            mLineInfos.add(mTitleInputBarData.titleLineInfo); //顶部标题
            mLineInfos.add(mTitleInputBarData.titleBackLineInfo); //顶部返回
            mLineInfos.add(mTitleInputBarData.titleMoreLineInfo); //顶部更多

            mLineInfos.add(mTitleInputBarData.inputLineInfo); //会话输入框
        }

        mLineInfos.add(createEmptyMessageLineInfo());
        mSystemLineInfos.add(createEmptySystemMessageLineInfo());

        if (chatItemList != null) {
            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemInfo chatItem = chatItemList.get(i);
                mLineInfos.add(chatItem.getRefuseHintLineInfo());
                mLineInfos.add(chatItem.getRecallMessageLineInfo());
                if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                    mLineInfos.add(((TextMessageInfo) (chatItem.getMessageInfo())).getLineInfo());
                } else if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                    mSystemLineInfos.add(((SystemMessageInfo) (chatItem.getMessageInfo())).getLineInfo());
                }
            }
        }

        if (mLineInfos != null && mLineInfos.size() > 0) {
            // The width left between both avatars and name margins. A margin of 25 gives 600 − 2 ×
            // 113 = 374, and a body width of 0.8 limits text to 299.2.
            float ratio = 600 - 2 * (getLeftMargin() + HEADER_SIZE + HEADER_NICKNAME_MARGIN);
            mTextDrawable = new ChatTextDrawable(mContext, mLineInfos, ratio * getTextMessageBodyWidth()); //限制文本消息宽度
        }

        if (mSystemLineInfos != null && mSystemLineInfos.size() > 0) {
            float ratio = 600 - 2 * (getLeftMargin() + HEADER_SIZE + HEADER_NICKNAME_MARGIN);
            mSystemTextDrawable = new ChatTextDrawable(mContext, mSystemLineInfos, ratio * getSystemMessageBodyWidth()); //限制 系统消息长度
        }

    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * 修改角色颜色
     *
     * @param color
     * @param role
     */
    public void modifyRoleColor(String color, RoleInfo role) {
        // Changes every item whose role id matches, and two null ids also match. The name and text
        // size change layout, but positions stay as they are until computeEachItemPos runs.
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setRoleColor(color);
                }
            }
        }
    }

    /**
     * 修改角色字体
     *
     * @param fontPath
     * @param role
     */
    public void modifyRoleFontPath(String fontPath, RoleInfo role) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setFontPath(fontPath);
                }
            }
        }

    }

    public void modifyRoleName(String name, RoleInfo role) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setRoleName(name);
                }
            }
        }
    }

    /**
     * 修改角色的名字大小
     *
     * @param textSize
     * @param role
     */
    public void modifyRoleTextSize(float textSize, RoleInfo role) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setTextSize(textSize);
                }
            }
        }
    }

    public void onChatLineInfoChanged() {
        // initChaItemList already builds new text drawables, and init is then called on those new
        // instances.
        initChaItemList();
        if (mTextDrawable != null) {
            mTextDrawable.init();
        }
        if (mSystemTextDrawable != null) {
            mSystemTextDrawable.init();
        }
    }

    public void onChatMessageAdd() {
        // Same sequence as initChaItemList, so a new item's text is known to the drawable before
        // it is measured.
        initLineInfos();
        computeEachItemPos();
        computeEachItemBeginTime();
    }

    public void onChatMessageRemoved() {
        initLineInfos();
        computeEachItemPos();
        computeEachItemBeginTime();
    }

    public void onNickNameShowChange() {
        // Passes 40 or 20 to setItemMargin, which recomputes positions but not begin times.
        if (mChatCommonSetData.isShowNickName()) {
            setItemMargin(40);
        } else {
            setItemMargin(20);
        }
    }

    /**
     * Warms the avatar, image and thumbnail caches and lets the emoji drawer load each emoji file.
     * This method does not take the lock.
     */
    public void prepare() {
        // 预加载头像、图片、视频缩略图和表情
        for (int i = 0; i < chatItemList.size(); i++) {
            ChatItemInfo chatItemInfo = chatItemList.get(i);

            getHeaderBitmap(chatItemInfo.getRoleInfo());

            if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                getImgBitmap(((ImgMessageInfo) (chatItemInfo.getMessageInfo())).getImgPath());
            } else if (chatItemInfo.getMessageInfo() instanceof SystemImgMessageInfo) {
                getImgBitmap(((SystemImgMessageInfo) (chatItemInfo.getMessageInfo())).getPath());

            } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                getVideoThumbBitmap(((VideoMessageInfo) (chatItemInfo.getMessageInfo())).getVideoPath());
            } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                String emojiPath = ((EmojiMessageInfo) (chatItemInfo.getMessageInfo())).getEmojiPath();
                mChatEmojiDrawer.prepare(emojiPath);
            }

        }

        // Set even when some decodes failed, since the getters return null without throwing.
        isPrepared = true;
    }

    public void prepareEmojiMessage(String emojiPath) {
        mChatEmojiDrawer.prepare(emojiPath);
    }

    public void setEmojiMessageBodyWidth(float width) {
        mChatCommonSetData.setEmojiMessageBodyWidth(width);
    }

    /**
     * Switches matching roles to a file avatar. The cache is keyed by path, so the new file is
     * decoded on the next draw.
     */
    public void setHeaderImgPath(String path, RoleInfo role) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setHeaderImgRes(false);
                    info.getRoleInfo().setHeaderImgPath(path);
                }
            }
        }
    }

    public void setHeaderImgRes(String resName, RoleInfo role) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                if (TextUtils.equals(info.getRoleInfo().getRoleId(), role.getRoleId())) {
                    info.getRoleInfo().setHeaderImgRes(true);
                    info.getRoleInfo().setHeadImgResName(resName);
                }
            }
        }
    }

    /**
     * Applies to every item, whatever its role.
     */
    public void setHeaderImgShape(int shape) {
        if (chatItemList == null || chatItemList.isEmpty()) return;
        synchronized (chatItemList) {
            for (ChatItemInfo info : chatItemList) {
                info.getRoleInfo().setHeaderImgShape(shape);
            }
        }
    }

    /**
     * Image width is read from the common data on every layout and draw, so it takes effect at the
     * next computeEachItemPos.
     */
    public void setImgMessageBodyWidth(float width) {
        mChatCommonSetData.setImgMessageBodyWidth(width);
    }

    /**
     * 间距
     *
     * @param margin
     */
    public void setItemMargin(float margin) {
        // Only positions are recomputed here. In scroll mode, begin times depend on positions and
        // stay as they were until computeEachItemBeginTime runs.
        mChatCommonSetData.setItemMargin(margin);
        computeEachItemPos();
    }

    public void setMessageAppearPosition(float position) {
        mChatCommonSetData.setMessageAppearPosition(position);
        // The offset is read only by computeEachItemPos, which runs right after.
        computeEachItemPos();
    }

    public void setMessageMargin(float offLine, float belowLine) {
        // draw and getTransY read the margins on every call, but first-page flags and begin times
        // keep the old available height until they are recomputed.
        mChatCommonSetData.setMessageMargin(offLine, belowLine);
    }

    public void setRedPackageAndTransferMessageBodyWidth(float width) {
        mChatCommonSetData.setRedPackageAndTransferMessageBodyWidth(width);
    }

    public void setSystemMessageBodyWidth(float width) {
        mChatCommonSetData.setSystemMessageBodyWidth(width);
    }

    public void setSystemMessageMargin(float margin) {
        mChatCommonSetData.setSystemMessageMargin(margin);
        computeEachItemPos();
    }

    public void setTextMessageBodyWidth(float width) {
        // mTextDrawable receives its width limit only when initLineInfos builds it, so this takes
        // effect after the next rebuild.
        mChatCommonSetData.setTextMessageBodyWidth(width);
    }

    public void setVideoMessageBodyWidth(float width) {
        mChatCommonSetData.setVideoMessageBodyWidth(width);
    }

    public void setWHRatio(float whRatio) {
        // computeEachItemPos and computeEachItemBeginTime read this ratio, so both must run again
        // before the new ratio affects layout or timing.
        mWHRatio = whRatio;
    }
}
