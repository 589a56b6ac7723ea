/*
 * Renders an editable preview of a chat conversation through a ChatsDrawer and turns taps on it
 * into EditListener callbacks. Touch and layout math use a space where the view's width equals 600
 * units, so on a 1080-pixel-wide view every pixel value is divided by 1.8. ACTION_DOWN hit-tests
 * the title bar, the input bar and each item's sub-areas, then stores one pending ActionOnUp.
 * ACTION_UP runs that action, while moves that drift or linger cancel it, scroll the list or
 * switch the drawer to delete mode. The public setters forward to the drawer and request a redraw,
 * and most of them use the drawer without a null check, so setDrawer must come first.
 */
package com.valnero.animation.widget.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.MediaCropInfo;

import java.util.ArrayList;

public class ChatEditViewNew extends View {

    /**
     * Turns on anti-aliasing and bitmap filtering for everything onDraw paints, and clears no
     * flags.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Receiver of tap callbacks. Every queued action checks it for null, so taps are dropped until
     * one is set. Only leaving delete mode works without it.
     */
    private EditListener mOperateCallback;

    /**
     * Holds layout, item positions, mode and background state. This view reads and writes the
     * drawer's fields directly instead of going through setters.
     */
    private ChatsDrawer mDrawer;

    public ChatEditViewNew(Context context) {
        super(context);
    }

    public ChatEditViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Vertical scroll of the item list in 600-unit space. 0 shows the top, and negative values
     * move the content up. Touch scrolling keeps it between the list height minus the content
     * height and 0.
     */
    private float mTotalOffsetY = 0.f;

    /**
     * 根据尺寸信息，获取语句整体的滚动偏移量
     */
    private void refreshTotalOffset() {
        // Jumps to the bottom when the content overflows. With a list area of 800 units and items
        // totalling 1000, the offset becomes -200. When everything fits, the current offset is
        // left unchanged.
        float totalItemHeight = mDrawer.getTotalChatItemHeight();
        // View height converted to 600-unit space. For example, a 1080 x 1920 pixel view gives
        // 1920 * 600 / 1080 = 1066.7.
        float rectHeight = getHeight() * 600f / getWidth();
        // Height left for items after the title bar, input bar and both margins. The move handler
        // recomputes the same formula inline.
        float chatsHeight = rectHeight - mDrawer.getTitleBarHeight() - mDrawer.getTopMargin(rectHeight) - mDrawer.getInputBarHeight() - mDrawer.getBottomMargin(rectHeight);

        if (totalItemHeight > chatsHeight) {
            mTotalOffsetY = chatsHeight - totalItemHeight;
        }
    }

    public void setDrawer(ChatsDrawer drawer) {
        this.mDrawer = drawer;
    }

    public void setOperateCallback(EditListener callback) {
        this.mOperateCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a drawer is set and reports that it is prepared.
        if (mDrawer == null) return;
        if (!mDrawer.isPrepared()) return;
        // Only the normal and delete modes are drawn; in any other mode the view stays blank.
        if (!(mDrawer.getMode() == ChatsDrawer.MODE_NORMAL
                || mDrawer.getMode() == ChatsDrawer.MODE_DELETE)) return;

        // The filter is set before drawing. Positions are then recomputed on every frame, so the
        // hit areas onTouchEvent reads come from the last draw, and the list is drawn at the
        // current scroll offset with a time of 0.
        canvas.setDrawFilter(drawFilter);

        //每次重绘预览视图，都需要刷新"消息是否撤回"属性值
        ArrayList<ChatItemInfo> chatItemList = mDrawer.chatItemList;
        // A null list skips the reset, but drawing still goes ahead.
        if (chatItemList != null) {
            for (ChatItemInfo chatItem : chatItemList) {
                chatItem.setRecalled(false);
            }
        }

        //计算所有气泡和文字的位置、大小等信息
        mDrawer.computeEachItemPos();

        //根据尺寸信息，绘制语句列表
        mDrawer.draw(canvas, mTotalOffsetY, 0L);
    }

