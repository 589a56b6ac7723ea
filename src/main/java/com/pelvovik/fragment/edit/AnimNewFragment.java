/*
 * A screen that lets the user pick an in, out or group animation for one clip, either the current
 * scene's first media or the media of a collage piece, and set its duration. The list is fetched
 * through AnimRecoverHelper from the two URLs in the arguments, and a "none" entry is put in front
 * of it. Picking an entry or dragging the seek bar goes through applyAnim to applyAnimToMedia.
 * That applies the animation id to the MediaObject, stores the AnimInfo on its VideoOb tag and
 * narrows the editor's preview range. Showing the fragment again or switching scene restores the
 * stored animation and seek bar from that tag.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.AnimRecoverHelper;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;

import app.media.AnimPaintUtil;
import app.media.TimeUtils;

import paint.AnimChangeListener;
import paint.PaintCallback;

/**
 * 动画编辑页面fragment
 */
public class AnimNewFragment extends BaseFragment implements PaintCallback {
    // 加载条
    private CustomLoadingView loadingView;
    /**
     * Laid out as a 5-column grid on pad and as a horizontal centre-scrolling list otherwise; the
     * adapter's position 0 is always the "none" entry.
     */
    private RecyclerView recyclerView;
    // 画笔动画回调
    private AnimChangeListener paintListener;
    /**
     * The hosting activity, cast in onAttach; every preview, lock and menu call goes through it.
     */
    private EditorView editor;
    private int animType = 0;// 1:入场动画 2:出场动画 3:组合动画

    /**
     * Created in setupList and released in onDestroy; null before the view is built, which is why
     * loadAnimList and the reload callback check it.
     */
    private AnimRecoverHelper animModel;
    private ExtSeekBar2 seekBar;
    /**
     * The animation currently applied to the clip for this animType, or null when none is set; the
     * seek bar is enabled only while it is non-null.
     */
    private AnimInfo animInfo;
    private String typeUrl, dataUrl;
    private AnimDataAdapter adapter;
    /**
     * Clip being edited when no collage piece is set; it is taken lazily from the current scene's
     * first media and cleared in onBackPressed2.
     */
    private MediaObject mMediaObject;
    /**
     * When non-null, edits go to this collage piece's media and its start/end are used for the
     * preview range, instead of mMediaObject and the scene location.
     */
    private CollageInfo collageInfo;
    private RelativeLayout timeLayout;

    /**
     * Replaced by the clip duration whenever a clip is resolved, so the duration can never be set
     * beyond the clip.
     */
    private float maxDuration = 10f; // 默认最大时长，防止出错
    private final float minDuration = 0.1f;
    /**
     * Width of the seek bar's value span, normally maxDuration - minDuration; for example a 5 s
     * clip gives 4.9.
     */
    private float durationRange = maxDuration; // 防止出错
    /**
     * Duration given to setAnimation_2 and stored on the AnimInfo; it defaults to 1, to the clip
     * length when the clip is shorter, and to the whole clip for a group animation.
     */
    private float animDuration = 1;
    /**
     * Adapter position of the chosen entry; 0 means "none", and applyAnimToMedia removes the
     * animation in that case.
     */
    private int selectedIndex = 0;
    /**
     * Makes sure openMenu on the param handler runs only once per showing; onHiddenChanged resets
     * it to false.
     */
    private boolean durationChanged = false;
    private boolean isPad = false;
    private int previousAnimType = -1;

    // 初始化加载列表数据
    private void loadAnimList() {
        // Asks the helper to load entries for the current animType; the results come back through
        // the callback registered in setupList.
        if (animModel != null)
            animModel.loadByType(animType);
    }

    /**
     * 获取设置上去的动画详细信息
     *
     * @return 动画详细
     */
    private AnimInfo getAnimInfo() {
        // Holds the applied animation, including any custom paint, rather than the bare list item.
        return animInfo;
    }

