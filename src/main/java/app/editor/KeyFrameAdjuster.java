/*
 * Connects an adjustment panel to an effect so that each menu edit lands either on the whole
 * effect or on one of its keyframes, depending on the playhead. The constructor selects the
 * keyframe within 0.1 s of the current position. bindAdjustListener installs callbacks that build
 * the menus, apply changes, reset values and confirm, refreshing the preview after edits. A new
 * keyframe is sorted into the list and the edge keyframes are normalized after each keyframe edit.
 * Confirming saves an undo step only if something changed. Static helpers route a menu value to
 * speed or to uniform parameters.
 */
package app.editor;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.edit.DataGroupView;
import com.vecore.models.EffectInfo;
import com.vecore.models.EffectKeyFrame;
import com.vecore.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

public class KeyFrameAdjuster {
    private Context context;
    private DataGroupView dataGroupView;
    private EffectInfo effectInfo;
    private AdjustFragment adjustFragment;
    private EditorView editor;
    /**
     * Keyframe that edits target, or null when edits go to the effect as a whole; onMenuChanged
     * drops it once the playhead is more than the tolerance away.
     */
    private EffectKeyFrame selectedKeyFrame;

    //关键帧选择精度设置，单位s
    private final float keyFrameTolerance = 0.1f;
    /**
     * Set by any menu change or reset and never set back to false here; onSure saves an undo step
     * only when it is true.
     */
    private boolean modified = false;

    public KeyFrameAdjuster(Context context, EffectInfo effectInfo, AdjustFragment adjustFragment, EditorView editor, DataGroupView dataGroupView) {
        this.effectInfo = effectInfo;
        this.adjustFragment = adjustFragment;
        this.editor = editor;
        this.context = context;
        this.dataGroupView = dataGroupView;
        // Done last because the lookup reads effectInfo and editor, which are assigned above.
        selectedKeyFrame = findKeyFrameAtPosition();
    }

    /**
     * A keyframe exactly at time 0 takes a copy of its neighbour's values, and one at or past the
     * duration takes a copy of the one before it. E.g. keyframes at 0, 1, 2 with duration 2: both
     * edges copy the keyframe at 1. Lists of fewer than three are left untouched.
     */
    public static void normalizeKeyFrames(List<EffectKeyFrame> keyFrames, float duration) {
        if (keyFrames == null || keyFrames.size() <= 0) {
            return;
        }
        int length = keyFrames.size();
        if (length < 3) {
            return;
        }
        EffectKeyFrame first = keyFrames.get(0);
        if (first.getAtTime() == 0) {
            first.resetValue(keyFrames.get(1).copy());
        }

        EffectKeyFrame last = keyFrames.get(length - 1);
        if (last.getAtTime() >= duration) {
            last.resetValue(keyFrames.get(length - 2).copy());
        }
    }

    public static void resetEffect(EffectInfo effectInfo) {
        // Speed returns to 1 and each uniform parameter's onReset is called.
        effectInfo.setSpeed(1.0f);
        List<UniformParam> uniformParamList = effectInfo.getUniformParamList();
        for (UniformParam param : uniformParamList) {
            param.onReset();
        }
    }

    public static void applyMenuToEffect(AdjustMenu menu, EffectInfo effectInfo) {
        // Mark "0" sets the speed; any other mark is matched against the uniform parameters.
        if ("0".equals(menu.getMark())) {
            effectInfo.setSpeed(menu.getValue());
        } else {
            applyMenuToParams(menu, effectInfo.getUniformParamList());
        }
    }

    /**
     * A one-frame parameter matches its mark exactly. A two-frame parameter matches its mark
     * combined with 1 for frame 0, or with 2 for frame 1. The loop stops at the first one-frame or
     * first-frame match.
     */
    private static void applyMenuToParams(AdjustMenu menu, List<UniformParam> uniformParams) {

        for (UniformParam param : uniformParams) {
            ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();

            if (frameArray.size() == 1) {
                if (menu.getMark().equals(param.getMark())) {
                    UniformParam.Frame frame = frameArray.get(0);
                    frame.value = menu.getValue();
                    break;
                }
            } else if (frameArray.size() == 2) {
                if (menu.getMark().equals(param.getMark() + 1)) {
                    UniformParam.Frame frame = frameArray.get(0);
                    frame.value = menu.getValue();
                    break;
                } else if (menu.getMark().equals(param.getMark() + 2)) {
                    UniformParam.Frame frame = frameArray.get(1);
                    frame.value = menu.getValue();
                }
            }

        }
    }