    /**
     * 设置背景文件路径，支持图片、视频、动图
     *
     * @param path 背景文件路径
     */
    public void setBgMedia(String path, int type) {
        // An empty or null path clears both the media and the colour background instead of loading
        // anything.
        if (TextUtils.isEmpty(path)) {
            mDrawer.bgCropInfo = null;//移除背景图片
            mDrawer.bgColor = null;//移除背景颜色
            postInvalidate();
            return;
        }

        //设置背景视图内容的路径、类型
        mDrawer.bgCropInfo = new MediaCropInfo(path, type);
        // Crops the media to the view's own aspect ratio, so a 1080 x 1920 view gives 0.5625. This
        // relies on the view being laid out, because width and height are 0 before that.
        float viewPortRatio = getWidth() * 1f / getHeight();
        mDrawer.bgCropInfo.crop(viewPortRatio);
        // Grid cutting is off and the video volume is 0, so a video background plays silently in
        // this preview.
        mDrawer.bgCropInfo.setCut2Grid(false);
        mDrawer.bgCropInfo.setVideoVoice(0f);

        // Media and colour backgrounds are mutually exclusive, and setting one clears the other.
        mDrawer.bgColor = null;//移除背景颜色

        postInvalidate();
    }

    /**
     * 设置背景文件路径，支持图片、视频、动图
     *
     * @param path 背景文件路径
     */
    public void setBgMedia(String path, int type, int cropWidth, int cropHeight, RectF cropPercentInfo) {
        if (TextUtils.isEmpty(path)) {
            mDrawer.bgCropInfo = null;//移除背景图片
            mDrawer.bgColor = null;//移除背景颜色
            postInvalidate();
            return;
        }

        //设置背景视图内容的裁剪区域、路径、类型
        mDrawer.bgCropInfo = new MediaCropInfo(path, type);
        // An explicit percentage area takes priority. Only without one are cropWidth and
        // cropHeight used, as a ratio such as 720 / 1280 = 0.5625.
        if (cropPercentInfo == null) {
            float viewPortRatio = cropWidth * 1f / cropHeight;
            mDrawer.bgCropInfo.crop(viewPortRatio);
        } else {
            mDrawer.bgCropInfo.setCropPercentArea(cropPercentInfo);
        }
        mDrawer.bgCropInfo.setCut2Grid(false);
        mDrawer.bgCropInfo.setVideoVoice(0f);

        mDrawer.bgColor = null;//移除背景颜色

        postInvalidate();
    }

