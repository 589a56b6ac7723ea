/*
 * Edits one blur, pixelate or third-style region effect on the video, held in the shared field
 * mInfo. onCreateView builds the style list from the host container's size, wires the views, then
 * calls applyCurrent, which either reselects an existing MOInfo or creates and registers a new
 * one. Radio clicks go through switchMenu, which swaps the effect's name, type and style. The seek
 * bar writes a strength fraction into mInfo and remembers it per mode. onPause pushes mInfo to the
 * param handler. On pad layouts an icon and a mask view stand in for the phone's seek-bar
 * visibility changes.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.OsdStyleList;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;

import host.ActivityResultHandler;

import app.media.TimeUtils;

public class OSDFragment extends BaseFragment implements PositionListener {
    private EditorView host;
    private RadioGroup radioGroup;
    private RadioButton rbBlur, rbPixl, rbOSD;
    /**
     * Only the length of this array is read, as the upper bound on the style index in syncRadio.
     */
    private final int[] rbids = new int[]{R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};
    private ExtSeekBar2 sbarStrength;
    private MOInfo mInfo;
    /**
     * Replaced in onCreateView; positions 0, 1 and 2 are used as the blur, pixel and third style
     * throughout, so the list order must match the radio buttons.
     */
    private List<OsdStyleList.Style> mRecommendStyles = new ArrayList<>();
    /**
     * Chooses which effect a newly created MOInfo starts with; set by setTitleMode and
     * setPixelModeAndRefresh.
     */
    private boolean isPixl = true;
    /**
     * Strengths are fractions of the seek bar's max, kept separately per mode so switching
     * restores each one; with a max of 100, 0.5 becomes progress 50.
     */
    private float blurStrength = 0.5f;
    private float pixelStrength = 0.5f;
    private boolean isPad = false;
    private ImageView imageView;
    private View viewMask;
    private ActivityResultHandler menuHost;

    /**
     * Called from onPause only after mInfo has been checked for null.
     */
    private void saveParam() {
        host.getParamHandler().updateOsd(mInfo);
    }

    /**
     * Matches the ordinal of each style's type against mtype and falls back to the first style, so
     * an empty list makes get(0) throw.
     */
    private OsdStyleList.Style findStyleById(int mtype) {
        OsdStyleList.Style ret = null;
        for (OsdStyleList.Style style : mRecommendStyles) {
            if (style.getType().ordinal() == mtype) {
                ret = style;
                break;
            }
        }
        return null != ret ? ret : mRecommendStyles.get(0);
    }

    /**
     * Returns the list position, or -1 when no type matches; syncRadio treats this position as the
     * radio index.
     */
    private int indexOfStyle(int mtype) {
        for (int i = 0, count = mRecommendStyles.size(); i < count; ++i)
            if (mtype == mRecommendStyles.get(i).getType().ordinal())
                return i;
        return -1;
    }

    private void initViews() {
        radioGroup = (RadioGroup) findView(R.id.rgMosaic);
        rbBlur = (RadioButton) findView(R.id.rb_blur);
        rbPixl = (RadioButton) findView(R.id.rb_pixl);
        rbOSD = (RadioButton) findView(R.id.rb_osd);
        if (isPad) {
            imageView = (ImageView) findView(R.id.icon);
            viewMask = findView(R.id.mask);
            // Swallow clicks on the mask
            viewMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        sbarStrength = (ExtSeekBar2) findView(R.id.sbarStrength);
        rbBlur.setOnClickListener(clickListener);
        rbPixl.setOnClickListener(clickListener);
        rbOSD.setOnClickListener(clickListener);

        sbarStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembered from the last progress callback so onStopTrackingTouch commits only user
            // drags.
            private boolean fromUser = false;
            // Starts at -1, so the first push needs progress above 9; e.g. progress 5 gives |-1 -
            // 5| = 6 and is skipped. The value persists across drags.
            private int lastProgress = -1;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the exact final value on release, because in-drag updates are throttled
                // and may skip the last position.
                if (fromUser) {
                    if (mInfo != null) {
                        mInfo.setValue(seekBar.getProgress() / (0.0f + sbarStrength.getMax()));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                if (fromUser) {
                    float ff = progress / (0.0f + sbarStrength.getMax());
                    // Throttles live updates to moves of more than 10 steps since the last push;
                    // with last 40, progress 49 is skipped and 51 is pushed.
                    if (mInfo != null && Math.abs(lastProgress - progress) > 10) {
                        lastProgress = progress;
                        mInfo.setValue(ff);
                        mInfo.getObject().quitEditCaptionMode(true);
                    }

                    // Stored per checked mode so a later switchMenu or syncRadio restores the
                    // slider to this value.
                    if (rbBlur.isChecked())
                        blurStrength = ff;
                    else if (rbPixl.isChecked())
                        pixelStrength = ff;
                }
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuClick(v);
        }
    };

    private void onMenuClick(View v) {
        switchMenu(v.getId());
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    private void selectRadioLater(int mtype) {
        // Posting defers the radio sync to the UI message queue, so it runs after the current
        // layout pass.
        radioGroup.post(() -> syncRadio(mtype));
    }

    private void syncRadio(int mtype) {
        // Clearing first means an unknown type (index -1) leaves nothing checked, which then falls
        // into the non-third-style branch below and shows the seek bar or hides the mask.
        radioGroup.clearCheck();
        int index = indexOfStyle(mtype);
        if (index >= 0 && index < rbids.length) {
            // Index 0 is blur and index 1 is pixel; each restores its own remembered strength onto
            // the slider. Index 2 leaves the slider untouched.
            if (index == 0) {
                rbBlur.setChecked(true);
                radioGroup.check(R.id.rb_blur);
                sbarStrength.setProgress((int) (blurStrength * sbarStrength.getMax()));
                if (isPad) {
                    imageView.setBackgroundResource(R.drawable.mosaic_blur);
                }
            } else if (index == 1) {
                rbPixl.setChecked(true);
                radioGroup.check(R.id.rb_pixl);
                sbarStrength.setProgress((int) (pixelStrength * sbarStrength.getMax()));
                if (isPad) {
                    imageView.setBackgroundResource(R.drawable.mosaic_square);
                }
            } else if (index == 2) {
                radioGroup.check(R.id.rb_osd);
                rbOSD.setChecked(true);
                if (isPad) {
                    imageView.setBackgroundResource(R.drawable.pad_osd);
                }
            }
        }
        // Visibility follows the checked id. For the third style, the pad shows the mask and the
        // phone hides the seek bar with INVISIBLE, which keeps its layout space.
        if (radioGroup.getCheckedRadioButtonId() != R.id.rb_osd) {
            if (isPad) {
                viewMask.setVisibility(View.GONE);
            } else {
                sbarStrength.setVisibility(View.VISIBLE);
            }
        } else {
            if (isPad) {
                viewMask.setVisibility(View.VISIBLE);
            } else {
                sbarStrength.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static OSDFragment newInstance() {
        return new OSDFragment();
    }

    /**
     * Takes one of two paths. If mInfo is set, only the UI and host focus are resynced. Otherwise
     * a new effect is built, added to the param handler and selected.
     */
    private void applyCurrent() {
        if (mInfo != null) {
            selectRadioLater(mInfo.getStyleId());
            if (isPad) {
                host.seekToIndex(mInfo.getId());
                if (menuHost != null) {
                    // On pad layouts mInfo is replaced by the menu host's edit result after
                    // seeking to the item.
                    mInfo = menuHost.getEditResult().info;
                }
            } else {
                host.selectScene(mInfo.getId());
            }
            return;
        }

        mInfo = new MOInfo();
        try {
            // A failure to attach to the virtual video is only printed; the method still goes on
            // to register the item.
            mInfo.getObject().setVirtualVideo(host.getEditorVideo(), host.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mInfo.setId(TimeUtils.newId());

        // Starts one unit before the playhead, clamped at 0, and lasts up to 3000 units, capped at
        // duration minus the tail offset; e.g. position 1000, duration 2000, offset 0 gives start
        // 999 and end 2000.
        int start = Math.max(host.getCurrentPosition() - 1, 0);
        int end = 3000;
        end = Math.min(start + end, host.getDuration() - host.getParamHandler().getTailOffset());

        mInfo.setTimelineRange(start, end, false);

        if (isPixl) {
            OsdStyleList.Style style = mRecommendStyles.get(1);
            if (isPad) {
                viewMask.setVisibility(View.VISIBLE);
            } else {
                sbarStrength.setVisibility(View.INVISIBLE);
            }
            mInfo.setValue(pixelStrength);
            mInfo.setName(getString(R.string.osd_rb_pixl));
            mInfo.setType(9);
            mInfo.setStyleId(style.getType().ordinal());
            mInfo.setMask(true);
        } else {
            mInfo.setValue(blurStrength);
            mInfo.setName(getString(R.string.osd_rb_blur));
            mInfo.setType(9);
            mInfo.setMask(false);
            applyStyle(mRecommendStyles.get(0));
            if (isPad) {
                imageView.setBackgroundResource(R.drawable.mosaic_blur);
                viewMask.setVisibility(View.GONE);
            }
        }

        // Queued after the style id is set, so the radio reflects the new effect once posted.
        selectRadioLater(mInfo.getStyleId());
        updateInfoRect(findStyleById(mInfo.getStyleId()), mInfo);
        mInfo.getObject().quitEditCaptionMode(true);
        host.getParamHandler().addMo(mInfo, true);
        host.getEditor().refresh();
        if (isPad) {
            host.seekToIndex(mInfo.getId());
            if (menuHost != null) {
                mInfo = menuHost.getEditResult().info;
            }
        } else {
            host.selectScene(mInfo.getId());
        }
    }

    /**
     * Does nothing when mInfo or style is null.
     */
    private void applyStyle(OsdStyleList.Style style) {
        if (mInfo != null && null != style) {
            mInfo.setStyleId(style.getType().ordinal());
            updateInfoRect(findStyleById(mInfo.getStyleId()), mInfo);
        }
    }

    /**
     * A new item with an empty rect gets the style's default rect. An existing rect is kept and
     * only the type changes, preserving the user's placement. Exceptions are printed, not
     * propagated.
     */
    private void updateInfoRect(OsdStyleList.Style style, MOInfo info) {
        if (info.getShowRectF().isEmpty()) {
            info.setShowRectF(style.getRect());
            try {
                info.getObject().setMORectF(style.getType(), style.getRect());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(style.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /****
     * 切换马赛克类型
     * @param id id
     */
    private void switchMenu(int id) {
        // Playback state is captured before pausing so it can be resumed at the end.
        boolean b = host.getEditor().isPlaying();
        host.onVideoPause();
        if (null == mInfo) {
            Log.e(instanceTag, "swtichMenu: null ");
            return;
        }
        // The current object is removed before being reconfigured. The third-style branch keeps
        // the previous strength value and does not touch the slider progress.
        mInfo.getObject().remove();
        if (id == R.id.rb_blur) {
            sbarStrength.setProgress((int) (blurStrength * sbarStrength.getMax()));
            sbarStrength.setVisibility(View.VISIBLE);
            mInfo.setValue(blurStrength);
            mInfo.setName(getString(R.string.osd_rb_blur));
            mInfo.setType(9);
            applyStyle(mRecommendStyles.get(0));
            if (isPad) {
                imageView.setBackgroundResource(R.drawable.mosaic_blur);
                viewMask.setVisibility(View.GONE);
            }
        } else if (id == R.id.rb_pixl) {
            sbarStrength.setProgress((int) (pixelStrength * sbarStrength.getMax()));
            sbarStrength.setVisibility(View.VISIBLE);
            mInfo.setValue(pixelStrength);
            mInfo.setName(getString(R.string.osd_rb_pixl));
            mInfo.setType(9);
            applyStyle(mRecommendStyles.get(1));
            if (isPad) {
                imageView.setBackgroundResource(R.drawable.mosaic_square);
                viewMask.setVisibility(View.GONE);
            }
        } else if (id == R.id.rb_osd) {
            mInfo.setName(getString(R.string.osd_rb_osd));
            mInfo.setType(999);
            applyStyle(mRecommendStyles.get(2));
            if (isPad) {
                imageView.setBackgroundResource(R.drawable.pad_osd);
                viewMask.setVisibility(View.VISIBLE);
            } else {
                sbarStrength.setVisibility(View.INVISIBLE);
            }
        }
        mInfo.getObject().quitEditCaptionMode(true);
        // On pad layouts the change is persisted immediately and the menu host is told which id
        // was edited.
        if (isPad) {
            host.getParamHandler().updateOsd(mInfo);
            if (menuHost != null) {
                menuHost.onMenuEdited(mInfo.getId());
            }
        }
        if (b) {
            host.onVideoStart();
        }
    }

    /**
     * Ignored unless the fragment is active; dropping mInfo forces applyCurrent to create a fresh
     * effect in the new mode.
     */
    public void setPixelModeAndRefresh(boolean isPixel) {
        if (active) {
            this.isPixl = isPixel;
            mInfo = null;
            applyCurrent();
        }
    }

    public void setInfo(MOInfo info) {
        this.mInfo = info;
    }

    public void setTitleMode(boolean isPixl) {
        this.isPixl = isPixl;
        // A non-null seek bar marks that the views exist; before that, onCreateView sets the title
        // from isPixl.
        if (sbarStrength != null) {
            if (isPixl) {
                TextView tvTitle = (TextView) findView(R.id.tvTitle);
                tvTitle.setText(R.string.edit_menu_mosaic);

            } else {
                TextView tvTitle = (TextView) findView(R.id.tvTitle);
                tvTitle.setText(R.string.vemultitrack_blurry_gaussian);
            }
        }
    }

    @Override
    public int onBackPressed2() {
        if (null == mInfo) {
            host.setLocked(true);
            return -1;
        }
        host.setLocked(true);
        if (isPad) {
            host.seekToIndex(-1);
        }
        mInfo = null;
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement EditorView or the cast throws; the menu host is optional.
        host = (EditorView) context;
        if (context instanceof ActivityResultHandler) {
            menuHost = (ActivityResultHandler) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_osd, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_osd, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);

        // Styles are sized from the container's current width and height.
        View vp = host.getContainer();
        mRecommendStyles = new OsdStyleList(vp.getWidth(), vp.getHeight()).getStyles();

        // initViews must run before applyCurrent, which touches the seek bar, mask and icon.
        initViews();
        applyCurrent();
        if (isPixl) {
            TextView tvTitle = (TextView) findView(R.id.tvTitle);
            tvTitle.setText(R.string.edit_menu_mosaic);

        } else {
            TextView tvTitle = (TextView) findView(R.id.tvTitle);
            tvTitle.setText(R.string.vemultitrack_blurry_gaussian);
        }
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-showing resyncs the existing effect or creates a new one when mInfo was cleared.
            applyCurrent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        host.unregisterPositionListener(this);
        if (null == mInfo) {
            host.unregisterPositionListener(this);
            return;
        }
        // Saves, then the phone reselects the item's scene while the pad clears its seek index.
        saveParam();
        if (!isPad) {
            host.selectScene(mInfo.getId());
        } else {
            host.seekToIndex(-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        host.registerPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {

    }

}