    /**
     * Returns the keyframe within the tolerance of the playhead, in seconds relative to the effect
     * start, or null. Keyframes beyond the playhead plus tolerance are skipped, and the closest of
     * the rest wins, starting from keyframe 0. E.g. playhead 3.0 s, start 1.0 s, keyframes at 0,
     * 1.95 and 2.5: relative time 2.0, 2.5 is skipped, 1.95 is 0.05 away and is returned.
     */
    public EffectKeyFrame findKeyFrameAtPosition() {
        List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
        if (keyFrames != null && keyFrames.size() > 0) {

            float selectedKeytime = TimeUtils.toSeconds(editor.getCurrentPosition()) - effectInfo.getStartTime();
            EffectKeyFrame keyFrame = keyFrames.get(0);

            int totalSize = keyFrames.size();

            for (int i = 1; i < totalSize; i++) {
                EffectKeyFrame frame = keyFrames.get(i);
                if (frame.getAtTime() <= selectedKeytime + keyFrameTolerance) {
                    if (Math.abs(frame.getAtTime() - selectedKeytime) < Math.abs(keyFrame.getAtTime() - selectedKeytime)) {
                        keyFrame = frame;
                    }
                }
            }
            if (keyFrame != null && Math.abs(selectedKeytime - keyFrame.getAtTime()) < keyFrameTolerance) {
                return keyFrame;
            }
        }
        return null;
    }