    // 初始化列表
    private void setupList() {
        // Without a context neither the helper nor the adapter can be built, so the list stays
        // empty.
        if (getContext() == null)
            return;
        animModel = new AnimRecoverHelper(getContext());
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            animModel.load(typeUrl, dataUrl, new AnimRecoverHelper.AnimLoadCallback() {
                @Override
                public void onSuccess(ArrayList<AnimInfo> animInfos, int type) {
                    // The "none" entry is always put first, so position 0 always stands for
                    // removing the animation.
                    final ArrayList<AnimInfo> temp = new ArrayList<>();
                    // 添加空动画
                    temp.add(new AnimInfo(getString(R.string.anim_none), null,
                            Integer.toString(R.drawable.none_gray)));
                    // A null or empty result still yields a one-item list, which the size check
                    // below treats as a failure.
                    if (animInfos != null && animInfos.size() > 0)
                        temp.addAll(animInfos);
                    adapter.setAnimList(temp);
                    updateSeekBar();
                    // 加载列表数据为空
                    if (temp.size() <= 1) {
                        // With only "none" present, the error is shown through the same path as a
                        // load failure, so the loading view stays visible with the reason.
                        onFailed(hostContext.getString(R.string.data_null));
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailed(String reason) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(reason);
                }
            });
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
        // Glide is tied to this fragment, so image loads stop with its lifecycle.
        adapter = new AnimDataAdapter(getContext(), Glide.with(this));
        // 设置中心平滑滑动
        if (isPad) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Each click goes to onItemSelected with the adapter position and the item.
        adapter.setOnItemClickListener((IndexedCallback<AnimInfo>) this::onItemSelected);
        loadAnimList();
        // Starts disabled here because animInfo is still null until loadAnimFromMedia restores a
        // stored animation.
        updateSeekEnabled();
    }

    /**
     * Must run before setupList, which uses recyclerView and loadingView.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_anim);
        seekBar = (ExtSeekBar2) findView(R.id.sb_anim);
        seekBar.setEnabled(false);
        timeLayout = (RelativeLayout) findView(R.id.ll_time);
        timeLayout.setVisibility(View.VISIBLE);
        // 加载条
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

            @Override
            public void onCancel() {
                // Cancelling the loading view closes the screen the same way as the confirm
                // button.
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                // Returning false tells the loading view that a reload could not start because the
                // helper does not exist yet.
                if (animModel != null) {
                    loadAnimList();
                    return true;
                }
                return false;
            }
        });

        // The minimum is a share of the bar's max; with a max of 100 and the initial range of 10
        // it is 1.
        seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
        // Maps the duration to progress as (animDuration - minDuration) / durationRange * max; for
        // example a duration of 1 with a range of 10 and a max of 100 gives progress 9.
        seekBar.setProgress((int) (((animDuration - minDuration) / durationRange) * seekBar.getMax()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Reverse of the mapping above, only for user drags; with progress 18, a max
                    // of 100 and a range of 4.9, the duration becomes 18/100*4.9 + 0.1 = 0.982.
                    animDuration = (progress * 1.0f / seekBar.getMax()) * (durationRange) + minDuration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 设置分段
                if (!durationChanged) {
                    // The first drag of each showing opens the duration menu entry; collage pieces
                    // pass the extra argument 5.
                    durationChanged = true;
                    if (collageInfo == null)
                        editor.getParamHandler().openMenu(hostContext.getString(R.string.edit_menu_anim_time));
                    else
                        editor.getParamHandler().openMenu(hostContext.getString(R.string.edit_menu_anim_time), 5);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration takes effect only when the drag ends, by re-applying the
                // current animInfo.
                applyAnim(animInfo);
            }
        });
    }

    /**
     * 点击item回调
     */
    private void onItemSelected(int pos, AnimInfo item) {
        // Scrolls to the tapped item even when the tap only reopens the paint editor.
        recyclerView.smoothScrollToPosition(pos);
        if (pos >= 0) {
            // 同一个item再次点击
            if (selectedIndex == pos) {
                // A second tap on the selected item does not re-apply it; for a paint-mode item it
                // hands the applied info, which carries any custom paint, to the paint listener.
                AnimInfo info = adapter.getAnimInfo(pos);
                // 显示画笔
                if (info.isPaintMode()) {
                    if (paintListener != null) {
                        AnimInfo paintInfo = getAnimInfo();
                        paintListener.onAnimChanged(paintInfo != null ? paintInfo : info);
                    }
                    return;
                }
            }

            // 设置分段
            if (!durationChanged) {
                // Only the first pick of each showing opens the animation menu entry, mirroring
                // the seek bar drag.
                durationChanged = true;
                if (collageInfo == null)
                    editor.getParamHandler().openMenu(hostContext.getString(R.string.edit_menu_anim));
                else
                    editor.getParamHandler().openMenu(hostContext.getString(R.string.edit_menu_anim), 5);
            }

            // Must be set before applyAnim, because applyAnimToMedia reads selectedIndex to decide
            // between removing and applying.
            selectedIndex = pos;
            // 因要存入项目，所以每次都需复制
            applyAnim(item.copy());
        }
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    /**
     * 获取实例
     *
     * @return fragment
     */
    public static AnimNewFragment newInstance(String typeUrl, String dataUrl) {
        // Arguments are read back in onAttach under the same two keys.
        AnimNewFragment fragment = new AnimNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Limits the editor's preview to the span the animation covers: for an in or group animation,
     * from the clip start for the animation length; for an out animation, the animation length
     * before the clip end; for no animation, the whole clip as a loop.
     */
    private void applyAnimRange(AnimInfo info) {
        EditorView player = editor;
        int start = player.getCurrentPosition();
        // No animation: pause and loop the whole clip, trimmed by 50 at each end in the scene
        // case; with a location of [2000, 7000] the loop is 2050 to 6950.
        if (info == null) {
            player.onVideoPause();
            int startTemp, endTemp;
            if (collageInfo == null) {
                int[] location = player.getLocation();
                startTemp = location[0] + 50;//当前场景显示起始
                endTemp = location[1] - 50;//当前场景显示结束

            } else {
                startTemp = collageInfo.getStart();
                endTemp = collageInfo.getEnd();
            }
            // Only the removal branch turns looping on; the other branches leave the loop flag as
            // it is.
            player.setLoopEnabled(true);
            player.updateRange(-1, startTemp, endTemp);
            return;
        }
        if (collageInfo == null) {
            int[] location = player.getLocation();
            // Any other type keeps a zero-width range at the current play position.
            int startTemp = start, endTemp = start;//当前场景显示起始
            if (info.getAnimType() == 1) { // 进场动画
                startTemp = location[0];//当前场景起始位置
                endTemp = location[0] + TimeUtils.toMillis(info.getAnimDuration());
            } else if (info.getAnimType() == 2) { // 出场动画
                endTemp = location[1];//当前场景结束位置
                // Out in a scene: with a location of [2000, 7000] and an animation length of 1000,
                // the range is 6000 to 6950, because the 50 is trimmed after the start is
                // computed.
                startTemp = endTemp - TimeUtils.toMillis(info.getAnimDuration());
                endTemp = endTemp - 50;
            } else if (info.getAnimType() == 3) {//两个动画
                endTemp = location[0] + TimeUtils.toMillis(info.getAnimDuration());
                startTemp = location[0];
            }
            // Passes -1 as the first argument in every branch.
            player.updateRange(-1, startTemp, endTemp);
        } else {
            int startTemp = start, endTemp = start;//当前场景显示起始
            if (info.getAnimType() == 1) { // 进场动画
                startTemp = collageInfo.getStart();//当前场景起始位置
                endTemp = startTemp + TimeUtils.toMillis(info.getAnimDuration());
            } else if (info.getAnimType() == 2) { // 出场动画
                endTemp = collageInfo.getEnd();//当前场景结束位置
                // In a collage the 50 is trimmed before the start is computed, so with an end of
                // 7000 and a length of 1000 the range is 5950 to 6950.
                endTemp = endTemp - 50;
                startTemp = endTemp - TimeUtils.toMillis(info.getAnimDuration());
            } else if (info.getAnimType() == 3) {//两个动画
                startTemp = collageInfo.getStart();//当前场景起始位置
                endTemp = startTemp + TimeUtils.toMillis(info.getAnimDuration());

            }
            player.updateRange(-1, startTemp, endTemp);
        }

    }

    /**
     * 回显
     *
     * @param object
     */
    private void loadAnimFromMedia(MediaObject object) {
        // Reads the in, out or group slot of the VideoOb tag that matches animType; a missing clip
        // or tag counts as no animation.
        if (object == null) {
            animInfo = null;
        } else {
            VideoOb videoOb = (VideoOb) object.getTag();
            if (videoOb == null) {
                animInfo = null;
            } else {
                if (animType == 1) {
                    animInfo = videoOb.getInAnimInfo();

                } else if (animType == 2) {
                    animInfo = videoOb.getOutAnimInfo();
                } else if (animType == 3) {
                    animInfo = videoOb.getGroupAnimInfo();
                }
            }
        }

        // No stored animation selects "none" and leaves the seek bar at the default set by the
        // caller.
        if (animInfo == null) {
            selectedIndex = 0;
            adapter.setCurrentPosition(0); // 刷新图标状态
            recyclerView.smoothScrollToPosition(adapter.getCurrentPosition2());
        } else {
            // The entry is matched by resource id, then the adapter's entry is updated with the
            // stored ids and modes, so a custom paint shows on the list.
            adapter.selectByResourceId(animInfo.getResourceId());
            adapter.updateAnim(animInfo.getResourceId(), animInfo.getAnimId(), animInfo.isKok(), animInfo.isPaintMode(), animInfo.getWriteMode());
            recyclerView.smoothScrollToPosition(adapter.getCurrentPosition2());
            selectedIndex = adapter.getCurrentPosition2();
            // 记住当前的duration到seekbar
            final float duration = animDuration = animInfo.getAnimDuration();
            // Shows the stored duration on the bar with the same mapping as initViews;
            // animDuration is also set, so the next apply keeps it.
            seekBar.setProgress((int) (((duration - minDuration) / durationRange) * seekBar.getMax()));
        }
        updateSeekEnabled();
    }

    /**
     * 更新进度条
     */
    private void updateSeekBar() {
        // Without a collage piece the scene clip is resolved and restored by reset.
        if (collageInfo == null) { // 若无拼图信息，则按照单个片段进行设置
            reset();
        } else {
            final MediaObject mediaObject = collageInfo.getMediaObject();
            // Default duration: the whole clip when it is shorter than 1, else 1; for example a
            // 0.6 clip gives a duration of 0.6 and a range of 0.5, so the bar sits at its max.
            if (mediaObject.getDuration() < 1) {// 片段未达到设置的时长
                animDuration = mediaObject.getDuration();
            } else if (mediaObject.getDuration() >= 1) { // 默认1s
                animDuration = 1.0f;
            }

            // The range must be recomputed before the setMinValue and setProgress calls below,
            // which divide by it.
            maxDuration = mediaObject.getDuration();
            durationRange = maxDuration - minDuration;
            // A group animation starts out spanning the whole clip.
            if (animType == 3)
                animDuration = maxDuration;

            if (seekBar != null) {
                // A clip of duration 4 gives a proportion of 25.
                seekBar.setProportion(100f / collageInfo.getMediaObject().getDuration());
            }
            seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
            seekBar.setProgress((int) (((animDuration - minDuration) / durationRange) * seekBar.getMax()));
            // The restore is posted, so it runs after the defaults above and a stored duration
            // overrides them.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadAnimFromMedia(mediaObject);
                }
            });
        }
    }