    /**
     * 设置背景颜色
     *
     * @param colorStr 颜色值，为空时移除背景
     */
    public void setBgColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            mDrawer.bgCropInfo = null;//移除背景图片
            mDrawer.bgColor = null;//移除背景颜色
            postInvalidate();
            return;
        }

        mDrawer.bgCropInfo = null;//移除背景图片
        mDrawer.bgColor = colorStr;//设置背景颜色
        postInvalidate();
    }

    /**
     * 监听尺寸缩放的变化，改变图片的裁剪内容
     *
     * @param scale 缩放倍数
     */
    public void onScaleChange(float scale) {
        // Without a drawer or background media this does nothing and triggers no redraw. The scale
        // goes to the same crop method that setBgMedia calls with an aspect ratio.
        if (mDrawer == null) {
            return;
        }
        MediaCropInfo cropInfo = mDrawer.bgCropInfo;
        if (cropInfo == null) {
            return;
        }
        cropInfo.crop(scale);
        postInvalidate();
    }

    /**
     * 在ACTION_UP事件触发后执行的动作
     */
    public interface ActionExecutor {
        void onAction();
    }

    /**
     * Wraps the single action that is deferred until ACTION_UP. A null executor makes execute do
     * nothing.
     */
    public class ActionOnUp {
        private ActionExecutor mActionExecutor;

        public ActionOnUp(ActionExecutor actionExecutor) {
            mActionExecutor = actionExecutor;
        }

        public void execute() {
            if (mActionExecutor != null) {
                mActionExecutor.onAction();
            }
        }
    }

    /**
     * 点击后，执行一个效果Runnable
     */
    private ActionOnUp mActionOnUp;

    /**
     * 改变昵称
     */
    private void changeNickNameOnUp(RoleInfo roleInfo) {
        // Replaces any pending action. The role is captured now, and the listener is looked up
        // only when the finger lifts, as in the other OnUp helpers.
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onRoleNameClick(roleInfo);
                }
            }
        });
    }

    /**
     * 改变头像操作
     */
    private void changeHeaderOnUp(RoleInfo roleInfo) {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onHeaderClick(roleInfo);
                }
            }
        });
    }

    /**
     * 语句内容被点击
     */
    private void changeMessageOnUp(ChatItemInfo chatItemInfo) {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onMessageClick(chatItemInfo);
                }
            }
        });
    }

    /**
     * 控件操作
     */
    private void controlOnUp(ChatItemInfo chatItemInfo) {
        // Only audio and video messages get a control action. For any other type, the pending
        // action stays as ACTION_DOWN cleared it, so the tap does nothing.
        if (chatItemInfo.getMessageInfo() instanceof AudioMessageInfo) {
            mActionOnUp = new ActionOnUp(new ActionExecutor() {
                @Override
                public void onAction() {
                    if (mOperateCallback != null) {
                        mOperateCallback.onAudioControlClick(chatItemInfo);
                    }
                }
            });
        } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
            mActionOnUp = new ActionOnUp(new ActionExecutor() {
                @Override
                public void onAction() {
                    if (mOperateCallback != null) {
                        mOperateCallback.onVideoControlClick(chatItemInfo);
                    }
                }
            });
        }
    }

    /**
     * 标题区被点击
     */
    private void setTitleBarOnUp() {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onTitleBarClick();
                }
            }
        });
    }

    /**
     * 删除图标被点击
     */
    private void deleteOnUp(ChatItemInfo chatItemInfo) {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onDeleteIconClick(chatItemInfo);
                }
            }
        });
    }

    /**
     * 退出删除图标模式
     */
    private void exitDeleteModeOnUp() {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                // Unlike the other actions, this one acts on the drawer directly and runs even
                // when no listener is set.
                mDrawer.changeMode(ChatsDrawer.MODE_NORMAL);
            }
        });
    }

    /**
     * 重新配音被点击
     */
    private void peiYinOnUp(ChatItemInfo chatItemInfo) {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onPeiYinBtnClick(chatItemInfo);
                }
            }
        });
    }

    /**
     * 输入框被点击
     */
    private void setInputBarOnUp() {
        mActionOnUp = new ActionOnUp(new ActionExecutor() {
            @Override
            public void onAction() {
                if (mOperateCallback != null) {
                    mOperateCallback.onInputBarClick();
                }
            }
        });
    }

    /**
     * Action_Down 事件时间
     */
    private long timeMsWhenDown;

    /**
     * Action_Down 事件时，离屏幕顶部距离值y
     */
    private float yWhenDown, xWhenDown;

    /**
     * Action_Down 事件时，整个列表的滚动偏移量
     */
    private float offsetYWhenDown;

    //一次点击事件中，是否触摸到了有效区域
    private boolean hasItemTouched = false;

    /**
     * Coordinates are divided by getWidth()/600 so they share the drawer's 600-unit space; a touch
     * at x=540 on a 1080-pixel view becomes 300. ACTION_DOWN returns true so the rest of the
     * gesture comes to this view, and the other actions also reach super.onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //是否触摸事件的判定
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each gesture starts with no pending action and no touched item, so nothing left
                // over from the previous gesture can fire.
                clearActionExecutor();
                hasItemTouched = false;
                //记录下按下去时的滚动偏移量值
                offsetYWhenDown = mTotalOffsetY;
                //记录下一些按下去的值
                timeMsWhenDown = System.currentTimeMillis();
                xWhenDown = event.getX() / (getWidth() / 600f);
                yWhenDown = event.getY() / (getWidth() / 600f);
                boolean isTouchEvent = false;
                ChatItemInfo focusInfo = null;
                //标题栏区域被触摸了
                if (isItemTouched(xWhenDown, yWhenDown, mDrawer.getTitleBarArea())) {
                    isTouchEvent = true;
                    setTitleBarOnUp();
                } else if (isItemTouched(xWhenDown, yWhenDown, mDrawer.getInputBarArea(getWidth(), getHeight()))) {
                    isTouchEvent = true;
                    setInputBarOnUp();
                } else {
                    //遍历所有语句区域
                    for (int i = 0; i < mDrawer.chatItemPositions.size(); i++) {
                        // Assumes the i-th position belongs to the i-th entry of chatItemList. The
                        // first matching sub-area of the first matching item wins.
                        ChatItemPosition pos = mDrawer.chatItemPositions.get(i);
                        // Converts the touch to item-local y by removing the item top, the title
                        // bar, the top margin and the scroll. For example, y=500, posY=200, title
                        // 60, margin 20 and offset -100 give 320.
                        float yWhenDownInList = yWhenDown - pos.getPosY() - mDrawer.getTitleBarHeight() - mDrawer.getTopMargin(getHeight() * 600f / getWidth()) - offsetYWhenDown;
                        //头像区域被点击
                        if (isItemTouched(xWhenDown, yWhenDownInList, pos.getHeadArea())) {
                            isTouchEvent = true;
                            // In delete mode, every item area except the dubbing button queues a
                            // delete instead of its normal action. The dubbing button queues its
                            // action in every mode.
                            if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE)
                                deleteOnUp(mDrawer.chatItemList.get(i));
                            else
                                changeHeaderOnUp(mDrawer.chatItemList.get(i).getRoleInfo());
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                        //昵称区域被点击
                        else if (isItemTouched(xWhenDown, yWhenDownInList, pos.getNickNameArea())) {
                            isTouchEvent = true;
                            if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE)
                                deleteOnUp(mDrawer.chatItemList.get(i));
                            else
                                changeNickNameOnUp(mDrawer.chatItemList.get(i).getRoleInfo());
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                        //音频、视频等控制区域被点击
                        else if (isItemTouched(xWhenDown, yWhenDownInList, pos.getControlArea())) {
                            isTouchEvent = true;
                            if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE)
                                deleteOnUp(mDrawer.chatItemList.get(i));
                            else
                                controlOnUp(mDrawer.chatItemList.get(i));
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                        //语句区域被点击
                        else if (isItemTouched(xWhenDown, yWhenDownInList, pos.getMessageArea())) {
                            isTouchEvent = true;
                            if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE)
                                deleteOnUp(mDrawer.chatItemList.get(i));
                            else
                                changeMessageOnUp(mDrawer.chatItemList.get(i));
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                        //删除图标被点击
                        else if (isItemTouched(xWhenDown, yWhenDownInList, pos.getDeleteIconArea())) {
                            // Outside delete mode this sets no pending action. The item is still
                            // recorded as focused.
                            isTouchEvent = true;
                            if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE)
                                deleteOnUp(mDrawer.chatItemList.get(i));
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                        //重新配音按钮被点击
                        else if (isItemTouched(xWhenDown, yWhenDownInList, pos.getPeiYinBtnArea())) {
                            isTouchEvent = true;
                            peiYinOnUp(mDrawer.chatItemList.get(i));
                            focusInfo = mDrawer.chatItemList.get(i);
                            break;
                        }
                    }
                }

                // Marks the gesture as a long-press candidate. A gesture that starts on empty
                // space can only scroll.
                if (isTouchEvent) {
                    hasItemTouched = true;
                } else {
                    hasItemTouched = false;
                }

                //退出删除模式
                if (mDrawer.getMode() == ChatsDrawer.MODE_DELETE && focusInfo == null) {
                    // In delete mode, any touch outside an item, including on the title or input
                    // bar, replaces their queued action with leaving delete mode.
                    exitDeleteModeOnUp();
                }

                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Runs the action queued on ACTION_DOWN if nothing cancelled it, then clears it so
                // it cannot run twice.
                if (mActionOnUp != null) mActionOnUp.execute();
                //移除执行器
                clearActionExecutor();

                hasItemTouched = false;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // More than 10 units of drift on either axis, or more than 500 ms since the press,
                // cancels the pending tap.
                float currentY = event.getY() / (getWidth() / 600f);
                float currentX = event.getX() / (getWidth() / 600f);
                long currentTimeMs = System.currentTimeMillis();

                //移除执行器
                if (Math.abs(currentX - xWhenDown) > 10 || Math.abs(currentY - yWhenDown) > 10
                        || currentTimeMs - timeMsWhenDown > 500) {
                    clearActionExecutor();
                }

                //计算用户手指滑过的距离：当前触摸点 - 按下时的触摸点
                if (hasItemTouched
                        && (Math.abs(currentX - xWhenDown) > 10 || Math.abs(currentY - yWhenDown) > 10)) {
                    //滑动超过一定范围，认为触摸事件失效
                    hasItemTouched = false;
                } else if (hasItemTouched && (currentTimeMs - timeMsWhenDown > 1000)) {
                    //长按一定时间，切换到删除列表模式
                    mDrawer.changeMode(ChatsDrawer.MODE_DELETE);
                    // There is no timer, so a long press is detected only when a move event
                    // arrives after 1000 ms. By then the 500 ms rule has already cleared the tap
                    // action.
                    hasItemTouched = false;
                } else {
                    // This branch runs when no item was touched, or when an item was touched but
                    // the finger stayed within 10 units before 1000 ms, so small drags on an item
                    // still scroll slightly.
                    float deltaY = currentY - yWhenDown;
                    float totalChatItemHeight = mDrawer.getTotalChatItemHeight();
                    float listViewRectHeight = getHeight() * 600f / getWidth() - mDrawer.getTitleBarHeight() - mDrawer.getTopMargin(getHeight() * 600f / getWidth()) - mDrawer.getInputBarHeight() - mDrawer.getBottomMargin(getHeight() * 600f / getWidth());
                    //内容总高度小于列表高度时不滚动，否则计算偏移并限制在可滚动范围内
                    if (totalChatItemHeight < listViewRectHeight) {
                        mTotalOffsetY = 0f;
                    } else {
                        // Scroll is measured from the offset at the press. With a list of 800,
                        // content of 1000, an offset of -50 at the press and deltaY of -300, the
                        // result is -350, clamped to -200.
                        mTotalOffsetY = offsetYWhenDown + deltaY;
                        if (mTotalOffsetY > 0) {
                            mTotalOffsetY = 0;
                        } else if (mTotalOffsetY < listViewRectHeight - totalChatItemHeight) {
                            mTotalOffsetY = listViewRectHeight - totalChatItemHeight;
                        }
                    }
                }
                invalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 语句点击后，执行事件的回调方法
     */
    public interface EditListener {
        //语句头像被单击
        void onHeaderClick(RoleInfo roleInfo);

        //语句昵称被单击
        void onRoleNameClick(RoleInfo roleInfo);

        //语句内容被单击
        void onMessageClick(ChatItemInfo chatItemInfo);

        //视频控件点击
        void onVideoControlClick(ChatItemInfo chatItemInfo);

        //音频控件点击
        void onAudioControlClick(ChatItemInfo chatItemInfo);

        //TitleBar模块点击
        void onTitleBarClick();

        //TextInputBar被单击
        void onInputBarClick();

        //删除当前item
        void onDeleteIconClick(ChatItemInfo chatItemInfo);

        //重新配音当前item
        void onPeiYinBtnClick(ChatItemInfo chatItemInfo);
    }

    /**
     * 判断用户是否点击到了指定区域
     *
     * @param textArea 真实的区域
     */
    private boolean isItemTouched(float xWhenDown, float yWhenDownInText, RectF textArea) {
        // Bounds are strict, so a touch exactly on an edge misses, and a null area never matches.
        if (textArea == null) return false;
        if (xWhenDown > textArea.left
                && xWhenDown < textArea.right
                && yWhenDownInText > textArea.top
                && yWhenDownInText < textArea.bottom) {
            //触摸点在区域内
            return true;
        }
        return false;
    }

    //退出删除列表模式
    public void exitDeleteMode() {
        // Leaves delete mode immediately, without waiting for a touch.
        mDrawer.changeMode(ChatsDrawer.MODE_NORMAL);
    }

    //清空执行器
    private void clearActionExecutor() {
        mActionOnUp = null;
    }

    //初始化对话列表，刷新首屏预览视图
    public void initChaItemList() {
        mDrawer.initChaItemList();
        postInvalidate();
    }

    //尺寸配置发生变化
    public void onChatLineInfoChanged() {
        mDrawer.onChatLineInfoChanged();
        postInvalidate();
    }
    //添加一条消息
    public void onChatMessageAdd() {
        mDrawer.onChatMessageAdd();
        // Of the list-change methods, only this append path also jumps the scroll to the bottom
        // when the list overflows.
        refreshTotalOffset();
        postInvalidate();
    }
    //插入一条消息
    public void onChatMessageInsert() {
        mDrawer.onChatMessageAdd();
        postInvalidate();
    }
    //移除一条消息
    public void onChatMessageRemoved() {
        mDrawer.onChatMessageRemoved();
        postInvalidate();
    }

    public void modifyRoleName(String roleName, RoleInfo operateRole) {
        mDrawer.modifyRoleName(roleName, operateRole);
        // The role and header setters use invalidate, which must run on the UI thread. The list
        // and background setters use postInvalidate, which may be called from any thread.
        invalidate();
    }

    public void modifyRoleColor(String roleColor, RoleInfo operateRole) {
        mDrawer.modifyRoleColor(roleColor, operateRole);
        invalidate();
    }

    public void modifyRoleTextSize(float textSize, RoleInfo operateRole) {
        mDrawer.modifyRoleTextSize(textSize, operateRole);
        invalidate();
    }

    public void modifyRoleFontPath(String roleTextFontPath, RoleInfo operateRole) {
        mDrawer.modifyRoleFontPath(roleTextFontPath, operateRole);
        invalidate();
    }

    //设置头像形状
    public void setHeaderImgShape(int headerImgShape) {
        mDrawer.setHeaderImgShape(headerImgShape);
        invalidate();
    }

    //设置头像路径，用于添加或修改
    public void setHeaderImgRes(String headerImgRes, RoleInfo operateRole) {
        mDrawer.setHeaderImgRes(headerImgRes, operateRole);
        invalidate();
    }

    //设置头像路径，用于添加或修改
    public void setHeaderImgPath(String headerImgPath, RoleInfo operateRole) {
        mDrawer.setHeaderImgPath(headerImgPath, operateRole);
        invalidate();
    }

    //设置语句间距
    public void setItemMargin(float itemMargin) {
        mDrawer.setItemMargin(itemMargin);
        postInvalidate();
    }

    //系统消息距离侧边的距离
    public void setSystemMessageMargin(float systemMessageMargin) {
        mDrawer.setSystemMessageMargin(systemMessageMargin);
        postInvalidate();
    }

    //设置条目渐显开始的时间进度
    public void setMessageAppearPosition(float messageAppearPosition) {
        mDrawer.setMessageAppearPosition(messageAppearPosition);
        //重置滚动偏移量，使列表从顶部开始显示
        mTotalOffsetY = 0f;
        postInvalidate();
    }

    public void setTitleBarBgColor(String titleBarBgColor) {
        // Ignored, with no redraw, when the drawer has no title and input bar data.
        if (mDrawer.getTitleInputBarData() != null) {
            mDrawer.getTitleInputBarData().titleBarBgColor = titleBarBgColor;
            postInvalidate();
        }
    }
}