    public void bindAdjustListener(final OnSureListener listener) {

        adjustFragment.setListener(new AdjustFragment.AdjustListener() {
            @Override
            public ArrayList<AdjustMenu> getMenus() {
                ArrayList<AdjustMenu> menuList = new ArrayList<>();
                // Menus come from the selected keyframe; without one, from the nearest keyframe if
                // the effect has more than one keyframe, else from the effect itself.
                if (selectedKeyFrame != null) {
                    menuList.addAll(EffectManager.getAdjustMenuList(context, selectedKeyFrame));
                } else if (effectInfo != null) {
                    //非关键帧状态 如果有关键帧则寻找最接近时间点的关键帧
                    if (effectInfo.getKeyFrames().size() > 1) {
                        // Unlike findKeyFrameAtPosition, this lookup has no tolerance limit.
                        EffectKeyFrame nearestKeyframe = findNearestKeyFrame();

                        if (nearestKeyframe != null) {
                            menuList.addAll(EffectManager.getAdjustMenuList(context, nearestKeyframe));
                            return menuList;
                        }
                    }
                    menuList.addAll(EffectManager.getAdjustMenuList(context, effectInfo));
                }
                return menuList;
            }

            @Override
            public void onMenuChanged(AdjustMenu menu, boolean isKeyFrame) {
                modified = true;

                editor.onVideoPause();
                // Playback is paused first, then the playhead is turned into seconds relative to
                // the effect start.
                float selectedKeytime = TimeUtils.toSeconds(editor.getCurrentPosition()) - effectInfo.getStartTime();
                // A selected keyframe that is now more than the tolerance away is dropped, so this
                // edit goes to the effect or to a new keyframe instead.
                if (selectedKeyFrame != null) {
                    if (Math.abs(selectedKeytime - selectedKeyFrame.getAtTime()) > keyFrameTolerance) {
                        selectedKeyFrame = null;
                    }
                }

                // Editing an existing keyframe: a speed change also stores the effect duration on
                // it, then the edge keyframes are normalized over the effect's length and the
                // preview is refreshed.
                if (selectedKeyFrame != null) {
                    if ("0".equals(menu.getMark())) {
                        selectedKeyFrame.setSpeed(menu.getValue());
                        selectedKeyFrame.setDuration(effectInfo.getDuration());
                    } else {
                        applyMenuToParams(menu, selectedKeyFrame.getUniformParamList());
                    }
                    normalizeKeyFrames(effectInfo.getKeyFrames(), effectInfo.getEndTime() - effectInfo.getStartTime());
                    editor.getEditorVideo().updatePip(effectInfo);
                } else {
                    List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
                    // When keyframes exist, an edit that is not a keyframe edit changes nothing. A
                    // keyframe edit creates a keyframe at the playhead that copies the effect's
                    // current parameters, applies the menu, inserts it in time order and
                    // normalizes the edges.
                    if (keyFrames != null && keyFrames.size() > 0) {
                        if (isKeyFrame) {
                            // The undo step is saved before the new keyframe is created.
                            editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_keyframe), 6);
                            //add keyFrame
                            selectedKeyFrame = new EffectKeyFrame(selectedKeytime);
                            selectedKeyFrame.setParam(effectInfo);
                            if ("0".equals(menu.getMark())) {
                                selectedKeyFrame.setSpeed(menu.getValue());
                                selectedKeyFrame.setDuration(effectInfo.getDuration());
                            }
                            applyMenuToParams(menu, selectedKeyFrame.getUniformParamList());
                            // selectedKeyFrame now points to the new keyframe, so later edits near
                            // this time change it directly.
                            keyFrames.add(selectedKeyFrame);
                            EffectKeyFrameSorter.sortKeyFrames(keyFrames);
                            normalizeKeyFrames(keyFrames, effectInfo.getEndTime() - effectInfo.getStartTime());
                            effectInfo.setKeyFrames(keyFrames);
                            dataGroupView.invalidate();
                            editor.getEditorVideo().updatePip(effectInfo);
                        }
                    } else {
                        // Without keyframes the menu writes straight to the effect; the preview is
                        // refreshed only for edits that are not keyframe edits.
                        applyMenuToEffect(menu, effectInfo);
                        if (!isKeyFrame) {
                            editor.getEditorVideo().updatePip(effectInfo);
                        }
                    }
                }
            }

            @Override
            public void onSure() {
                // Saves one undo step per confirm, covering every change since the panel was
                // bound.
                if (modified) {
                    editor.getParamHandler().saveStep(context.getString(R.string.edit_menu_effect), 6);
                }
                listener.onSure();
            }

            @Override
            public void onReset() {
                modified = true;
                // Resets the selected keyframe if one is set, without rechecking its distance from
                // the playhead; otherwise the whole effect is reset.
                if (selectedKeyFrame != null) {
                    selectedKeyFrame.setSpeed(1.0f);
                    List<UniformParam> uniformParamList = selectedKeyFrame.getUniformParamList();
                    for (UniformParam param : uniformParamList) {
                        param.onReset();
                    }
                } else {
                    resetEffect(effectInfo);
                }
                editor.getEditorVideo().updatePip(effectInfo);
            }
        });
    }

    /**
     * Same search as findKeyFrameAtPosition but without the final tolerance check, so any
     * non-empty list returns a keyframe. Keyframe 0 is returned when every later one lies beyond
     * the playhead plus tolerance.
     */
    public EffectKeyFrame findNearestKeyFrame() {
        List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
        if (keyFrames != null && keyFrames.size() > 0) {

            float selectedKeytime = TimeUtils.toSeconds(editor.getCurrentPosition()) - effectInfo.getStartTime();
            EffectKeyFrame keyFrame = keyFrames.get(0);

            int totalSize = keyFrames.size();

            for (int i = 1; i < totalSize; i++) {
                EffectKeyFrame frame = keyFrames.get(i);
                if (frame.getAtTime() <= selectedKeytime + keyFrameTolerance) {
                    if (Math.abs(frame.getAtTime() - selectedKeytime) < Math.abs(keyFrame.getAtTime() - selectedKeytime)) {
                        keyFrame = frame;
                    }
                }
            }
            return keyFrame;
        }
        return null;
    }

    /**
     * Replaces the keyframe that edits target; null sends edits to the whole effect.
     */
    public void setSelectedKeyFrame(EffectKeyFrame selectedKeyFrame) {
        if (this.selectedKeyFrame != selectedKeyFrame) {
            this.selectedKeyFrame = selectedKeyFrame;
        }
    }

    public interface OnSureListener {
        void onSure();
    }
}