    /**
     * 缓存动画
     *
     * @param mediaObject
     */
    private void saveAnimToMedia(MediaObject mediaObject) {
        // Writes animInfo into the tag slot matching animType; a clip without a tag gets a default
        // VideoOb built from its trim range.
        if (mediaObject == null)
            return;
        // The tag must be a VideoOb or null; any other type makes this cast throw.
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            // 以片段的裁剪区间创建默认信息
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , 0, null, 1);
            mediaObject.setTag(videoOb);
        }

        // A type other than 1, 2 or 3 writes nothing, though a missing tag is still created.
        if (animType == 1) {
            videoOb.setInAnimInfo(animInfo);
        } else if (animType == 2) {
            videoOb.setOutAnimInfo(animInfo);
        } else if (animType == 3) {
            videoOb.setGroupAnimInfo(animInfo);
        }
    }

    /**
     * 设置动画
     *
     * @param info
     */
    private void applyAnim(AnimInfo info) {
        // Applies nothing while the fragment is not active; active is kept by the base class.
        if (!active)
            return;
        if (collageInfo == null) {
            // On pad in edit mode 1, the first apply resolves the scene's first media and sets up
            // the duration defaults and bar, as reset does.
            if (isPad && editor.getParamHandler().getEditMode() == 1) {
                if (mMediaObject == null) {
                    // Throws if the current scene has no media.
                    mMediaObject = editor.getCurrentScene().getAllMedia().get(0);

                    // Same duration defaults as updateSeekBar: the clip length below 1, otherwise
                    // 1.
                    if (mMediaObject.getDuration() < 1) {// 片段未达到设置的时长
                        animDuration = mMediaObject.getDuration();
                    } else if (mMediaObject.getDuration() >= 1) { // 默认1s
                        animDuration = 1.0f;
                    }
                    maxDuration = mMediaObject.getDuration();
                    durationRange = maxDuration - minDuration;
                    if (animType == 3)
                        animDuration = maxDuration;

                    seekBar.setProportion(seekBar.getMax() / durationRange);
                    seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
                    seekBar.setProgress((int) (((animDuration - minDuration) / durationRange) * seekBar.getMax()));
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAnimFromMedia(mMediaObject);
                        }
                    });
                }
            }
            // With no clip resolved nothing can be applied and the seek bar state stays as it was.
            if (mMediaObject == null)
                return;
            // A true result means the apply stopped early (download started or registration
            // failed), so the seek bar is left unchanged.
            if (applyAnimToMedia(info, mMediaObject)) return;

        } else if (applyAnimToMedia(info, collageInfo.getMediaObject())) {
            return;
        }

        updateSeekEnabled();

    }

    /**
     * Returns true only when the apply stopped early; false means the media, its tag and the
     * preview range were all updated.
     */
    private boolean applyAnimToMedia(AnimInfo info, MediaObject mediaObject) {
        // "None" or a null info clears the slots with id 0; a group uses both slot 2 and slot 1,
        // so both are cleared.
        if (selectedIndex == 0 || info == null) { // 选对第一个空动画或取消动画，移除所有动画
            animInfo = null;
            if (animType == 1) {
                mediaObject.setAnimation_2(1, 0, animDuration);
            } else if (animType == 2) {
                mediaObject.setAnimation_2(2, 0, animDuration);
            } else if (animType == 3) {
                mediaObject.setAnimation_2(2, 0, animDuration);
                mediaObject.setAnimation_2(1, 0, animDuration);
            }
        } else {
            animInfo = info;
            // The current duration is stored on the info so it is saved to the tag with the
            // animation.
            info.setAnimDuration(animDuration);
            // An entry not yet downloaded only starts its download; animInfo is already set, so it
            // is still applied when the user picks it again.
            if (!animInfo.isDownloaded()) {
                adapter.startDownload(selectedIndex);
                return true;
            }
            // Id -1 means the entry still has to be registered with the helper; if that fails
            // nothing is applied.
            if (animInfo.getAnimId() == -1) {
                // 判断动画是否注册成功
                if (!animModel.isRegistered(info)) {
                    Log.e(instanceTag, "setAnim: registered: " + info);
                    return true;
                }
            }
            if (animType == 1) {
                AnimInfo paintInfo = info.getCustomPaint();
                // A custom paint's id takes priority over the entry's own id; the same choice is
                // made for all three types.
                mediaObject.setAnimation_2(1, paintInfo != null ? paintInfo.getAnimId() : info.getAnimId(), animDuration);
            } else if (animType == 2) {
                AnimInfo paintInfo = info.getCustomPaint();
                mediaObject.setAnimation_2(2, paintInfo != null ? paintInfo.getAnimId() : info.getAnimId(), animDuration);
            } else if (animType == 3) {
                AnimInfo paintInfo = info.getCustomPaint();
                int intInfo = (paintInfo != null ? paintInfo.getAnimId() : info.getAnimId());
                // A group first clears slot 2 and puts its id in slot 1, so any out animation is
                // removed.
                mediaObject.setAnimation_2(2, 0, animDuration);
                mediaObject.setAnimation_2(1, intInfo, animDuration);
            }
            // Keeps the list item's ids and modes in step with what was just applied.
            adapter.updateAnim(animInfo.getResourceId(), animInfo.getAnimId(), animInfo.isKok(), animInfo.isPaintMode(), animInfo.getWriteMode());
        }

        //缓存动画
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // The tag is created here too, so a first apply on an untagged clip still records the
        // animation.
        if (videoOb == null) {
            // 以片段的裁剪区间创建默认信息
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , mediaObject.getTrimStart(), mediaObject.getTrimEnd()
                    , 0, null, 1);
            mediaObject.setTag(videoOb);
        }
        // 替换已有动画
        if (animType == 1) {
            // In and out animations replace a group animation, and a group replaces both.
            videoOb.setGroupAnimInfo(null);
            videoOb.setInAnimInfo(animInfo);
        } else if (animType == 2) {
            // A group animation occupies slot 1, so setting an out animation over it also clears
            // slot 1 on the media.
            if (videoOb.getGroupAnimInfo() != null) {
                mediaObject.setAnimation_2(1, 0, animDuration);
            }
            videoOb.setGroupAnimInfo(null);
            videoOb.setOutAnimInfo(animInfo);
        } else if (animType == 3) {
            videoOb.setInAnimInfo(null);
            videoOb.setOutAnimInfo(null);
            videoOb.setGroupAnimInfo(animInfo);
        }
        // refresh comes after all setAnimation_2 calls, so they take effect together.
        mediaObject.setBlendEnabled(true);
        mediaObject.refresh();

        // 设置时间区域
        applyAnimRange(this.animInfo);
        // The preview range follows animInfo, which is null after a removal, so the whole clip
        // loops.
        return false;
    }

    /**
     * 刷新进度条可用状态，有动画时才可编辑时长
     */
    private void updateSeekEnabled() {
        // Can run before initViews when called from applyAnim or onPaintPicked.
        if (seekBar == null) {
            return;
        }
        // 先禁用后启用
        seekBar.setEnabled(false);
        // The duration can be edited only while an animation is applied.
        if (animInfo != null)
            seekBar.setEnabled(true);
    }

    /**
     * 设置动画类型
     *
     * @param isIn 动画类型 1:入场动画 2:出场动画 3:组合动画
     */
    public void setAnimType(int isIn) {
        // The value is read by onCreateView for the title and by every apply and restore, so it
        // must be set before the view is created or shown.
        this.previousAnimType = this.animType;
        this.animType = isIn;
    }

    /**
     * 设置画笔动画回调
     *
     * @param listener
     */
    public void setPaintListener(AnimChangeListener listener) {
        this.paintListener = listener;
    }

    /**
     * 设置拼图信息
     *
     * @param info 拼图单个片段信息
     */
    public void setCollageInfo(CollageInfo info) {
        this.collageInfo = info;
        // The info must be non-null once the view exists, since its media duration is read here; a
        // duration of 4 gives a proportion of 25.
        if (seekBar != null) {
            seekBar.setProportion(100f / collageInfo.getMediaObject().getDuration());
        }
    }

    // 画笔回调同步
    @Override
    public void onPaintPicked(AnimPaint paint) {
        // Works on a copy of the selected entry; a non-null paint becomes its custom paint, and a
        // null paint removes it.
        final AnimInfo item = adapter.getAnimInfo(selectedIndex);
        if (item == null)
            return;
        // Copied so the list entry keeps no paint state; the copy is what gets stored in the tag.
        final AnimInfo info = item.copy();
        if (paint != null) {
            // The paint info is built from the picked paint and the copy; it must register before
            // use, or nothing changes.
            final AnimInfo paintInfo = AnimPaintUtil.createPaintInfo(getContext(),
                    paint, info, 102);
            // 判断动画是否注册成功
            if (!animModel.isRegistered(paintInfo)) {
                Log.e(instanceTag, "onPaint:registered:" + paintInfo);
                return;
            }
            info.setCustomPaint(paintInfo);
        } else
            info.setCustomPaint(null);

        if (collageInfo == null) {
            // Resolves the clip as applyAnim does, but in edit mode 1 on any layout.
            if (editor.getParamHandler().getEditMode() == 1) {
                if (mMediaObject == null) {
                    mMediaObject = editor.getCurrentScene().getAllMedia().get(0);

                    if (mMediaObject.getDuration() < 1) {// 片段未达到设置的时长
                        animDuration = mMediaObject.getDuration();
                    } else if (mMediaObject.getDuration() >= 1) { // 默认1s
                        animDuration = 1.0f;
                    }
                    maxDuration = mMediaObject.getDuration();
                    durationRange = maxDuration - minDuration;
                    if (animType == 3)
                        animDuration = maxDuration;

                    seekBar.setProportion(seekBar.getMax() / durationRange);
                    seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
                    seekBar.setProgress((int) (((animDuration - minDuration) / durationRange) * seekBar.getMax()));
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAnimFromMedia(mMediaObject);
                        }
                    });
                }
            }
            if (mMediaObject == null) {
                LogUtil.i(instanceTag, "onPaint: mMediaObject is null");
                return;
            }
            // As in applyAnim, an early stop leaves the seek bar unchanged.
            if (applyAnimToMedia(info, mMediaObject)) {
                LogUtil.i(instanceTag, "onPaint: setAnim 0");
                return;
            }
        } else if (applyAnimToMedia(info, collageInfo.getMediaObject())) {
            LogUtil.i(instanceTag, "onPaint: setAnim 1");
            return;
        }
        updateSeekEnabled();
    }

    @Override
    public int onBackPressed2() {
        // Resets the type, saves to the clip or collage piece and clears both, so the next showing
        // needs fresh setAnimType and setCollageInfo calls.
        previousAnimType = 0;
        animType = 0;
        if (collageInfo == null)
            saveAnimToMedia(mMediaObject);
        else
            saveAnimToMedia(collageInfo.getMediaObject());
        // Dropping the clip makes the next reset or apply resolve the current scene's first media
        // again.
        mMediaObject = null;
        collageInfo = null;
        // Unlocks the editor when the screen closes.
        editor.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, or this cast throws.
        editor = (EditorView) context;
        // Reads the URLs stored by newInstance; without arguments they stay null and setupList
        // shows the missing-URL error.
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout here, and setupList later reads it to pick the list's
        // layout manager.
        if ((isPad = SdkEntry.getSdkService().getUIConfig().isPad())) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_new_anim, container, false);
        } else
            rootView = inflater.inflate(R.layout.fragment_edit_new_anim, container, false);
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        // Any type other than 1 or 2, including the 0 left by onBackPressed2, gets the group
        // title.
        if (animType == 1) {
            ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_anim_in);
        } else if (animType == 2) {
            ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_anim_out);
        } else {
            ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_anim_group);
        }
        // Views first, then the list, because setupList uses the views looked up in initViews.
        initViews();
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending downloads and releases the helper, both started by this fragment.
        if (adapter != null)
            adapter.cancelAllDownloads();
        if (animModel != null)
            animModel.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the screen is shown again, the first pick or drag opens a menu entry anew.
            durationChanged = false;
            if (adapter != null) {
                // An empty adapter means the first load never completed, so it is retried;
                // otherwise the bar and the selection are restored for the current clip.
                if (adapter.getItemCount() == 0) {
                    loadAnimList();
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    public void reset() {
        // Collage pieces are set up through updateSeekBar instead, so reset ignores them.
        if (collageInfo != null) {
            return;
        }
        // Saves the animation of the clip being left before moving to the new one.
        saveAnimToMedia(mMediaObject);
        // Only edit mode 1 resolves a clip (the current scene's first media); in any other mode
        // the clip is cleared and the method stops.
        if (editor != null && editor.getParamHandler().getEditMode() == 1) {
            mMediaObject = null;
            mMediaObject = editor.getCurrentScene().getAllMedia().get(0);
        } else
            mMediaObject = null;
        if (mMediaObject == null) {
            Log.e(instanceTag, "switchScene: mMediaObject is null");
            return;
        }
        // Same defaults as updateSeekBar: with a clip of 3, the duration is 1, the range is 2.9,
        // and the bar sits at (0.9/2.9)*max.
        if (mMediaObject.getDuration() < 1) {// 片段未达到设置的时长
            animDuration = mMediaObject.getDuration();
        } else if (mMediaObject.getDuration() >= 1) { // 默认1s
            animDuration = 1.0f;
        }
        maxDuration = mMediaObject.getDuration();
        durationRange = maxDuration - minDuration;
        if (animType == 3)
            animDuration = maxDuration;

        // Bar updates are skipped before the view exists; the posted restore below runs after them
        // and shows the clip's stored animation.
        if (seekBar != null) {
            seekBar.setProportion(100f / mMediaObject.getDuration());
            seekBar.setMinValue(minDuration / durationRange * seekBar.getMax());
            seekBar.setProgress((int) (((animDuration - minDuration) / durationRange) * seekBar.getMax()));
        }
        // 回显当前片段的动画
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadAnimFromMedia(mMediaObject);
            }
        });
    }
}
