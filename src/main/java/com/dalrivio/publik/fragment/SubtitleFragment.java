/*
 * Edits the timed captions of a video shown in the host player. Words are loaded from
 * TimelineParams, drawn as blocks on a thumbnail timeline and kept in mList; the user can add,
 * drag, restyle, delete, auto-recognize and optionally dub them, then either write them back on
 * save or restore the backup copies on cancel. Player progress and timeline scrolling both feed
 * checkItem, which selects the caption under the playhead and places the CaptionDrawRect overlay
 * on it. The style, font, bubble, flower, animation and position sub-fragments change mCurrentInfo
 * through listeners that end in refreshCaption, while delayed UI steps and TTS results are routed
 * through mHandler. Call order matters: onCreate reads the arguments, onCreateView builds the
 * controller and recognizer, onViewCreated runs initView then initPlayer, and loadSubInfos finally
 * sets mIsReady, which gates seeking and adding.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SubtitleAdapter;
import com.dalrivio.publik.fragment.subtitle.FlowerFragment;
import com.dalrivio.publik.fragment.subtitle.FontFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleAnimFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleBubbleFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitlePositionFragment;
import com.dalrivio.publik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.model.flower.Flower;
import com.dalrivio.publik.tts.SpeakerAdapter;
import com.dalrivio.publik.tts.BasePopup;
import com.dalrivio.publik.tts.TtsHelper;
import com.dalrivio.publik.tts.TtsCallback;
import com.dalrivio.publik.tts.TtsStateListener;
import com.dalrivio.publik.tts.TtsResultListener;
import com.dalrivio.publik.ui.CaptionDrawRect;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.ui.PlayerHelper;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.utils.RecognizeTask;

import caption.WordCaptionController;
import caption.CaptionRectUtils;

import listener.SceneCallback;
import listener.LayoutCallback;
import recognize.RecognizeCallback;
import listener.LayoutListener;

import recognizer.AutoRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.nordanix.TimelineParams;
import app.nordanix.VideoEditorView;

import editor.history.EditHistory;
import loading.LoadingHelper;
import app.cache.SessionRegistry;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.PresetStyle;

import timeline.TimelineScrollListener;
import timeline.TimelineTouchListener;

/**
 * Caption editor built on SSBaseFragment with WordInfoExt items, a SubtitleAdapter list and an
 * AutoRecognizer. The base class supplies mList, mBackupList, mCurrentInfo, mBackupInfo, mPlayer,
 * mThumbLines, mScrollView and the bottom buttons used throughout. mCurrentInfo is the caption
 * being selected or edited; most listeners read it directly, so they are only reachable once a
 * caption is current.
 */
public class SubtitleFragment extends SSBaseFragment<WordInfoExt, SubtitleAdapter, AutoRecognizer> {
    /**
     * Static, so it outlives this instance: once the recognizer reports the server-error message,
     * isAutoRecognizeAvailable stays false for every later instance in the process as well.
     */
    private static boolean sServerError = false;

    public SubtitleFragment() {
    }

    /**
     * Packs the options into arguments. This variant always stores identify as true, so the
     * auto-recognize button is not hidden by the identify check in onViewCreated. onCreate reads
     * cover_path and identify back from the same Bundle.
     */
    public static SubtitleFragment newInstance(String subUrl, String text, boolean gone,
                                               boolean smallFunction, int typeFunction, String coverPath) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", subUrl);
        args.putBoolean("identify", true);
        args.putString("cover_path", coverPath);
        args.putBoolean("param_gone_bottom_menu", gone);
        args.putBoolean("Small_function", smallFunction);
        args.putInt("TYPE_function", typeFunction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same Bundle as newInstance, but the caller chooses identify; passing false makes
     * onViewCreated hide the auto-recognize button.
     */
    public static SubtitleFragment newInstanceWithIdentify(String subUrl, String text, boolean gone,
                                                           boolean smallFunction, int typeFunction, String coverPath, boolean identify) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_subUrl", subUrl);
        args.putString("cover_path", coverPath);
        args.putBoolean("identify", identify);
        args.putBoolean("param_gone_bottom_menu", gone);
        args.putBoolean("Small_function", smallFunction);
        args.putInt("TYPE_function", typeFunction);
        fragment.setArguments(args);
        return fragment;
    }

    private final String TEXT_SAMPLE = "text_sample";
    /**
     * Message codes for mHandler; they only need to differ from one another within this handler's
     * switch.
     */
    private final int MSG_REFRESH = 5665;
    private final int MSG_TIMEOUT = 5701;
    private final int MSG_INPUT = 5691;

    private final int MSG_NOTIFY = 5693;

    /**
     * Sent with a 100 to 150 ms delay after the keyboard or host menu is hidden. Each send is
     * preceded by removeMessages for the same code, so repeated taps leave at most one pending
     * save, delete or confirm.
     */
    private final int MSG_MENU_SURE = 0x0064;
    private final int MSG_TEXT_EMPTY = 0x0065;

    private final int MSG_SAVE = 0x00c6;
    private final int MSG_EDIT = 0x00c7;
    private final int MSG_DELETE = 0x00c8;
    /**
     * Dubbing messages; TTS results and synthesis start come from the speech helper and a pool
     * thread, and these codes move the dialog and layout changes onto the handler's thread.
     */
    private final int MSG_DUB_SUCCESS = 71357;
    private final int MSG_DUBBING = 52701;
    private final int MSG_DUB_CLOSE = 315310;
    private final int MSG_SPEAKER_ENABLE = 71358;
    private final int MSG_SPEAKER_DISABLE = 71359;
    private final int MSG_UPDATE_MUSIC = 71360;

    /**
     * Dubbed audio, one AudioInfo per dubbed caption, matched to captions by id. It is edited in
     * place when captions move, are deleted or are re-dubbed, and handed back to TimelineParams on
     * save or restore.
     */
    private ArrayList<AudioInfo> mAudioList;
    private String mCoverPath = null;
    /**
     * Position of the chosen speaker in the speaker list; stored with the audio so the choice can
     * be re-checked when the dubbing panel reopens.
     */
    private int mSpeakerPosition;

    private VirtualVideo mVirtualVideo;
    private EditText mEtSubtitle;
    private RadioGroup mMenuGroup;
    private FrameLayout mPlayerContainer;
    private VirtualVideoView mVirtualVideoView;

    private View mContentView;
    private ImageView mIvClear;

    private CaptionDrawRect mDrawRect;
    private View mLocationView;
    private boolean mPlayVisible = false;
    /**
     * Scenes from setPlayModel; auto-recognition sends them to the recognizer, and initPlayer uses
     * them to decide whether any scene starts with video.
     */
    private List<Scene> mSceneList = null;
    private PlayModel mPlayModel;
    /**
     * Copy of the last confirmed caption, made in onMenuSureClick; onAdd passes it to addSubtitle,
     * where only whether it is null reaches showEditMenu.
     */
    private WordInfoExt mTemplateInfo = null;
    /**
     * Id of the caption checkItem last selected, or -1 for none. Resetting it to -1 forces the
     * next checkItem to run onCheckItem again even for the same caption.
     */
    private int mCheckedId = -1;
    /**
     * One-shot flag read by onResetDrawRect(false): when set, the overlay keeps its frame for that
     * call, and the flag is cleared afterwards either way.
     */
    private boolean mSkipRectReset = false;
    private boolean mActionUp = false;
    private LinearLayout mSpeakerLayout;
    private SpeakerAdapter mSpeakerAdapter;
    private RecyclerView mSpeakerRecycler;
    private TtsHelper mTtsHelper;
    private TtsCallback mTtsCallback;
    private TextView mTvBottomTitle;
    private ImageView mIvCancel;
    private ImageView mIvSure;
    private LinearLayout mTmpBar;
    private LoadingHelper mLoadingHelper;
    /**
     * Set by onSure; while it holds, saveToList does not record replaceWord in the edit history,
     * so a final save doesn't add a history step for an already stored caption.
     */
    private boolean mIsSaving = false;
    /**
     * True while a caption block or its handles are dragged on the timeline; checkItem returns at
     * once while it holds, so selection doesn't jump as the playhead follows the drag. onTouchUp
     * clears it.
     */
    private boolean mIsDraggingThumb = false;
    /**
     * Font picker bridge; reads and writes the font file of mCurrentInfo, so it relies on a
     * caption being current when the font menu is open.
     */
    private FontFragment.FontListener mFontListener = new FontFragment.FontListener() {

        @Override
        public String getSelectedFont() {
            return mCurrentInfo.getCaptionItem().getFontFile();
        }

        @Override
        public void onFontPicked(String fontName) {
            mCurrentInfo.getCaptionItem().setFontFile(fontName);
            refreshCaption();
        }
    };

    /**
     * Set by initPlayer when the menu should open on entry and no caption covers the start
     * position; addSubtitle consumes it and swaps the add layout for the edit menu.
     */
    private boolean mPendingMenu = false;
    /**
     * When true, the player listener ignores reset, progress and completion, and onBackPressed
     * returns -1 at once.
     */
    private boolean mLocked = false;
    /**
     * Becomes true at the end of loadSubInfos and false in onDestroy and releaseEdit. Scroll
     * seeking and adding wait for it; an add requested earlier is parked in mPendingAdd.
     */
    private boolean mIsReady = false;
    private boolean mUseVirtualVideo = false;
    /**
     * True from addSubtitle until the new caption is saved, cancelled or committed by stopAdding.
     * During that time the caption exists on the timeline and in the video but is not yet in
     * mList.
     */
    private boolean mIsAddNew = false;
    /**
     * Whether onAdd may start a new caption; cleared while the user plays the video or a scroll
     * begins, set again on pause and scroll progress.
     */
    private boolean mCanAdd = true;
    private boolean mIsPlayingByUser = false;
    private boolean mNoneAudio = false;
    /**
     * Starts from AutoRecognizer.isEnable(). Cleared after a successful recognition or a
     * non-cancel error, restored by discardChanges, by deleteCurrent once no recognized caption
     * remains, and by onResume after a no-audio error.
     */
    private boolean mAutoRecognizeEnabled = AutoRecognizer.isEnable();
    private boolean mAutoRecognizeDisabled = false;
    private String mSpeakerName = "";

    /**
     * Play button has three paths: while adding, it commits the new caption and redraws the
     * timeline; while playing, it pauses and re-allows adding; otherwise it starts playback,
     * blocks adding and hides an open edit overlay.
     */
    private View.OnClickListener mPlayClickListener = v -> {
        if (mIsAddNew) {
            stopAdding();
            mThumbLines.refreshItems();
        } else {
            if (mPlayer.isPlaying()) {
                mCanAdd = true;
                mBtnAdd.setEnabled(true);
                mIsPlayingByUser = false;
                pauseVideo();
            } else {
                // Within 300 ms of the end counts as finished and restarts from zero: duration
                // 10000 at position 9800 gives a gap of 200, so it seeks to 0 before playing.
                if (Math.abs(mPlayer.getCurrentPosition() - mPlayer.getDuration()) < 300) {
                    mPlayer.seekTo(0);
                }

                mIsPlayingByUser = true;
                mCanAdd = false;
                mBtnAdd.setEnabled(false);
                hideDrawRectWhenEditing();
                playVideo();
            }
        }
    };
    /**
     * True while the edit menu is open; the text watcher only writes into the caption while it
     * holds. saveInput clears it, showEditMenu sets it.
     */
    private boolean mIsInputting = false;
    /**
     * Second gate for the text watcher; bindInput turns it off while it snapshots the history and
     * installs the overlay listeners, then back on.
     */
    private boolean mTextSyncEnabled = true;
    private View.OnClickListener mClearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEtSubtitle.setText("");
        }
    };
    private LayoutListener mLayoutListener;
    private View mPanelView;

    /**
     * Mirrors the typed text into mCurrentInfo while the layout listener reports the keyboard as
     * shown. An empty field makes the caption show the field's hint instead of blank text, and
     * refresh(true) redraws it at once.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mIsInputting && mTextSyncEnabled && mCurrentInfo != null && mLayoutListener != null) {

                if (mLayoutListener.isShowInput()) {
                    String result;
                    if (s.length() > 0) {
                        result = s.toString();
                        mCurrentInfo.setText(result);
                    } else {
                        mCurrentInfo.setText(mEtSubtitle.getHint().toString());
                    }
                    mCurrentInfo.refresh(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private SceneCallback mSceneCallback;

    /**
     * Posted 100 ms after showEditMenu. Re-registers the watcher, opens the keyboard and puts the
     * caret at the end, except when the field holds the hint string itself.
     */
    private Runnable mShowInputRunnable = new Runnable() {
        @Override
        public void run() {
            addTextWatcher();
            InputUtls.showInput(mEtSubtitle);
            String txt = mEtSubtitle.getText().toString();
            if (!getString(R.string.sub_hint).equals(txt)) {
                mEtSubtitle.setSelection(txt.length());
            }
        }
    };

    private boolean mMoveItem = true;
    /**
     * Replaced in initPlayer with the player container's measured size, which becomes the
     * overlay's show rectangle.
     */
    private int mLayoutHeight = 1024;
    private int mLayoutWidth = 1024;
    private View mBtnSave;
    /**
     * Set whenever a caption block is dragged; makes checkExit show the cancel dialog even when
     * isSame reports the lists equal. releaseEdit clears it.
     */
    private boolean mTimeChanged = false;
    /**
     * Playhead when the view was created; initPlayer seeks back to it and the first selection is
     * computed for it.
     */
    private int mStartPosition = 0;
    private boolean mAutoShowMenu = false;
    /**
     * Tapping inside the caption frame reopens the keyboard, but only when the edit menu is
     * visible and the frame's controls are showing.
     */
    private CaptionDrawRect.OnRectClickListener mDrawRectClickListener = new CaptionDrawRect.OnRectClickListener() {
        @Override
        public void onClick(float textOffset, float training) {
            if (mMenuLayout.getVisibility() == View.VISIBLE
                    && mDrawRect.isShowControl() && mDrawRect.isVisibleUI()) {
                addTextWatcher();
                InputUtls.showInput(mEtSubtitle);
            }
        }
    };
    /**
     * Read from the arguments; false hides the auto-recognize button after the view is built.
     */
    private boolean mIdentify = true;
    /**
     * Set when an add is requested before mIsReady; loadSubInfos calls onAdd again once the
     * timeline data is in place.
     */
    private boolean mPendingAdd = false;
    private boolean mHideAnim = false;
    /**
     * Id of the caption checkEditState put into edit, or -1. resetChecked only hides the overlay
     * while it is -1, so an auto-edited caption keeps its frame.
     */
    private int mEditingId = -1;
    /**
     * Set by setSingleMode: new captions span the whole duration, the timeline range check in
     * addSubtitle is skipped, and cancelling the edit menu cancels the whole editor.
     */
    private boolean mFullDuration = false;
    /**
     * Last index from mAdapter.getIndexAt; the index hint is shown only when this changes, not on
     * every progress tick.
     */
    private int mLastIndex = 0;

    private RecognizeTask mRecognizeTask;

    private boolean mRecognizeCancelled = false;
    /**
     * Set when playback stays on the already selected caption. Once playback stops, checkItem
     * clears it and mCheckedId so that the same caption is selected again and its overlay
     * refreshed.
     */
    private boolean mSameWhilePlaying = false;
    private TimelineScrollListener mScrollListener = new TimelineScrollListener() {

        // While the user drives the timeline, its own progress is the truth; otherwise the player
        // position is.
        private int getProgress() {
            return mUserScroll ? mScrollView.getProgress() : mPlayer.getCurrentPosition();
        }

        @Override
        public void onScrollBegin(View v, int scrollStartTime, int dx, boolean fromUser) {
            int time = getProgress();
            mThumbLines.setProgress(time);
            if (mCoverMode) {
                mThumbLines.updateCover();
            }
            // Clamped to 0..duration before seeking, so a scroll past either end seeks to the
            // edge.
            time = Math.max(0, Math.min(mPlayer.getDuration(), time));
            // Seeks only for a scroll that isn't from the user, or for one where the thumb is
            // touched while paused. Such a seek also blocks adding and marks playback as not
            // user-started.
            if (mIsReady && (!fromUser || (mThumbLines.isThumbTouching() && !mPlayer.isPlaying()))) {
                mPlayer.seekTo(time);
                updateProgress(time, false);
                checkTime(time);
                mCanAdd = false;
                mIsPlayingByUser = false;
            }
        }

        @Override
        public void onScrollProgress(View v, int startPos, int dx, boolean a) {
            int time = getProgress();
            mThumbLines.setProgress(time);
            // Moving the timeline re-allows adding unless the user started playback.
            if (!mIsPlayingByUser) {
                mCanAdd = true;
            }
            time = Math.max(0, Math.min(mPlayer.getDuration(), time));
            if (mIsReady) {
                if (!a || (mThumbLines.getPressedThumb() == 0 && !mPlayer.isPlaying())) {
                    mPlayer.seekTo(time);
                    checkTime(time);
                }
                updateProgress(time, false);
                mThumbLines.invalidate();
            }
            // The first progress callback marks scrolling as user-driven, so getProgress switches
            // to the scroll view's position from then on.
            if (!mUserScroll) {
                mUserScroll = true;
            }
        }

        @Override
        public void onScrollEnd(View v, int dx, int dy, boolean fromUser) {
            int time = getProgress();
            if (mIsReady) {
                // A user scroll that ends while a block handle is pressed or the video plays is
                // left alone; otherwise the video pauses at the final scroll position.
                if (fromUser && (mThumbLines.getPressedThumb() != 0 || mPlayer.isPlaying())) {
                    return;
                }
                pauseVideo();
                mPlayer.seekTo(time);
                updateProgress(time, false);
            }
        }
    };
    private TimelineTouchListener mTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionUp() {
            // Records the release, lets the scroll view settle its position, then shows that
            // clamped time. Selection isn't recomputed in edit mode, so the caption being edited
            // stays current.
            mActionUp = true;
            mScrollView.checkProgress();
            int time = mScrollView.getProgress();
            time = Math.max(0, Math.min(mPlayer.getDuration(), time));
            updateProgress(time, false);
            if (!mDrawRect.editMode) {
                checkTime(time);
            }
        }

        @Override
        public void onActionDown() {
            // Touching the timeline pauses playback. While a new caption is being added, the touch
            // commits it through stopAdding and restores the add button; otherwise the player
            // seeks to the touched time.
            mActionUp = false;
            mUserScroll = true;
            pauseVideo();
            if (mIsAddNew) {

                mBtnAdd.setText(R.string.add_text);
                stopAdding();
                resetAddButton();
            } else {

                int time = mScrollView.getProgress();
                mPlayer.seekTo(time);
                updateProgress(time, false);
            }
        }

        @Override
        public void onActionMove() {
            // Dragging the timeline seeks continuously and reselects the caption under the new
            // time.
            int time = mScrollView.getProgress();
            time = Math.max(0, Math.min(mPlayer.getDuration(), time));
            mPlayer.seekTo(time);
            updateProgress(time, false);
            checkTime(time);
        }
    };

    private SubtitleAnimFragment mAnimFragment;

    /**
     * Timeline length in ms; 1000 until initPlayer reads the player duration. timeToPixels divides
     * by it, so it must not be zero.
     */
    private int mDuration = 1000;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Position sub-fragment bridge. Both paths start from the caption's shown rectangle, change
     * it, push it back with refreshShow, redraw, and move the overlay frame to match.
     */
    private SubtitlePositionFragment.PositionCallback mPositionListener = new SubtitlePositionFragment.PositionCallback() {

        @Override
        public void onPositionSelected(int value) {
            RectF offset = mCurrentInfo.getShowRectF();
            offset = SubtitlePositionFragment.rectForPosition(offset, value);
            mCurrentInfo.refreshShow(offset);
            refreshCaption();
            mCaptionController.updateDrawRect(mPlayer.getCurrentPosition());
        }

        @Override
        public void onMove(float offsetX, float offsetY) {
            RectF offset = mCurrentInfo.getShowRectF();
            offset.offset(offsetX, offsetY);
            mCurrentInfo.refreshShow(offset);
            refreshCaption();
            mCaptionController.updateDrawRect(mPlayer.getCurrentPosition());
        }
    };
    private FontFragment mFontFragment;
    private SubtitleStyleFragment mStyleFragment;
    /**
     * Style sub-fragment bridge. Each setter changes the CaptionItem of mCurrentInfo, redraws,
     * then recomputes the overlay frame, since size-changing styles alter the caption's bounds.
     */
    private SubtitleStyleFragment.StyleListener mStyleListener = new SubtitleStyleFragment.StyleListener() {

        @Override
        public void onItalic(boolean is) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setItalic(is);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onBold(boolean is) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setBold(is);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onAlign(int alignHorizontal, int alignVertical) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setAlignment(alignHorizontal, alignVertical);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onOutline(int color, float width) {
            if (mCurrentInfo != null) {
                // A color of 0 switches the outline off; any other color turns it on with the
                // given width.
                if (color == 0) {
                    mCurrentInfo.getCaptionItem().setOutline(false);
                } else {
                    mCurrentInfo.getCaptionItem().setOutline(true);
                    mCurrentInfo.getCaptionItem().setOutlineColor(color);
                    mCurrentInfo.getCaptionItem().setOutlineWidth(width);
                }
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onColor(int color) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setTextColor(color);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public boolean hasFlower() {
            return mCurrentInfo != null && mCurrentInfo.getFlower() != null;
        }

        @Override
        public void onBackgroundColor(int color) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setBackgroundColor(color);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onShadow(int type, float textOffset, float previousData, float nextData, float textures) {
            if (mCurrentInfo != null) {
                // Type 0 switches the shadow off; any other value is passed on as the first
                // setShadow argument, with its alpha set separately.
                if (type == 0) {
                    mCurrentInfo.getCaptionItem().setShadow(false);
                } else {
                    mCurrentInfo.getCaptionItem().setShadow(type, textOffset, previousData, nextData);
                    mCurrentInfo.getCaptionItem().setShadowAlpha(textures);
                }
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onAlpha(float alpha) {
            if (mCurrentInfo != null) {
                mCurrentInfo.getCaptionItem().setAlpha(alpha);
                refreshCaption();
                onResetDrawRect(true);
            }
        }

        @Override
        public void onUnderline(boolean is) {
            mCurrentInfo.getCaptionItem().setUnderline(is);
            refreshCaption();
            onResetDrawRect(true);
        }

        @Override
        public void onSpacing(float corner, float scale) {
            // Line spacing and word kerning are set together and redrawn through refresh(true);
            // unlike the other setters, the overlay frame is not reset here.
            CaptionItem captionObject = mCurrentInfo.getCaptionItem();
            captionObject.setLineSpacing(scale);
            captionObject.setWordKerning(corner);
            mCurrentInfo.refresh(true);
        }

        @Override
        public void onStyle(PresetStyle item) {
            if (mCurrentInfo != null) {
                mCurrentInfo.setStyleId(item.getId());
                CaptionItem mObject = mCurrentInfo.getCaptionItem();
                mObject.setBold(item.isBold());
                mObject.setItalic(item.isItalic());
                mObject.setTextColor(item.getTextColor());
                mObject.setAlpha(item.getAlpha());
                mObject.setBackgroundColor(item.getLabel());
                if (item.getStrokeColor() == 0) {
                    mObject.setOutline(false);
                } else {
                    mObject.setOutline(true);
                    mObject.setOutlineColor(item.getStrokeColor());
                    mObject.setOutlineWidth(item.getStrokeValue() / 5.f);
                }
                if (item.getShadowColor() == 0) {
                    mObject.setShadow(false);
                } else {
                    mObject.setShadow(item.getShadowColor(), item.getShadowValue(),
                            item.getShadowValue(), 0);
                }
                mObject.refreshEffect();
                refreshCaption();
                onResetDrawRect(true);
            }
        }
    };

    private SubtitleBubbleFragment mBubbleFragment;
    private FlowerFragment mFlowerFragment;
    private WordCaptionController mCaptionController;
    private SubtitlePositionFragment mPositionFragment;
    private boolean out = false;
    private boolean mLayoutListenerAdded = false;
    private WordInfoExt mAutoEditInfo = null;

    private boolean mIsEditExisting = false;

    /**
     * Player events, ignored while mLocked. onComplete tells the player the video is prepared and,
     * the first time it arrives before mIsReady, builds the timeline data through onPreparedImp.
     */
    private VideoEditorView.StateListener mPlayerListener = new VideoEditorView.StateListener() {
        @Override
        public void onReset() {
            if (!mLocked)
                onCompletionImp();
        }

        @Override
        public void onProgress(int time, int effectiveTime) {
            if (!mLocked) {
                onPlayerProgress(time);
            }
        }

        @Override
        public void onComplete() {
            if (mPlayer != null) {
                mPlayer.onVideoPrepared();
            }
            if (!mLocked && !mIsReady) {
                onPreparedImp();
            }
        }
    };
    /**
     * Caption text when editing began; onSaveImp compares it with the new text, newlines removed,
     * to offer re-dubbing.
     */
    private String mOriginalText = null;
    /**
     * Posted 60 ms after onEditCancel, so checkEditState sees the layout and selection after the
     * cancel has been applied.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkEditState();
        }
    };
    /**
     * Created with the thread that builds the fragment, so work posted here from TTS callbacks and
     * the pool thread runs on that thread. The callback returns false after handling.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Cancel on the dubbing tip: stops the save, closes the speaker panel and the dialog.
        private void onDubbingCancel(View view) {
            mTtsHelper.saving = false;
            hideSpeakerLayout();
            DialogUtils.dismissDialog();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MENU_SURE:
                    onMenuSureClick();
                    break;
                // An empty confirm deletes an existing caption but only drops a new one that was
                // never saved.
                case MSG_TEXT_EMPTY:
                    if (!mIsAddNew) {
                        onDelete();
                    } else {
                        onEditCancel();
                    }
                    break;
                case MSG_SAVE:
                    if (mLayoutListener != null)
                        mLayoutListener.hideMenu();
                    onSave();
                    break;
                case MSG_DELETE:
                    if (mLayoutListener != null)
                        mLayoutListener.hideMenu();
                    onDelete();
                    break;
                case MSG_NOTIFY:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_TIMEOUT:
                    onToast(R.string.timeout);
                    break;
                case MSG_DUBBING:
                    // Progress tip while speech is being saved; its cancel action stops dubbing,
                    // and the speaker items are re-enabled.
                    DialogUtils.showTipDialog(getContext(), R.string.dubbing_txt, view -> onDubbingCancel(view));
                    mSpeakerAdapter.setItemEnabled(true);
                    break;
                case MSG_DUB_CLOSE:
                    DialogUtils.dismissDialog();
                    hideSpeakerLayout();
                    break;
                case MSG_DUB_SUCCESS:
                    DialogUtils.dismissDialog();
                    mBtnDubbing.setText(R.string.dubbed);
                    hideSpeakerLayout();
                    break;
                case MSG_SPEAKER_ENABLE:
                    mSpeakerAdapter.setItemEnabled(true);
                    break;
                case MSG_SPEAKER_DISABLE:
                    mSpeakerAdapter.setItemEnabled(false);
                    break;
                case MSG_UPDATE_MUSIC:
                    updateMusic();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private View.OnClickListener mSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the host menu at once and saves 100 ms later; removing a pending MSG_SAVE
            // first keeps double taps to one save.
            mLayoutListener.hideMenu();
            mHandler.removeMessages(MSG_SAVE);
            mHandler.sendEmptyMessageDelayed(MSG_SAVE, 100);
        }
    };

    /**
     * Timeline drag handler for caption blocks. While moving, the caption is stretched over the
     * whole video so it stays visible at any seek; on release its real range is applied, its audio
     * follows, and the list is re-sorted.
     */
    private SubtitleThumbNailListener mThumbNailListener = new SubtitleThumbNailListener() {
        boolean mSeekWhileMoving;
        private int mMovingId;
        private int mMoveStart;
        private int mMoveEnd;
        private int mLastStart;
        private boolean mTimelineExpanded;

        @Override
        public void onMove(int id, int start, int end) {
            mBottomLayout.setVisibility(View.GONE);
            mLastStart = mMoveStart;
            mSeekWhileMoving = false;
            mTimeChanged = true;
            int correctStart = mPlayer.getEditor().getCorrectTimeStamp(start);
            if (mPlayer != null) {
                int progress = mScrollView.getProgress();
                int pressedThumb = mThumbLines.getPressedThumb();
                if (pressedThumb != 1 && pressedThumb != 2) {
                    mIsDraggingThumb = true;
                    if (pressedThumb == 0) {
                        mPlayer.seekTo(progress);
                        updateTimeText(progress);
                    }
                    mSeekWhileMoving = true;
                } else {
                    mIsDraggingThumb = true;
                    mPlayer.seekTo(progress);
                    updateTimeText(progress);
                }
            }
            mMovingId = id;
            mMoveStart = correctStart;
            mMoveEnd = end;
            int index = indexOfId(id);
            if (index >= 0) {
                WordInfoExt ext = mList.get(index);
                // Expanded once per drag; mTimelineExpanded stops the caption from being rebuilt
                // on every move callback.
                if (ext != null && mMovingId == ext.getId() && !mTimelineExpanded) {
                    mCurrentInfo = ext;
                    // show the caption over the whole timeline while it is being moved
                    ext.setTimeline(0, mPlayer.getDuration());
                    ext.refresh(true);
                    mVirtualVideoView.refresh();
                    mList.set(index, ext);
                    mTimelineExpanded = true;
                }
            }
            if (mSeekWhileMoving) {
                // Arrows compare with the previous callback's start: a start moving from 5000 to
                // 5200 shows the right arrow, a move back to 4800 shows the left one, and an equal
                // start leaves them as they are.
                int lastStart = mLastStart;
                if (correctStart > lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (correctStart < lastStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onDown() {
            mUserScroll = true;
            pauseVideo();
        }

        @Override
        public void onTouchUp() {
            Log.e(TAG, "onTouchUp: xxx");
            mBottomLayout.setVisibility(View.VISIBLE);
            if (mSeekWhileMoving) {
                mPlayer.seekTo(mScrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            mIsDraggingThumb = false;
            int currentPosition = mPlayer.getCurrentPosition();
            int index = indexOfId(mMovingId);
            Log.e(TAG, "onTouchUp: " + mMovingId + " " + index + " >" + mList);
            // Applies the dragged range to the caption, redraws the video and reselects for the
            // current position.
            if (index >= 0) {
                WordInfoExt ext = mList.get(index);
                if (ext != null && mMovingId == ext.getId()) {
                    mPlayer.pause();
                    ext.setTimeline(mMoveStart, mMoveEnd);
                    ext.refresh(true);
                    mVirtualVideoView.refresh();
                    mCurrentInfo = ext;
                    mList.set(index, ext);
                    onPlayerProgress(currentPosition);
                }
            }
            // Dubbed audio follows its caption: the new start and end become the audio's record
            // times and the music is rebuilt.
            if (mAudioList != null) {
                for (int i = 0; i < mAudioList.size(); i++) {
                    AudioInfo info = mAudioList.get(i);
                    if (info.getId() == mCurrentInfo.getId()) {
                        info.setStartRecordTime(mMoveStart);
                        info.setEndRecordTime(mMoveEnd);
                        info.syncMusicLine();
                        updateMusic();
                    }
                }
            }
            // Sorting can change indices, so the moved caption is looked up again. It stays
            // checked only if the playhead is inside its new range: moved to 4000..7000 with the
            // playhead at 8000, checked becomes -1 and the selection is cleared.
            Collections.sort(mList);
            int checked = indexOfId(mMovingId);
            if (checked >= 0) {
                WordInfoExt ext = mList.get(checked);
                if (ext.getStart() > currentPosition || currentPosition > ext.getEnd()) {
                    checked = -1;
                }
            }
            mAdapter.updateAll(mList, checked);
            mMovingId = 0;
            mTimelineExpanded = false;
            if (checked >= 0) {
                checkItem(currentPosition, checked);
            } else {
                resetSelection();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "SubtitleFragment";
        Bundle data = getArguments();
        mCoverPath = data.getString("cover_path");
        SessionRegistry.getInstance().init(getContext());
        mAudioList = TimelineParams.getInstance().getAudios();
        mIdentify = data.getBoolean("identify");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the caption controller, whose position provider reads the live player position,
        // and the recognizer. Records the current playhead as the start position and clears any
        // current caption from a previous view.
        mUserScroll = false;

        mCaptionController = new WordCaptionController(getActivity(), new WordCaptionController.PositionProvider() {
            @Override
            public int getCurrentPosition() {
                return mPlayer.getCurrentPosition();
            }
        });
        mIsSaving = false;
        mRoot = inflater.inflate(R.layout.vepub_fragment_subtitle_layout, container, false);
        mRecognizer = new AutoRecognizer(getContext());
        mStartPosition = mPlayer.getCurrentPosition();

        mCurrentInfo = null;
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsReady = false;
        if (mThumbLines != null) {
            mThumbLines.recycle(true);
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mBtnDubbing != null) {
            mBtnDubbing.setVisibility(View.GONE);
        }
    }

    @Override
    boolean canAutoRecognize() {
        if (isAutoRecognizeAvailable() && mSceneList != null && mSceneList.size() > 0) {
            return mRecognizer.isSupport(mSceneList);
        }
        return false;
    }

    @Override
    void initListener() {
        mScrollView.addScrollListener(mScrollListener);
        mScrollView.setViewTouchListener(mTouchListener);
        mThumbLines.setSubtitleThumbNailListener(mThumbNailListener);
    }

    @Override
    public void onDestroyView() {
        mMenuGroup.setOnCheckedChangeListener(null);
        mScrollView.removeScrollListener(mScrollListener);
        mScrollView.setViewTouchListener(null);
        mPlayer.removeListener(mPlayerListener);
        super.onDestroyView();
        removeLayoutListener();
    }

    private void pauseVideo() {
        mPlayer.pause();
        showPlayIcon();
    }

    private void playVideo() {
        // Starts playback and shows the pause icon. With no current caption, or while adding, the
        // list is refreshed with its check kept; otherwise resetAddButton also restores the host
        // menu and add label.
        mPlayer.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
        if (mCurrentInfo == null || mIsAddNew) {
            mAdapter.addAll(mList, mAdapter.getChecked());
            return;
        }

        resetAddButton();
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    /**
     * Returns from edit state to browse state: host menu visible, add label restored, auto button
     * state refreshed and list redrawn with its current check.
     */
    void resetAddButton() {
        setHostMenuVisible(true);
        mBtnAdd.setText(R.string.add_text);
        updateAutoButton();
        mAdapter.addAll(mList, mAdapter.getChecked());
    }

    /**
     * Pauses and seeks to the middle of the caption: start 2000 and end 5000 give 3500. Captions
     * without frames are not seeked and give -1.
     */
    private int seekToItemCenter(WordInfoExt ext) {
        if (mPlayer.isPlaying()) {
            pauseVideo();
        }
        if (ext != null) {
            if (ext.getFrameList() != null && ext.getFrameList().size() > 0) {
                int absStart = ext.getStart();
                int duration = ext.getEnd() - absStart;
                absStart = absStart + duration / 2;
                mPlayer.seekTo(absStart);
                return absStart;
            }
        }
        return -1;
    }

    @Override
    void onAdd() {
        mLocationView.setVisibility(View.VISIBLE);
        mDrawRect.editMode = false;
        mEditingId = -1;
        mIsEditExisting = true;

        if (mCanAdd) {
            addSubtitle(mTemplateInfo);

        }
        mMenuGroup.clearCheck();
    }

    private void addSubtitle(WordInfoExt mEditItem) {
        // Creates a new caption at the playhead. Defers itself until ready, pauses playback, then
        // checks the timeline and the trim limits before building the caption, its timeline block
        // and the edit menu.
        if (mLoadingHelper != null) {
            mLoadingHelper.setState(8);
        }
        if (!mIsReady) {
            Log.e(TAG, "onAddListener: recovering sub data ...");
            mPendingAdd = true;
            return;
        }
        DialogUtils.dismissDialog();
        mPendingAdd = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            pauseVideo();
        }
        PlayerHelper.stopAll();

        int time = mPlayer.getCurrentPosition();

        int tmpStart = TimelineParams.getInstance().getTrimStart();
        int tmpEnd = TimelineParams.getInstance().getTrimEnd();
        // The add limit is duration minus trimEnd. With duration 20000, trimStart 1000 and trimEnd
        // 2000, rangeEnd is 17000 and the limit tStart+rangeEnd is 18000.
        int rangeEnd = mDuration - tmpEnd - tmpStart;

        if (!mFullDuration) {
            if (!mThumbLines.canAddAt(time, mDuration, mThumbLines.getWidth(), tmpStart, tmpEnd)) {
                onToast(R.string.addsub_video_between_failed);
                return;
            }
        }

        if (!isCanAdd(time, true)) {
            Log.e(TAG, "onAddImp: isCanAdd failed , " + time);
            return;
        }

        if (mPendingMenu) {
            mPendingMenu = false;
            mAddLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.VISIBLE);
        }
        mIsAddNew = true;
        String start = getString(R.string.sub_hint);

        mCurrentInfo = new WordInfoExt();
        mCurrentInfo.setHintText(start);
        mCurrentInfo.getCaptionObject().setCenter(new PointF(0.5f, 0.5f));
        mCurrentInfo.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        // Held at 50 ms or later so that the 50 ms earlier caption range below cannot go negative.
        if (time < 50) {
            time = 50;
        }
        mCurrentInfo.setId(TimeUtils.createId());
        int end;
        // In single mode the caption spans the whole video. Otherwise it lasts up to 3 s: at 16000
        // with a limit of 18000 the block is 16000..18000 and the caption range 15950..17950.
        if (mFullDuration) {
            end = mPlayer.getDuration();
            mCurrentInfo.setTimelineRange(0, end);
        } else {
            end = Math.min(time + 3 * 1000, tmpStart + rangeEnd);
            mCurrentInfo.setTimelineRange(time - 50, end - 50);
        }
        // The timeline block uses the unshifted times, while the caption range is 50 ms earlier;
        // stopAdding later copies the block's range back onto the caption.
        mThumbLines.addRect(time, end, "", mCurrentInfo.getId());
        mCurrentInfo.setText(start);
        mCurrentInfo.initCaption();

        mCurrentInfo.refresh(false);

        // Opens the edit menu with the keyboard, so the new caption starts in text entry.
        showEditMenu(mEditItem == null, true);
    }

    /**
     * Pauses and selects the clicked item, with its list position as the hint for the search at
     * the current time.
     */
    void onItemClick(int positionNew, WordInfoExt mEditItem) {
        pauseVideo();

        checkItem(mPlayer.getCurrentPosition(), positionNew);
    }


    /**
     * Reselects for a time, with the previously checked caption's index as the search hint.
     */
    private void checkTime(int time) {
        checkItem(time, indexOfId(mCheckedId));
    }


    /**
     * Selection core. Finds the caption covering the time, updates the add button, then either
     * selects that caption and enables its buttons or clears the selection. It does nothing
     * further while a block is dragged, or while editing is open outside overlay edit mode.
     */
    private void checkItem(int time, int position) {
        WordInfoExt mKeySubInfo = (WordInfoExt) TimeUtils.findItem(mList, time, position);

        if (mIsDraggingThumb)
            return;

        if (!mIsPlayingByUser) {
            mBtnAdd.setEnabled(!isOutOfRange(time));
        }
        if (out && !mDrawRect.editMode) {
            return;
        }


        if (mKeySubInfo != null) {
            // After playback stopped on the same caption, forgetting mCheckedId makes the branch
            // below call onCheckItem again to refresh it.
            if (mSameWhilePlaying && !mPlayer.isPlaying()) {
                mSameWhilePlaying = false;
                mCheckedId = -1;
            }
            if (mKeySubInfo.getId() != mCheckedId) {

                onCheckItem(mKeySubInfo);
            } else {
                // During playback the same caption is not re-selected on every tick; only the flag
                // is noted.
                if (mPlayer.isPlaying()) {
                    mSameWhilePlaying = true;
                    return;
                }
            }
            // The overlay frame is rebuilt only when it was hidden, so a frame already showing is
            // not reset on each progress tick.
            if (!mDrawRect.isShowControl() || !mDrawRect.isVisibleUI()) {
                onResetDrawRect(true);
                mDrawRect.setShowControl(true);
                mDrawRect.setVisibleUI(true);
            }

            mBtnEdit.setEnabled(true);
            mBtnDelete.setEnabled(true);
            setMenuButtonsEnabled(true);
            mBtnDubbing.setEnabled(true);

            // Any audio with this caption's id marks it as dubbed.
            if (mAudioList != null && mCurrentInfo != null) {
                for (int i = 0; i < mAudioList.size(); i++) {
                    AudioInfo element = mAudioList.get(i);
                    if (element.getId() == mCurrentInfo.getId()) {
                        mBtnDubbing.setText(R.string.dubbed);
                    }
                }
            }
        } else {
            resetSelection();
        }
    }

    /**
     * Out of range uses the same limits as adding, but without toasts.
     */
    private boolean isOutOfRange(int time) {
        return !isCanAdd(time, false);
    }

    /**
     * Each progress tick reselects for the time and scrolls the timeline to it.
     */
    void onPlayerProgress(int time) {
        checkTime(time);
        onScrollTo(time, false);
    }

    private void onCompletionImp() {
        // At completion the timeline scrolls to its full width, the time reads the full duration
        // and adding is disabled.
        int w = mThumbLines.getThumbWidth();
        scrollTo(w);
        updateProgress(mDuration, false);

        mBtnPlay.setImageResource(R.drawable.vepub_edit_music_play);
        mBtnAdd.setEnabled(false);
    }

    private void scrollTo(int pixels) {
        mScrollView.appScrollTo(pixels, false);
    }

    /**
     * Time to scroll pixels by proportion: a thumb width of 3000 px over 60000 ms is 0.05 px per
     * ms, so 12000 ms maps to 600 px.
     */
    private int timeToPixels(long time) {
        float pixelsPerMS = mThumbLines.getThumbWidth() / ((float) mDuration);
        return (int) (time * pixelsPerMS);
    }

    @Override
    public int onBackPressed() {
        if (mLoadingHelper != null) {
            mLoadingHelper.setState(0);
        }
        if (mLocked) {
            return -1;
        }
        if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
            onEditCancel();
            if (mFullDuration) {
                return 0;
            }
            return -1;
        }
        onCancel();
        return 0;
    }

    private void updateMusic() {
        // Rebuilds all background music from mAudioList and pushes it to the player; an invalid
        // audio is printed and the rebuild stops there.
        try {
            mVirtualVideo.clearMusic();
            for (int i = 0; i < mAudioList.size(); i++) {
                AudioInfo element = mAudioList.get(i);
                mVirtualVideo.addMusic(element.getAudio());
            }
            mVirtualVideo.updateMusic(mVirtualVideoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the removed index, or -1 when no caption has the id.
     */
    private int removeById(int key) {
        int position = indexOfId(key);
        if (position > -1 && position <= mList.size() - 1) {
            mList.remove(position);
        }

        return position;
    }

    /**
     * Linear search by id; used to tell whether a new caption has reached mList.
     */
    private boolean containsId(int id) {
        boolean isStrValidate = false;
        for (int i = 0; i < mList.size(); i++) {
            WordInfoExt strInfo = mList.get(i);
            if (strInfo.getId() == id) {
                isStrValidate = true;
                break;

            }
        }
        return isStrValidate;
    }

    @Override
    SubtitleAdapter createAdapter() {

        // The adapter gets a Glide request manager tied to this fragment's lifecycle.
        return new SubtitleAdapter(com.bumptech.glide.Glide.with(this));
    }

    public void onSure() {
        // Final save: pauses, commits an open overlay edit, clears the list selection, then writes
        // everything back and leaves.
        pauseVideo();
        mIsSaving = true;
        if (mDrawRect.editMode) {
            mIsEditExisting = false;
            onMenuSureClick();
        }
        if (mAdapter.getChecked() >= 0) {
            resetAddButton();
            mAdapter.setChecked(-1);
        }
        saveAndExit();
    }

    @Override
    void onDelete() {
        deleteCurrent(true);
    }

    @Override
    void onEdit() {
        resizePanel();

        mLocationView.setVisibility(View.VISIBLE);
        seekToItemCenter(mCurrentInfo);
        onEditWordImp(true, mCurrentInfo);
        mMenuGroup.clearCheck();
    }

    @Override
    void onScrollTo(int time, boolean seek) {
        scrollTo(timeToPixels(time));
        updateProgress(time, seek);
    }

    private void updateProgress(int time, boolean seek) {
        // Negative times show as zero. The index hint only appears when the index changes and the
        // update isn't a seek.
        if (time < 0) {
            time = 0;
        }
        updateTimeText(time);
        mThumbLines.setDuration(time);
        int idx = mAdapter.getIndexAt(time);
        if (idx != mLastIndex) {
            if (!seek) {
                BaseFragment.showIndexHint(idx, mOverlapView);
            }
            mLastIndex = idx;
        }
    }

    private void updateTimeText(int time) {
        mTvProgress.setText(TimeFormatUtils.formatTime(time, true, true));
        updateOverlapVisible();
    }

    private void updateOverlapVisible() {
        // The overlap badge shows when more than one caption covers the playhead, unless the
        // speaker panel is open.
        int time = mPlayer.getCurrentPosition();
        if (mAdapter.getCountAt(time) > 1) {
            if (mSpeakerLayout == null || mSpeakerLayout.getVisibility() == View.GONE) {
                mOverlapView.setVisibility(View.VISIBLE);
                return;
            }
        }
        mOverlapView.setVisibility(View.GONE);
    }

    /**
     * Whether a caption may start at a time, with toasts when isRound is set. Note that
     * durationEnd holds the trim start and durationStart the trim end. With duration 20000,
     * trimStart 1000 and trimEnd 2000, times below 1000 fail as head, times above 19990 − 2000 −
     * 1000 = 16990 fail as end, and the third threshold is 16990 + 1000 − min(849, 500) = 17490.
     */
    private boolean isCanAdd(int startTime, boolean isRound) {
        startTime = Math.max(startTime, 0);

        int durationEnd = TimelineParams.getInstance().getTrimStart();
        if (startTime < durationEnd) {
            if (isRound) {
                onToast(R.string.addsub_video_head_failed);
            }
            return false;
        }

        int durationStart = TimelineParams.getInstance().getTrimEnd();

        int tmpTime = mPlayer.getDuration() - 10;
        int end = tmpTime - durationStart - durationEnd;
        if (startTime > end) {
            if (isRound) {
                onToast(R.string.addsub_video_end_failed);
            }
            return false;
        }

        tmpTime = end + durationEnd - Math.min(end / 20, 500);
        if (startTime > tmpTime) {
            if (isRound) {
                onToast(R.string.addsub_video_between_failed);
            }
            return false;
        }
        return true;
    }

    private void setMenuButtonsEnabled(boolean enable) {
        // Enables or disables the six style menu buttons together.
        findView(R.id.btn_font).setEnabled(enable);
        findView(R.id.btn_style).setEnabled(enable);
        findView(R.id.btn_flower).setEnabled(enable);
        findView(R.id.btn_bubble).setEnabled(enable);
        findView(R.id.btn_location).setEnabled(enable);
        findView(R.id.btn_anim).setEnabled(enable);
    }

    private void onCheckItem(WordInfoExt mEditItem) {
        // Makes a caption current: checks it in the list and on the timeline, enables its buttons,
        // marks it dubbed when audio exists, and rebuilds and wires the overlay. While paused, the
        // caption is raised above the others and the editor redrawn.
        mAdapter.setCheckedItem(mEditItem);
        mCurrentInfo = mEditItem;
        mThumbLines.checkById(mEditItem.getId(), false);
        mBtnDelete.setEnabled(true);
        mBtnEdit.setEnabled(true);
        setMenuButtonsEnabled(true);
        mBtnDubbing.setEnabled(true);
        mBtnDubbing.setText(R.string.dubbing);


        if (mAudioList != null) {
            for (int i = 0; i < mAudioList.size(); i++) {
                AudioInfo element = mAudioList.get(i);
                if (element.getId() == mCurrentInfo.getId()) {
                    mBtnDubbing.setText(R.string.dubbed);
                }
            }
        }
        onResetDrawRect(false);
        initDrawRectListener();
        if (mVirtualVideoView.isPlaying()) {
            // During playback the frame is kept hidden, so it doesn't flicker over moving video.
            mDrawRect.setVisibleUI(false);
        } else {
            mDrawRect.setIsCanvasEditBtn(true);
            mDrawRect.setVisibleUI(true);
            mDrawRect.setShowControl(true);
        }
        mCheckedId = mEditItem.getId();
        if (!mVirtualVideoView.isPlaying()) {
            mEditItem.applyZOrderOnTop(mVirtualVideo);
            mPlayer.getEditor().refresh();
        }
        Log.e(TAG, "onCheckItem: " + mEditItem);
    }


    private void onEditWordImp(boolean shiftDown, WordInfoExt itemInfo) {
        // Opens editing for an existing caption. A copy goes to mBackupInfo for cancel; out is set
        // so checkItem stops reselecting, and mCheckedId is cleared before the overlay is shown
        // with its controls.
        mIsEditExisting = true;
        mIsAddNew = false;
        pauseVideo();

        if (itemInfo == null) {
            Log.e(TAG, "onEditWordImp:  is null ");
            return;
        }
        mOriginalText = itemInfo.getText();
        itemInfo.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        mBackupInfo = itemInfo.copy();

        int time = mPlayer.getCurrentPosition();
        mCheckedId = -1;
        out = true;
        onScrollTo(time, false);

        mCurrentInfo = itemInfo;
        mIsAddNew = false;


        showDrawRect(itemInfo, time, false);

        // Reloads the session styles when the caption's style id is missing from the registry and
        // equals that fixed id.
        if (SessionRegistry.getInstance().
                getStyle(itemInfo.getStyleId()) == null && itemInfo.getStyleId() == -705793796) {
            SessionRegistry.getInstance().loadStyles();
        }
        // shiftDown decides whether the keyboard opens with the menu.
        showEditMenu(false, shiftDown);
    }

    /**
     * Shows the overlay frame for the caption with its controls; alter chooses the canvas edit
     * button state.
     */
    private void showDrawRect(WordInfoExt itemInfo, int time, boolean alter) {
        updateDrawRect(itemInfo, time);

        mDrawRect.setIsCanvasEditBtn(alter);
        mDrawRect.setShowControl(true);
        mDrawRect.setVisibleUI(true);
    }

    private void updateDrawRect(WordInfoExt itemInfo, int time) {
        // Copies the caption's rotation and its computed corner points into the overlay.
        CaptionExtObject captionObject = itemInfo.getCaptionObject();

        float angle = captionObject.getRotateCaption();
        mDrawRect.setAngle(angle);

        mDrawRect.setDrawRect(getDrawPoints(itemInfo.getCaptionObject()));
    }


    private void loadWords() {
        // Reloads captions from TimelineParams. Each word is bound to this player and copied into
        // mBackupList, which is what cancel restores.
        mList.clear();
        mBackupList.clear();

        ArrayList<WordInfoExt> mWordList = TimelineParams.getInstance().getWords();
        int len = mWordList.size();
        for (int i = 0; i < len; i++) {
            WordInfoExt mWord = mWordList.get(i);
            mWord.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
            mList.add(mWord);
            mBackupList.add(mWord.copy());
        }

        mVirtualVideoView.refresh();

    }

    private void initPlayer() {
        // Reads the player's video, view and duration, then adds a full-size CaptionDrawRect over
        // the player container. After that it loads the words, builds the timeline, restores the
        // start position and decides the initial menu, no-audio and auto-recognize states.
        mVirtualVideo = mPlayer.getEditorVideo();
        mPlayerContainer = mPlayer.getContainer();
        mVirtualVideoView = mPlayer.getEditor();
        mDuration = mPlayer.getDuration();
        mIsAddNew = false;
        mLayoutWidth = mPlayerContainer.getWidth();
        mLayoutHeight = mPlayerContainer.getHeight();
        mDrawRect = new CaptionDrawRect(mContext, null);
        RectF mRect = new RectF(0, 0, mLayoutWidth, mLayoutHeight);

        mDrawRect.setShowRect(mRect);

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mDrawRect.setLayoutParams(lp);

        mDrawRect.init();


        mDrawRect.setClickListener(mDrawRectClickListener);
        mPlayerContainer.addView(mDrawRect);
        mMenuLayout.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.VISIBLE);
        mCaptionController.setDrawRect(mDrawRect);
        SessionRegistry.getInstance().reset();


        loadWords();

        initTimeline();

        setPlayIcon(R.drawable.vepub_edit_music_play);


        mPlayer.addListener(mPlayerListener);
        mPlayer.seekTo(mStartPosition);
        mThumbLines.setCantouch(true);
        mThumbLines.setEnableAnim(false);
        mThumbLines.setMoveItem(mMoveItem);
        mBtnPlay.setOnClickListener(mPlayClickListener);
        mAdapter.addAll(mList, -1);
        mDrawRect.setVisibleUI(false);
        mAddLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.GONE);

        // The menu only auto-opens at entry when no caption already covers the start position.
        boolean over = hasSubAt(mList, mStartPosition);
        mPendingMenu = false;
        if (mAutoShowMenu && (!over)) {
            mPendingMenu = true;
        } else {
            mAutoShowMenu = false;
        }


        // mNoneAudio is true when no scene's first media is video: two image scenes give true, one
        // video scene gives false.
        mNoneAudio = false;
        if (mSceneList != null && mSceneList.size() > 0) {
            boolean oneVideo = false;
            for (Scene scene : mSceneList) {
                if (scene != null && scene.getAllMedia().size() > 0) {
                    MediaType type = scene.getAllMedia().get(0).getMediaType();
                    if (type == MediaType.MEDIA_VIDEO_TYPE) {
                        oneVideo = true;
                        break;
                    }
                }
            }
            mNoneAudio = !oneVideo;
        }

        mBtnAutoRecognize.setVisibility(!AutoRecognizer.isEnable() ? View.GONE
                : View.VISIBLE);

    }

    private void initTimeline() {
        // The timeline is built from half the screen width, the duration and the scroll view.
        initThumbLines(mDisplayMetrics.widthPixels / 2, mThumbLines, mDuration, mScrollView);
    }


    private void initMenuButtons() {
        // Shows the subtitle button bar; each button opens editing and then its tab.
        findView(R.id.ll_subtitle).setVisibility(View.VISIBLE);
        findView(R.id.btn_font).setOnClickListener(v -> {
            onFontClick(v);
        });
        findView(R.id.btn_style).setOnClickListener(v -> {
            onStyleClick(v);
        });
        findView(R.id.btn_flower).setOnClickListener(v -> {
            onFlowerClick(v);
        });
        findView(R.id.btn_bubble).setOnClickListener(v -> {
            onBubbleClick(v);
        });
        findView(R.id.btn_location).setOnClickListener(v -> {
            onLocationClick(v);
        });
        findView(R.id.btn_anim).setOnClickListener(v -> {
            onAnimClick(v);
        });

    }

    private void initView() {
        // Binds the edit views and the player controls. With a virtual video the timeline takes
        // the player's video. Otherwise it takes a one-scene cover image with an intrinsic
        // duration of 1.0 when the cover file exists, or else the provider's scenes.
        mLocationView = findView(R.id.thelocation);
        findView(R.id.ivAddSubCancel).setOnClickListener(v -> {
            onAddSubCancelClick(v);
        });
        findView(R.id.ivAddSubSure).setOnClickListener(v -> {
            onAddSubSureClick(v);
        });
        (editLayout = mMenuLayout = findView(R.id.subtitle_menu_layout))
                .setOnClickListener(SubtitleFragment::onMenuLayoutClick);
        mIvClear = (ImageView) findView(R.id.ivClear);


        mBtnSave = findView(R.id.subtitle_save);
        mBtnSave.setOnClickListener(mSaveClickListener);

        mEtSubtitle = (EditText) findView(R.id.subtitle_et);
        mMenuGroup = (RadioGroup) findView(R.id.subtitle_menu_group);

        mIvClear.setOnClickListener(mClearClickListener);

        mContentView = getActivity().findViewById(android.R.id.content);
        mDisplayMetrics = CoreUtils.getMetrics();
        if (mUseVirtualVideo) {
            mThumbLines.setVirtualVideo(mPlayer.getVideo());
            setPlayVisible(mPlayVisible);
        } else {
            if (FileUtils.isExist(mCoverPath)) {
                List<Scene> list = new ArrayList<>();
                try {
                    Scene scene = new Scene(mCoverPath);
                    scene.getAllMedia().get(0).setIntrinsicDuration(1.0f);
                    list.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                mThumbLines.setSceneList(list);
            } else {
                mThumbLines.setSceneList(mSceneProvider.getSceneList());
            }

            if (mCoverMode) {
                mThumbLines.showCover();
                mBtnPlay.setVisibility(View.VISIBLE);
            }
        }
        mTvDuration.setText(TimeFormatUtils.formatTime(mPlayer.getDuration(), true, true));
        mBtnToStart.setOnClickListener(v -> {
            onStartClick(v);
        });
        mBtnToEnd.setOnClickListener(v -> {
            onEndClick(v);
        });

    }

    /** The host's menu (a host that is no PanelHost hands it in): shown and hidden with the edit menu. */
    private View mHostMenu;
    /** The caption editing menu, as the host reads it. */
    public View editLayout;
    /** The layout has no apply-to-all control: the host's choice is kept. */
    private boolean mShowApplyAll = true;

    /**
     * Takes the host's own menu view, toggled by setHostMenuVisible.
     */
    public void setMenuLayout(View menu) {
        mHostMenu = menu;
    }

    private void setHostMenuVisible(boolean visible) {
        // Both the panel host and a plain host menu view are toggled, whichever are set.
        if (mPanelHost != null) {
            mPanelHost.setMenuVisible(visible);
        }
        if (mHostMenu != null) {
            mHostMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowApplyAll(boolean show) {
        mShowApplyAll = show;
    }

    /**
     * Cover mode makes the timeline show and update a cover and keeps the play button visible.
     */
    public void setCoverMode() {
        mCoverMode = true;
    }

    /** Drops the captions held, so the words are loaded afresh from TimelineParams. */
    public void resetData() {
        mList.clear();
        mBackupList.clear();
        mCurrentInfo = null;
    }

    public void closeEditLayout() {
        onEditCancel();
    }

    /** The host's next step: the words are kept and handed back to the host (its onSure). */
    public void onBack() {
        onSure();
    }

    private void onAddSubCancelClick(View v) {
        // The add bar's cancel behaves like back.
        onBackPressed();
    }

    private void onAddSubSureClick(View v) {
        // The add bar's confirm saves the caption, or handles empty text.
        onInputSure();
    }

    private void initInput(boolean bEnabledAnimation) {
        // Binds the edit field to the current caption; the animation flag is not passed on.
        bindInput(mCurrentInfo);

    }

    private void bindInput(WordInfoExt mStrInfo) {
        // Connects the controller and field to the caption. A caption still showing the hint
        // starts with an empty field; the history snapshot is taken with text sync off.
        mCaptionController.setWordInfo(mStrInfo);
        mCaptionController.registerLabelListener(mStrInfo);

        String text = mStrInfo.getText();
        if (TextUtils.equals(text, getString(R.string.sub_hint))) {
            setInputText("");
        } else {
            setInputText(text);
        }

        setTextSyncEnabled(false);
        EditHistory.getInstance(getContext()).snapshotWords();
        initDrawRectListener();
        setTextSyncEnabled(true);
    }

    /**
     * Puts the caret after the text; text must not be null.
     */
    private void setInputText(String text) {
        mEtSubtitle.setText(text);
        mEtSubtitle.setSelection(text.length());
    }

    /**
     * Checking a tab's radio button fires onMenuChecked, which opens that tab's sub-fragment once
     * showEditMenu has installed the listener.
     */
    private void checkStyle() {
        ((RadioButton) findView(R.id.subtitle_style)).setChecked(true);
    }

    private void checkAnim() {
        ((RadioButton) findView(R.id.subtitle_anim)).setChecked(true);
    }

    private void checkFlower() {
        ((RadioButton) findView(R.id.subtitle_flower)).setChecked(true);
    }

    private void checkBubble() {
        ((RadioButton) findView(R.id.subtitle_bubble)).setChecked(true);
    }

    private void checkFont() {
        ((RadioButton) findView(R.id.subtitle_font)).setChecked(true);
    }

    private void checkPosition() {
        ((RadioButton) findView(R.id.subtitle_position)).setChecked(true);
    }

    /**
     * Answer to a dubbing dialog. For an update, the caption is re-synthesized. For a delete,
     * every audio with that id is removed and the music is rebuilt one second later.
     */
    private void onAudioDialogClick(boolean pro, int key, DialogInterface dialog, int which) {

        if (pro) {

            startTts(true);
        } else {

            if (mAudioList != null && mAudioList.size() > 0) {
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (mAudioList.get(i).getId() == key) {
                        mAudioList.remove(i);
                    }
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_MUSIC, 1000);
            }
        }
    }

    private void showAudioDialog(String title, String toast, String hint,
                                 boolean pro, int key) {
        // The update question is centered; the delete question is left-aligned and vertically
        // centered.
        int grav = pro ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.LEFT;
        DialogUtils.showMessageDialog(getContext(), "", title, "", toast, null, hint, (di, i) -> {
            onAudioDialogClick(pro, key, di, i);
        }, false, null, grav).show();
    }

    /**
     * Intentionally empty; having a click listener makes the menu layout clickable, so taps on it
     * are consumed rather than reaching views behind.
     */
    private static void onMenuLayoutClick(View v) {

    }

    private int indexOfId(int key) {
        // Index of the caption with this id in mList, via TimeUtils.
        return TimeUtils.indexOfId(mList, key);
    }

    /**
     * All four conditions must hold: library support, no server error seen, not switched off after
     * use, and not disabled by the host.
     */
    private boolean isAutoRecognizeAvailable() {
        return AutoRecognizer.isEnable()
                && !sServerError
                && mAutoRecognizeEnabled
                && !mAutoRecognizeDisabled;
    }

    /**
     * Only ever disables the button; nothing here enables it again.
     */
    private void updateAutoButton() {
        if (!isAutoRecognizeAvailable()) {
            mBtnAutoRecognize.setEnabled(false);
        }
    }

    private void removeLayoutListener() {
        // Unregisters and destroys the layout listener; mLayoutListenerAdded is cleared even when
        // none was registered.
        if (mContentView != null && mLayoutListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener.destroy();
            mLayoutListener = null;
        }
        mLayoutListenerAdded = false;
    }

    private void addTextWatcher() {
        // Removing before adding keeps a single registration of the watcher however often editing
        // is opened.
        mEtSubtitle.removeTextChangedListener(mTextWatcher);
        mEtSubtitle.addTextChangedListener(mTextWatcher);
    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(mEtSubtitle);
    }

    private void startAutoRecognize() {
        // Stops all previews, requires a network (a check result of 0 toasts) and scenes, then
        // shows a cancelable loading dialog and starts recognition with the results sent to
        // onRecognizeResult.
        PlayerHelper.stopAll();
        int rs = CoreUtils.checkNetworkInfo(getContext());
        if (rs == 0) {
            onToast(R.string.please_check_network);
            return;
        }
        if (mPlayModel == null || mSceneList == null || mSceneList.size() <= 0) {
            onToast(R.string.auto_recognition_failed);
            return;
        }
        mRecognizeCancelled = false;
        DialogUtils.showLoading(getContext(), R.string.auto_recognition_ing)
                .setOnCancelListener(di -> onRecognizeCancel(di));
        pauseVideo();
        mRecognizer.recognize(getContext(), mSceneList, (infoList, errorMessage) -> onRecognizeResult(infoList, errorMessage));
    }

    /**
     * Cancel marks the result as unwanted, so a late result is dropped in onRecognizeResult.
     */
    private void onRecognizeCancel(DialogInterface di) {
        this.mRecognizeCancelled = true;
        mRecognizer.cancelRecognize();
    }

    /**
     * Acts only while the fragment runs and the user didn't cancel. Results become captions in
     * mList and on the timeline, recognition is switched off, and a RecognizeTask finishes them
     * before the dialog closes. Errors are shown; some also change flags.
     */
    private void onRecognizeResult(List infoList, String errorMessage) {
        if (mIsRunning) {
            if (!mRecognizeCancelled) {
                if (infoList != null && infoList.size() > 0) {
                    mAutoRecognizeEnabled = false;
                    updateAutoButton();
                    long t = System.currentTimeMillis();
                    int length = infoList.size();
                    ArrayList<WordInfoExt> mWordList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        mWordList.add(addRecognizedText((FindText.TextInfo) infoList.get(i)));
                    }
                    mRecognizeTask = new RecognizeTask(new RecognizeCallback() {
                        @Override
                        public void onSuccess() {
                            Log.e(TAG, "onSuccess: " + this);
                            mPlayer.getEditor().refresh();
                            DialogUtils.dismissDialog();
                            mAdapter.addAll(mList, -1);
                        }
                    });
                    mRecognizeTask.start(mWordList);
                    LogUtil.i(TAG, "onBackground: " + length + "   > " + (System.currentTimeMillis() - t));
                } else {
                    DialogUtils.dismissDialog();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        // The server-error text switches recognition off for the whole process
                        // through the static flag.
                        if (TextUtils.equals(mContext.getString(R.string.auto_server_error), errorMessage)) {
                            sServerError = true;
                        }
                        onToastText(errorMessage);

                        // The cancellation message leaves the flags alone. The no-audio message
                        // sets mNoneAudio, which onResume turns back into enabled; other messages
                        // switch recognition off.
                        if (!"Cancel AI".equals(errorMessage)) {
                            if (getString(R.string.prompt_none_audio).equals(errorMessage)) {
                                mNoneAudio = true;
                            } else {
                                mAutoRecognizeEnabled = false;
                            }
                        }
                        updateAutoButton();

                    } else {
                        onToast(R.string.auto_recognition_failed);
                    }
                    mPlayer.getEditor().refresh();
                }
            }
        }
    }

    /**
     * Each tab button opens editing first; its radio is checked 100 ms later, once the menu's
     * check listener is in place.
     */
    private void onFlowerClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkFlower(), 100);

    }

    private void onBubbleClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkBubble(), 100);

    }

    private void onAnimClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkAnim(), 100);

    }

    private void onLocationClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkPosition(), 100);

    }

    private void onStyleClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkStyle(), 100);

    }

    private void onFontClick(View v) {
        prepareMenu();
        v.postDelayed(() -> checkFont(), 100);

    }

    private void prepareMenu() {
        // Enters edit without the keyboard: panel sized, old tab cleared, location shown, player
        // centered on the caption.
        resizePanel();
        uncheckMenus();
        mLocationView.setVisibility(View.VISIBLE);
        seekToItemCenter(mCurrentInfo);
        onEditWordImp(false, mCurrentInfo);
    }

    private void uncheckMenus() {
        ((RadioButton) findView(R.id.subtitle_font)).setChecked(false);
        ((RadioButton) findView(R.id.subtitle_style)).setChecked(false);
        ((RadioButton) findView(R.id.subtitle_flower)).setChecked(false);
        ((RadioButton) findView(R.id.subtitle_bubble)).setChecked(false);
        ((RadioButton) findView(R.id.subtitle_position)).setChecked(false);
        ((RadioButton) findView(R.id.subtitle_anim)).setChecked(false);
    }

    /**
     * A tab chosen by the user stops the layout listener's own tab choice, then opens the matching
     * sub-fragment.
     */
    private void onMenuChecked(RadioGroup group, int checkedId) {
        if (mLayoutListener != null)
            mLayoutListener.setAutoCheck(false);
        showMenuFragment(checkedId);
    }

    private void addLayoutListener() {
        // Re-creates the listener that watches the keyboard over the content view. It needs the
        // content, panel and location views; whether the window is full screen is passed along.
        removeLayoutListener();
        if (mContentView != null && mPanelView != null && mLocationView != null) {

            int uiVisibility = getActivity().getWindow().getAttributes().flags;
            boolean isFullScreen = (uiVisibility & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            mLayoutListener = new LayoutListener(mContext, mContentView, mPanelView, mLocationView, findView(R.id.ivAddSubSure), (RadioGroup) findView(R.id.subtitle_menu_group), isFullScreen, new LayoutCallback() {
                @Override
                public void onInputShow(boolean backKeyboard) {
                    // When the keyboard closes without a back press, the style tab opens and its
                    // radio is checked 100 ms later.
                    if (!backKeyboard) {
                        showMenuFragment(R.id.subtitle_style);
                        findView(R.id.subtitle_style).postDelayed(() -> checkStyleMenu(), 100);
                    }
                }

                private void checkStyleMenu() {
                    ((RadioButton) findView(R.id.subtitle_style)).setChecked(true);
                }
            });
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            mLayoutListenerAdded = true;
        }
    }

    /**
     * Enters the edit menu: watches the keyboard, marks input, pauses unless a caption is in
     * auto-edit, hides the host and add bars and shows the menu. Then it optionally posts the
     * keyboard, binds the field, shows the frame and opens the style tab.
     */
    private void showEditMenu(boolean bEnabledAnimation, boolean showInput) {
        addLayoutListener();
        mIsInputting = true;
        if (mPlayer != null && mEditingId == -1) {
            pauseVideo();
        }
        mMenuGroup.setOnCheckedChangeListener((group, checkedId) -> onMenuChecked(group, checkedId));
        setHostMenuVisible(false);
        mAddLayout.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.VISIBLE);
        if (showInput) {
            postShowInput();
        }
        initInput(bEnabledAnimation);
        onResetDrawRect(true);
        mDrawRect.setShowControl(true);
        mDrawRect.setVisibleUI(true);
        showMenuFragment(R.id.subtitle_style);
    }

    /**
     * A newer request replaces an older one, so the keyboard opens once, 100 ms later.
     */
    private void postShowInput() {
        mHandler.removeCallbacks(mShowInputRunnable);
        mHandler.postDelayed(mShowInputRunnable, 100);
    }

    /**
     * Builds a fresh sub-fragment for the chosen tab, wires its listener to mCurrentInfo and shows
     * it in the fragment container; every tab except bubble hides the keyboard.
     */
    private void showMenuFragment(int checkedId) {
        if (checkedId == R.id.subtitle_font) {
            hideInputForMenu();
            mFontFragment = FontFragment.newInstance();
            mFontFragment.setListener(mFontListener);
            showFragment(R.id.fragment, mFontFragment);
        } else if (checkedId == R.id.subtitle_flower) {
            mFlowerFragment = FlowerFragment.newInstance();
            mFlowerFragment.setListener(new FlowerFragment.FlowerListener() {
                @Override
                public Flower getSelectedFlower() {
                    return mCurrentInfo.getFlower();
                }

                @Override
                public void onFlowerPicked(Flower flower) {
                    mCurrentInfo.setFlower(flower);
                    refreshCaption();
                }
            });
            showFragment(R.id.fragment, mFlowerFragment);
            hideInputForMenu();
        } else if (checkedId == R.id.subtitle_bubble) {
            hideInputForMenu();
            mBubbleFragment = SubtitleBubbleFragment.newInstance();
            mBubbleFragment.setListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onBubble(int itemID, StyleInfo bs, String path) {
                    pauseVideo();
                    mCaptionController.setWordInfo(mCurrentInfo);
                    mCurrentInfo.setBubble(bs, true);

                    if (mCurrentInfo.getCaptionObject().isAutoSize()) {
                        mCurrentInfo.refresh(true);
                        mCaptionController.updateDrawRect(mPlayer.getCurrentPosition());
                    } else {
                        mCurrentInfo.getCaptionObject().cutoverCaption(mCaptionController.getOrCreateReceiver());
                    }
                }
            });
            showFragment(R.id.fragment, mBubbleFragment);
        } else if (checkedId == R.id.subtitle_anim) {
            mAnimFragment = SubtitleAnimFragment.newInstance();
            mAnimFragment.setListener(new SubtitleAnimFragment.AnimListener() {
                @Override
                public void onAnimType(int type) {

                    mCurrentInfo.setAnimType(type);
                    refreshCaption();
                    mPlayer.setRange(mCurrentInfo.getStart(), mCurrentInfo.getEnd() - 50, -1);
                }

                @Override
                public void onAnimChanged(int type, AnimInfo in, AnimInfo out, AnimInfo scroll) {
                    WordInfoExt mStrInfo = mCurrentInfo;
                    if (mStrInfo == null) {
                        return;
                    }
                    mPlayer.getEditor().pause();
                    mCurrentInfo.setAnim(in, out, scroll);
                    refreshCaption();
                    int startTime = mPlayer.getCurrentPosition();
                    int inEndTime;
                    if (type == 1) {
                        startTime = mCurrentInfo.getStart();
                        if (in == null) {

                            inEndTime = startTime - 50;
                        } else {

                            inEndTime = TimeUtils.s2ms(in.getAnimDuration()) + startTime;
                            inEndTime = inEndTime - 50;
                        }
                    } else if (type == 2) {
                        inEndTime = mCurrentInfo.getEnd() - 50;
                        if (out == null) {

                            startTime = mCurrentInfo.getStart() + 50;
                        } else {

                            startTime = inEndTime - TimeUtils.s2ms(out.getAnimDuration());
                        }
                    } else if (type == 3) {
                        startTime = mCurrentInfo.getStart();
                        inEndTime = mCurrentInfo.getEnd() - 50;
                    } else {
                        inEndTime = startTime;
                    }
                    mPlayer.setRange(startTime, inEndTime, -1);
                }

                @Override
                public void onVideoPause() {
                    pauseVideo();
                }
            });
            if (mCurrentInfo != null) {
                mAnimFragment.setAnims(mCurrentInfo.getAnimIn(), mCurrentInfo.getAnimOut(), mCurrentInfo.getAnimGroup());
            }
            showFragment(R.id.fragment, mAnimFragment);
            hideInputForMenu();
        } else if (checkedId == R.id.subtitle_position) {
            mPositionFragment = SubtitlePositionFragment.newInstance();
            mPositionFragment.setPositionCallback(mPositionListener);
            showFragment(R.id.fragment, mPositionFragment);
            hideInputForMenu();
        } else if (checkedId == R.id.subtitle_style) {
            mStyleFragment = SubtitleStyleFragment.newInstance();
            mStyleFragment.setListener(mStyleListener);
            mStyleFragment.setCurrent(mCurrentInfo);
            showFragment(R.id.fragment, mStyleFragment);
            hideInputForMenu();
        }
    }

    /**
     * Tab pages need the space, so the keyboard is put away.
     */
    private void hideInputForMenu() {
        hideKeyboard();
    }

    /**
     * Wires the overlay frame's buttons and gestures to mCurrentInfo.
     */
    private void initDrawRectListener() {
        mDrawRect.SetOnAlignClickListener(new CaptionDrawRect.OnAlignClickListener() {
            @Override
            public void onEditClick() {
                // Edit from the frame only works when no keyboard listener is active, since one
                // means editing is already open.
                if (!mLayoutListenerAdded) {
                    onEdit();
                } else {
                    LogUtil.i(TAG, "onEditClick: state error ");
                }
            }

            @Override
            public void onDeleteClick() {
                InputUtls.hideKeyboard(mEtSubtitle);
                if (mLayoutListener != null) {
                    mLayoutListener.hideMenu();
                }
                mHandler.removeMessages(MSG_DELETE);
                mHandler.sendEmptyMessageDelayed(MSG_DELETE, 100);
            }

            @Override
            public void onAlignClick(int align) {
                if (mCurrentInfo != null) {
                    mCurrentInfo.getCaptionItem().setAlignment(align, align);
                    refreshCaption();
                    onResetDrawRect(true);
                }
            }
        });
        mDrawRect.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {
            public float getContainerHeight() {
                return mPlayerContainer.getHeight();
            }

            public float getContainerWidth() {
                return mPlayerContainer.getWidth();
            }

            @Override
            public void onBeginTouch() {

            }

            @Override
            public boolean onRectChange(RectF canvasPosition, float rotationAngle) {
                if (mCurrentInfo != null) {
                    canvasPosition.left /= getContainerWidth();
                    canvasPosition.top /= getContainerHeight();
                    canvasPosition.right /= getContainerWidth();
                    canvasPosition.bottom /= getContainerHeight();
                    mCurrentInfo.setAngle(rotationAngle);
                    mCurrentInfo.refreshShow(canvasPosition);
                    List<AnimationObject> animationObjects = mCurrentInfo.getCaptionObject().getKeyFrameAnimateList();
                    if (animationObjects == null || animationObjects.size() <= 0) {
                        mCurrentInfo.refresh(false);
                    }
                }

                return false;
            }

            @Override
            public void onEndTouch() {
                if (mCurrentInfo != null) {
                    mCurrentInfo.refresh(false);
                }
            }

            @Override
            public void onTouchClick() {

            }
        });
    }

    /**
     * Takes the caption out of the rendered video and redraws; null is ignored.
     */
    private void removeCaption(CaptionExtObject mObject) {
        if (mObject != null) {
            mObject.removeListLiteObject();
            mVirtualVideoView.refresh();
        }
    }

    private List<PointF> getDrawPoints(CaptionExtObject textObject) {
        // Corner points of the caption, computed for the overlay's geometry.
        return CaptionRectUtils.computeRectPoints(textObject, mDrawRect);
    }

    /**
     * Remembers the choice for initView and applies it at once if the button exists.
     */
    public void setPlayVisible(boolean bHasExport) {
        mPlayVisible = bHasExport;
        if (mBtnPlay != null) {
            mBtnPlay.setVisibility(bHasExport ? View.VISIBLE : View.GONE);
        }
    }

    private void initDubbing() {
        // Builds the speaker list and the TTS helper. Preview completion disables the speaker
        // items, a saved file goes to onDubbed, and a failure closes the panel, all through
        // mHandler.
        mSpeakerAdapter = new SpeakerAdapter();
        (mSpeakerRecycler = (RecyclerView) findView(R.id.speaker_rv))
                .setAdapter(mSpeakerAdapter);
        mTmpBar = (LinearLayout) findView(R.id.tmpBar);
        mTvBottomTitle = (TextView) findView(R.id.tvBottomTitle);
        mIvCancel = (ImageView) findView(R.id.ivCancel);
        mIvSure = (ImageView) findView(R.id.ivSure);
        mSpeakerLayout = (LinearLayout) findView(R.id.speaker_layout);


        mTtsCallback = new TtsCallback(new TtsStateListener() {
            @Override
            public void onSpeakComplete() {
                mHandler.sendEmptyMessage(MSG_SPEAKER_DISABLE);
            }
        });
        mTtsHelper = new TtsHelper(getContext(), mTtsCallback, new TtsResultListener() {
            @Override
            public void onSaved(String path) {
                mHandler.post(() -> onDubbed(path));
            }

            @Override
            public void onFailed() {
                mHandler.sendEmptyMessage(MSG_DUB_CLOSE);
            }
        });
        mSpeakerAdapter.setOnItemClickListener((itemId, object) -> onSpeakerItemClick(itemId, object));

        mBtnDubbing.setOnClickListener(this::onDubbingButtonClick);
        mIvSure.setOnClickListener(this::onSpeakerSureClick);
        mIvCancel.setOnClickListener(this::onSpeakerCancelClick);

    }

    private void onDubbingButtonClick(View v) {
        onDubbingClick();
    }

    private void onSpeakerItemClick(int item, Object itemId) {
        onSpeakerSelected(item, itemId);
    }

    private void onSpeakerSelected(int item, Object itemId) {
        // A tap on a speaker previews the caption text in that voice without saving, after
        // stopping any preview in progress.
        mSpeakerName = (String) itemId;
        mSpeakerPosition = item;
        if (mTtsHelper.speaking)
            mTtsHelper.stop();

        mTtsHelper.speak(mCurrentInfo.getText(), false, mSpeakerName, "", "");
    }

    private void synthesizeTts() {
        // Runs on a pool thread. It shows the progress tip through the handler, then saves the
        // caption's speech in the chosen voice as mp3 at 44100.
        mHandler.sendEmptyMessage(MSG_DUBBING);
        mTtsHelper.speak(mCurrentInfo.getText(), true, mSpeakerName, "mp3", "44100");
    }

    /** The caption's speech is in the file: it becomes the caption's audio, in the speaker chosen. */
    private void onDubbed(String path) {
        // Needs a current caption and an audio list. The audio spans the caption's current range
        // and the handler then closes the dialog and rebuilds the music.
        if (mCurrentInfo == null || mAudioList == null) {
            return;
        }
        AudioInfo audio = new AudioInfo(mCurrentInfo.getId(), path);
        audio.setStartRecordTime(mCurrentInfo.getStart());
        audio.setEndRecordTime(mCurrentInfo.getEnd());
        audio.setSpeaker(mSpeakerName, mSpeakerPosition);
        mAudioList.add(audio);
        mHandler.sendEmptyMessage(MSG_DUB_SUCCESS);
        mHandler.sendEmptyMessage(MSG_UPDATE_MUSIC);
    }

    private void onDubbingClick() {
        // Opens the speaker panel when TTS is ready. A dubbed caption preselects its stored
        // speaker without autoplay and returns early; otherwise no speaker is checked.
        pauseVideo();

        if (!mTtsHelper.isReady()) {
            hideSpeakerLayout();
            onToast(R.string.vepub_tts_init_failed);
            return;
        }
        mTvBottomTitle.setText(R.string.speaker_bar_txt);
        mTmpBar.setVisibility(View.GONE);
        mSpeakerLayout.setVisibility(View.VISIBLE);
        mOverlapView.setVisibility(View.GONE);
        mSpeakerAdapter.setData(BasePopup.getSpeakers(getContext()));
        if (mLoadingHelper != null) {
            mLoadingHelper.setState(4);
        }
        if (mBtnDubbing.getText().equals(getString(R.string.dubbed))) {
            if (mAudioList != null) {
                if (mCurrentInfo != null) {
                    for (int i = 0; i < mAudioList.size(); i++) {
                        AudioInfo element = mAudioList.get(i);
                        if (element.getId() == mCurrentInfo.getId()) {
                            mSpeakerName = element.getFontName();
                            mSpeakerAdapter.setCheckedSpeaker(element.getSepakerId());
                            mSpeakerAdapter.setAutoPlay(false);
                            return;
                        }
                    }
                    mSpeakerAdapter.setCheckedSpeaker(-1);
                }
            }
        } else {
            mSpeakerAdapter.setCheckedSpeaker(-1);

        }
    }

    private void hideSpeakerLayout() {
        // Closes the panel: restores the bars and badge, cancels TTS and resets the speaker items.
        mTmpBar.setVisibility(View.VISIBLE);
        mSpeakerLayout.setVisibility(View.GONE);
        mOverlapView.setVisibility(View.VISIBLE);
        mTtsHelper.cancel();
        mSpeakerAdapter.resetState();
        if (mLoadingHelper != null) {
            mLoadingHelper.setState(0);
        }
    }

    private void onSpeakerSureClick(View v) {
        // Confirm with no speaker closes the panel. A dubbed caption in the same voice closes it
        // too, a different voice replaces its audio, and an undubbed caption gets new audio.
        if (mSpeakerAdapter.getCheckedSpeaker() == -1) {
            hideSpeakerLayout();
            return;
        }
        for (int i = 0; i < mAudioList.size(); i++) {
            AudioInfo element = mAudioList.get(i);
            if (element.getId() == mCurrentInfo.getId()) {
                if (element.getFontName().equals(mSpeakerName)) {
                    hideSpeakerLayout();
                } else {
                    startTts(true);
                }
                return;
            }
        }
        startTts(false);
        if (mLoadingHelper != null) {
            mLoadingHelper.setState(0);
        }
    }

    private void startTts(boolean tts) {
        // When replacing, the caption's old audio is removed before synthesis; any preview is
        // stopped first.
        if (tts) {
            for (int i = 0; i < mAudioList.size(); i++) {
                AudioInfo element = mAudioList.get(i);
                if (element.getId() == mCurrentInfo.getId()) {
                    mAudioList.remove(i);
                }
            }
        }
        if (mTtsHelper.speaking) {
            mTtsHelper.stop();
        }

        ThreadPoolUtils.executeEx(() -> synthesizeTts());
    }

    private void onSpeakerCancelClick(View v) {
        hideSpeakerLayout();
    }

    private void onStartClick(View v) {
        // Jumps to the start or end of the timeline while paused.
        pauseVideo();
        scrollTo(0);
        updateProgress(0, false);
    }

    private void onEndClick(View v) {
        pauseVideo();
        scrollTo(timeToPixels(mDuration));
        updateProgress(mDuration, false);
    }

    /**
     * Back to no selection: edit and check ids cleared, overlay hidden, list and timeline
     * unchecked, caption buttons disabled and dubbing label reset.
     */
    private void resetSelection() {
        mEditingId = -1;
        resetChecked();
        mThumbLines.clearChecked();
        mAdapter.setChecked(-1);
        updateAutoButton();
        mBtnDelete.setEnabled(false);
        mBtnEdit.setEnabled(false);
        setMenuButtonsEnabled(false);
        mBtnDubbing.setEnabled(false);
        mBtnDubbing.setText(R.string.dubbing);
    }

    /**
     * With isResetEditItem the frame is always recomputed from the caption. Without it, only the
     * rotation is updated unless mSkipRectReset allows a full update, and that flag is consumed.
     */
    private void onResetDrawRect(boolean isResetEditItem) {
        if (mCurrentInfo != null) {
            if (isResetEditItem) {

                mDrawRect.setAngle(mCurrentInfo.getCaptionObject().getRotateCaption());
                mDrawRect.setDrawRect(getDrawPoints((mCurrentInfo.getCaptionObject())));
            } else {

                mDrawRect.setAngle(mCurrentInfo.getCaptionObject().getRotateCaption());
                if (!mSkipRectReset) {
                    updateDrawRect(mCurrentInfo, mPlayer.getCurrentPosition());
                }
                mSkipRectReset = false;
            }
        } else {
            Log.e(TAG, "onResetDrawRect: mCurrentInfo is null ... ");
        }
    }

    /**
     * Redraws the current caption; does nothing when none is current.
     */
    private void refreshCaption() {
        if (mCurrentInfo != null) {
            mCurrentInfo.refresh(false);
        }
    }

    public void disableAutoRecognize() {
        mAutoRecognizeDisabled = true;
    }

    /**
     * Leaves edit: input and menu reset, selection cleared, keyboard listener removed, and a
     * simulated touch-up re-syncs time and selection.
     */
    private void exitEdit() {
        resetInput();
        resetChecked();
        removeLayoutListener();
        mTouchListener.onActionUp();
    }

    /**
     * Drops pending input messages, closes the keyboard, empties the field and restores the add
     * bar and host menu.
     */
    private void resetInput() {
        mHandler.removeMessages(MSG_INPUT);
        hideInput();
        mEtSubtitle.setText("");
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            mMenuLayout.setVisibility(View.GONE);
        }
        if (mAddLayout.getVisibility() != View.VISIBLE) {
            mAddLayout.setVisibility(View.VISIBLE);
        }

        setHostMenuVisible(true);
    }

    /**
     * Closing the keyboard also stops text syncing by removing the watcher.
     */
    private void hideInput() {
        InputUtls.hideKeyboard(mEtSubtitle);
        mEtSubtitle.removeTextChangedListener(mTextWatcher);
    }

    private void resizePanel() {
        // The edit panel is fixed at 360 dp before editing starts.
        ViewGroup.LayoutParams lp = mPanelView.getLayoutParams();
        lp.height = CoreUtils.dip2px(mContext,
                360);
        mPanelView.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mNoneAudio) {
            mAutoRecognizeEnabled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mBtnAutoRecognize != null) {
            mBtnAutoRecognize.setOnClickListener((v) -> onAutoRecognizeClick(v));
        }

        findView(R.id.subtitle_anim).setVisibility(mHideAnim ? View.GONE : View.VISIBLE);
        initView();
        initPlayer();
        int time = mPlayer.getCurrentPosition();
        if (mAdapter.getCountAt(time) > 1) {
            mOverlapView.setVisibility(View.VISIBLE);
        } else {
            mOverlapView.setVisibility(View.GONE);
        }
        mBtnAdd.setText(R.string.add_text);
        mScrollView.setPreScrollX(timeToPixels(mStartPosition));
        updateProgress(mStartPosition, false);

        mScrollView.post(() -> onTimelineReady());
        if (mFunctionType == 1002 && TtsHelper.isSupported()) {
            mBtnDubbing.setVisibility(View.VISIBLE);
            TtsHelper.prepare(getContext());
            initDubbing();
        }

        if (mFullDuration) {
            if (TimelineParams.getInstance().getTextList().size() == 0) {
                mAddLayout.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!mShowPlayLayout) {
            findView(R.id.llPlay).setVisibility(View.GONE);
        }

        initMenuButtons();

        if (!mIdentify)
            mBtnAutoRecognize.setVisibility(View.GONE);
    }

    private void onAutoRecognizeClick(View v) {
        startAutoRecognize();
    }

    private void onTimelineReady() {
        // Hides the loading view and fills the timeline.
        mLoadingView.setVisibility(View.GONE);
        loadSubInfos();
    }

    /**
     * Turns every caption into a SubInfo for the timeline and restores the current check. Then it
     * sets mIsReady, clears mCheckedId so the start position is selected afresh, and replays a
     * parked add.
     */
    private void loadSubInfos() {
        ArrayList<SubInfo> subInfos = new ArrayList<>();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt strInfo = mList.get(i);

            SubInfo subInfo = new SubInfo(strInfo);
            subInfo.setStr(strInfo.getText());

            subInfos.add(subInfo);
        }
        mThumbLines.prepareData(subInfos);

        WordInfoExt mEditItem = mCurrentInfo;

        if (mEditItem != null) {
            mThumbLines.setCheckedId(mEditItem.getId());
        }


        mThumbLines.setProgress(mPlayer.getCurrentPosition());

        mIsReady = true;

        mCheckedId = -1;
        checkTime(mStartPosition);
        if (mPendingAdd) {
            onAdd();
        }
    }

    /**
     * First completion event: scrolls to the start position and fills the timeline.
     */
    private void onPreparedImp() {
        onScrollTo(mStartPosition, false);
        loadSubInfos();
    }

    /**
     * Only when save is true, re-applies the state matching whether the player is playing,
     * including its icon.
     */
    public void togglePlay(boolean save) {
        if (save) {
            if (mPlayer.isPlaying()) {
                playVideo();
            } else {
                pauseVideo();
            }
        }
    }

    private void stopAdding() {
        // Commits a caption still being added. Its range comes from its timeline block, and the
        // block then gets the caption's final range and text, or is removed if the caption never
        // reached mList.
        WordInfoExt mEditItem = mCurrentInfo;
        if (mEditItem == null) {
            return;
        }
        mIsAddNew = false;

        pauseVideo();

        int[] tmpTime = mThumbLines.getTimeRange(mEditItem.getId());
        if (tmpTime != null) {
            mEditItem.setTimelineRange(tmpTime[0], tmpTime[1]);
        }
        commitCurrent(false, false);
        int end = mEditItem.getEnd();

        mThumbLines.updateTime(mEditItem.getId(),
                mEditItem.getStart(), end);
        if (containsId(mEditItem.getId())) {
            mThumbLines.updateText(mEditItem.getId(),
                    mEditItem.getText());
        } else {
            mThumbLines.removeById(mEditItem.getId());
        }
    }

    private void hideDrawRect() {
        mDrawRect.setShowControl(false);
        mDrawRect.setVisibleUI(false);
    }

    /**
     * Forgets the check; the frame is hidden only when no auto-edit is running.
     */
    private void resetChecked() {
        mCheckedId = -1;
        if (mEditingId == -1) {
            mDrawRect.setShowControl(false);
            mDrawRect.setVisibleUI(false);
        }
    }

    /**
     * Exits without a dialog only when isSame reports true for the two lists and no timing was
     * changed by dragging.
     */
    private void checkExit() {
        mEditingId = -1;
        mDrawRect.editMode = false;
        if (PreviewSizeUtils.isSame(mList, TimelineParams.getInstance().getWords())
                && !mTimeChanged) {
            restoreAndExit();
        } else {
            showCancelDialog();
        }
    }

    @Override
    protected void onCancel() {
        if (mAdapter.getChecked() >= 0) {
            resetAddButton();
            resetChecked();
            pauseVideo();
        }
        checkExit();
    }

    /**
     * Confirming the dialog discards all changes; its cancel button does nothing further.
     */
    private void showCancelDialog() {
        DialogUtils.showAlertDialog(getActivity(), mContext.getString(R.string.dialog_tips),
                mContext.getString(R.string.cancel_all_changed),
                mContext.getString(R.string.cancel), (v, index) -> onDialogCancel(v, index), mContext.getString(R.string.sure), (v, index) -> onCancelConfirm(v, index), false, null).show();
    }

    private static void onDialogCancel(DialogInterface di, int position) {
    }

    private void onCancelConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        discardChanges();
    }

    private void restoreAndExit() {
        // Leaves without changes: removes the overlay, gives the backup words back and recomputes
        // each audio's end as start plus its music length, so start 3000 with 2.5 s of music ends
        // at 5500 ms.
        releaseEdit(false);
        mPlayerContainer.removeAllViews();
        if (mBackupList != null) {
            int size = mBackupList.size();
            for (int i = 0; i < size; i++) {
            }
        }
        TimelineParams.getInstance().setWords(mBackupList);
        for (int i = 0; i < mAudioList.size(); i++) {
            AudioInfo element = mAudioList.get(i);
            element.setEndRecordTime(TimeUtils.
                    s2ms(element.getmMusic().getIntrinsicDuration())
                    + element.getStartRecordTime());
        }

        TimelineParams.getInstance().setAudios(mAudioList);
        mPlayer.exitEditor();
    }

    /**
     * Tears down edit state. With a scene callback, only the player listener is removed. Otherwise
     * a pending add is committed, a confirmed edit saved, the timeline cleared, readiness dropped
     * and the history marked dirty.
     */
    private void releaseEdit(boolean isSure) {
        if (mSceneCallback != null) {
            mPlayer.removeListener(mPlayerListener);
            return;
        }
        mTimeChanged = false;
        if (mIsAddNew) {
            stopAdding();
        }
        if (isSure) {
            commitCurrent(true, false);
        }

        mHandler.removeMessages(MSG_REFRESH);

        mAddLayout.setVisibility(View.GONE);
        if (mThumbLines != null) {
            mThumbLines.clearAll();
        }
        resetChecked();
        mPlayer.removeListener(mPlayerListener);
        mThumbLines.resetState();
        mIsReady = false;
        mDrawRect.recycleBitmaps();
        if (mLoadingHelper != null) {
            mLoadingHelper.release();
        }
        EditHistory.getInstance(getContext()).setDirty(true);
    }

    private void discardChanges() {
        // Discards: removes the current and all listed captions from the video, redraws the backup
        // ones and restores them, reports 1 to a scene callback and leaves the editor.
        mAutoRecognizeEnabled = true;
        WordInfoExt mEditItem = mCurrentInfo;
        if (mEditItem != null) {
            removeCaption(mEditItem.getCaptionObject());
            mCurrentInfo = null;
        }
        releaseEdit(false);
        for (WordInfoExt mStrInfo : mList) {
            removeCaption(mStrInfo.getCaptionObject());
        }

        if (mBackupList != null) {
            int size = mBackupList.size();
            for (int i = 0; i < size; i++) {
                WordInfoExt mStrInfo = mBackupList.get(i);
                mStrInfo.refresh(false);
            }
            mVirtualVideoView.refresh();
        }

        TimelineParams.getInstance().setWords(mBackupList);

        if (mSceneCallback != null) {
            mSceneCallback.onResult(1);
        }

        mPlayer.exitEditor();
    }

    private void saveAndExit() {

        releaseEdit(true);

        TimelineParams.getInstance().setWords(mList);

        for (int i = 0; i < mAudioList.size(); i++) {
            AudioInfo element = mAudioList.get(i);
            element.setEndRecordTime(TimeUtils.
                    s2ms(element.getmMusic().getIntrinsicDuration())
                    + element.getStartRecordTime());
        }

        TimelineParams.getInstance().setAudios(mAudioList);

        mEditingId = -1;
        mPlayer.onSure();
        EditHistory.getInstance(getContext()).setWords(mList);
    }

    private void deleteCurrent(boolean isReset) {
        // Deletes the current caption if there is one. When no remaining caption has the flag
        // tested below, recognition becomes available again; the badge and selection then follow
        // the playhead.
        if (mCurrentInfo != null) {
            if (isReset) {
                EditHistory.getInstance(getContext()).removeWord(mCurrentInfo);
            }
            deleteItem(mCurrentInfo);
        }

        int size = mList.size();

        boolean malultiple = false;
        for (int i = 0; i < size; i++) {
            WordInfoExt dubInfo = mList.get(i);
            if (dubInfo.isTencentAI()) {
                malultiple = true;
                break;
            }
        }
        if (!malultiple) {
            mAutoRecognizeEnabled = AutoRecognizer.isEnable();
            refreshRecognizeState();
        }
        resetAddButton();


        resetChecked();
        checkTime(mPlayer.getCurrentPosition());
        if (mAdapter.getCountAt(mPlayer.getCurrentPosition()) > 1) {
            mOverlapView.setVisibility(View.VISIBLE);
        } else {
            mOverlapView.setVisibility(View.GONE);
        }
    }

    void restoreItem(WordInfoExt itemInfo) {
        // Puts a backup caption back after a cancelled edit: the timeline text is restored, the
        // edited caption removed from the video, the backup rebuilt and reselected.
        ThumbNailLines view = mThumbLines;
        view.updateText(itemInfo.getId(), itemInfo.getText());
        WordInfoExt mEditItem = mCurrentInfo;
        if (mEditItem != null) {
            removeCaption(mEditItem.getCaptionObject());
        }
        exitEdit();
        itemInfo.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        itemInfo.initCaption();
        itemInfo.refresh(false);
        mVirtualVideoView.refresh();
        mCurrentInfo = itemInfo;
        int position = indexOfId(itemInfo.getId());
        if (position >= 0) {
            mList.set(position, itemInfo);
            mAdapter.addAll(mList, position);
            updateButtons(itemInfo);
        }
        onResetDrawRect(true);
        mThumbLines.setCheckedId(itemInfo.getId());
    }

    @Override
    public void onEditCancel() {
        out = false;
        if (mIsAddNew) {
            if (mCurrentInfo != null) {
                mThumbLines.removeById(mCurrentInfo.getId());
                removeCaption(mCurrentInfo.getCaptionObject());
            }
            exitEdit();
            mIsEditExisting = false;
            mDrawRect.editMode = false;
            mCurrentInfo = null;
        } else {
            if (mBackupInfo != null) {
                restoreItem(mBackupInfo);
            }
        }
        mIsAddNew = false;
        mMenuLayout.setVisibility(View.GONE);
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.postDelayed(mCheckRunnable, 60);
        if (mFullDuration) {
            onCancel();
        }
    }

    /**
     * Decides which caption stays in edit after a cancel. Coming from an existing edit, it takes
     * the list's checked item; otherwise the caption at the playhead. A new caption is opened in
     * edit with its frame and without the keyboard; once the playhead leaves the auto-edited
     * caption, that edit is confirmed. With none found, any open edit is confirmed.
     */
    private void checkEditState() {
        int currentPosition = mPlayer.getCurrentPosition();
        WordInfoExt ext;
        if (mIsEditExisting) {
            mIsEditExisting = false;
            if (mList.size() < 1 || mAdapter.getChecked() < 0) {
                return;
            }
            ext = mList.get(mAdapter.getChecked());
        } else {
            ext = (WordInfoExt) TimeUtils.findItem(mList, currentPosition, -1);
        }
        if (mAdapter.getChecked() < 0 && ext != null) {
            mAdapter.setCheckedItem(ext);
        }
        if (ext != null) {
            if (mEditingId != ext.getId() && !mDrawRect.editMode) {
                mAutoEditInfo = ext;
                mCurrentInfo = ext;
                onEditWordImp(false, ext);
                mMenuLayout.setVisibility(View.GONE);
                mAddLayout.setVisibility(View.VISIBLE);
                mDrawRect.setIsCanvasEditBtn(true);
                hideInput();
            } else {
                WordInfoExt autoEditInfo = mAutoEditInfo;
                if (autoEditInfo != null && (autoEditInfo.getStart() > currentPosition || currentPosition >= mAutoEditInfo.getEnd())) {
                    mDrawRect.setIsCanvasEditBtn(false);
                    mEditingId = -1;
                    mAutoEditInfo = null;
                    onMenuSureClick();
                    return;
                }
            }
            mCheckedId = ext.getId();
            mEditingId = ext.getId();
        } else {
            if (mEditingId != -1) {
                onMenuSureClick();
                mEditingId = -1;
            }
            mEditingId = -1;
            mDrawRect.setIsCanvasEditBtn(false);
        }
    }

    /**
     * Only outside adding: enables the caption buttons for a caption, or disables them for null.
     */
    private void updateButtons(WordInfoExt mEditItem) {
        if (!mIsAddNew) {
            if (mEditItem != null) {
                mBtnDelete.setEnabled(true);
                mBtnEdit.setEnabled(true);
                setMenuButtonsEnabled(true);
                mBtnDubbing.setEnabled(true);
                if (mAudioList != null) {
                    for (int i = 0; i < mAudioList.size(); i++) {
                        AudioInfo element = mAudioList.get(i);
                        if (element.getId() == mCurrentInfo.getId()) {
                            mBtnDubbing.setText(R.string.dubbed);
                        }
                    }
                }
                mThumbLines.setCheckedId(mEditItem.getId());

            } else {
                updateAutoButton();
                mBtnEdit.setEnabled(false);
                mBtnDelete.setEnabled(false);
                setMenuButtonsEnabled(false);
                mBtnDubbing.setEnabled(false);
            }
        }
    }

    private void deleteItem(WordInfoExt mEditItem) {
        // Dubbed captions first raise the question of deleting their audio; the caption itself is
        // removed from timeline, list and video regardless, and the UI returns to the add state.
        pauseVideo();
        if (mAudioList != null) {
            for (int i = 0; i < mAudioList.size(); i++) {
                AudioInfo element = mAudioList.get(i);
                if (element.getId() == mEditItem.getId()) {
                    showAudioDialog(getString(R.string.text_delete_txt),
                            getString(R.string.not_delete_content),
                            getString(R.string.delete_content), false, mEditItem.getId());
                    break;
                }
            }
        }
        ThumbNailLines view = mThumbLines;
        view.removeById(mEditItem.getId());
        removeById(mEditItem.getId());
        mThumbLines.onItemRemoved();

        removeCaption(mCurrentInfo.getCaptionObject());
        mCurrentInfo = null;
        hideDrawRect();
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            mMenuLayout.setVisibility(View.GONE);
        }
        if (mAddLayout.getVisibility() != View.VISIBLE) {
            mAddLayout.setVisibility(View.VISIBLE);
        }

        out = false;

        setHostMenuVisible(true);

        mIsAddNew = false;
        mAdapter.addAll(mList, -1);
        updateButtons(null);
    }

    /**
     * Saves the open edit under a loading dialog: timeline text updated, keyboard listener
     * removed, caption committed and reselected at the playhead.
     */
    private void saveInput() {
        DialogUtils.showLoading(mContext, R.string.isloading);
        mIsInputting = false;
        ThumbNailLines view = mThumbLines;
        view.updateText(mCurrentInfo.getId(), mCurrentInfo.getText());
        removeLayoutListener();
        InputUtls.hideKeyboard(mEtSubtitle);
        onSaveImp();
        mCheckedId = mCurrentInfo.getId();
        checkTime(mPlayer.getCurrentPosition());
        mEditingId = -1;

    }

    /**
     * A new caption is committed and the playhead moved 50 ms into it, so it is selected: start
     * 4000 seeks to 4050. An edited caption with changed text and audio prompts to re-dub.
     */
    private void onSaveImp() {
        if (mIsAddNew) {
            int time = mCurrentInfo.getStart() + 50;
            mIsAddNew = false;
            pauseVideo();
            commitCurrent(false, true);
            mThumbLines.updateTime(mCurrentInfo.getId(), mCurrentInfo.getStart(), mCurrentInfo.getEnd());
            if (containsId(mCurrentInfo.getId())) {
                mThumbLines.updateText(mCurrentInfo.getId(), mCurrentInfo.getText());
            } else {
                mThumbLines.removeById(mCurrentInfo.getId());
            }
            resetAddButton();
            mPlayer.seekTo(time);
            onPlayerProgress(time);

        } else {
            commitCurrent(false, true);
            mVirtualVideoView.refresh();
            updateTimeText(mPlayer.getCurrentPosition());
            if (mIsEditExisting) {
                if (mAudioList != null && !TextUtils
                        .equals(mOriginalText, mCurrentInfo.getText().replace("\n", ""))) {
                    for (int i = 0; i < mAudioList.size(); i++) {
                        AudioInfo element = mAudioList.get(i);
                        if (element.getId() == mCurrentInfo.getId()) {

                            showAudioDialog(getString(R.string.text_update_txt),
                                    getString(R.string.not_update_content),
                                    getString(R.string.update_content), true, mCurrentInfo.getId());
                        }
                    }
                }
            }
        }

        resetInput();
        DialogUtils.dismissDialog();
    }

    /**
     * Confirms the edit: saves it when a caption is current, restores the frame controls and keeps
     * a copy as the template for the next add.
     */
    private void onMenuSureClick() {

        mEditingId = -1;
        out = false;
        mLocationView.setVisibility(View.GONE);
        if (mCurrentInfo != null) {
            saveInput();
        } else {
            Log.e(TAG, "onMenuSureClick: mCurrentInfo is null");
        }
        mDrawRect.setIsCanvasEditBtn(true);
        mDrawRect.setShowControl(true);

        WordInfoExt mEditItem = mCurrentInfo;
        if (mEditItem != null) {
            mTemplateInfo = mEditItem.copy();
            // The copy shares the saved word's caption: the hint goes on the template alone.
            mTemplateInfo.setHintText(getString(R.string.sub_hint));
        }
        updateOverlapVisible();

        if (mLoadingHelper != null) {
            mLoadingHelper.setState(0);
        }
    }

    /**
     * Hides the frame and stores the caption; isUpdateScreen also redraws the timeline blocks.
     */
    private void commitCurrent(boolean isUpdateScreen, boolean shift) {
        hideDrawRect();

        saveToList(shift);
        if (isUpdateScreen) {
            mThumbLines.refreshItems();
        }
    }

    /**
     * Only in overlay edit mode is the frame hidden, so playback shows the clean video.
     */
    public void hideDrawRectWhenEditing() {
        if (mDrawRect.editMode) {
            mDrawRect.setVisibleUI(false);
        }
    }

    /**
     * Supplies the scenes used for recognition and media checks.
     */
    public interface PlayModel {
        List<Scene> getSceneList();

    }

    /**
     * Stores the current caption: replaces it by id or appends it as new, records the step in the
     * history, and refreshes the list and buttons. A missing overlay list skips it.
     */
    private void saveToList(boolean shift) {
        if (mCurrentInfo == null || mDrawRect.getList() == null) {
            return;
        }
        hideDrawRect();
        int position = indexOfId(mCurrentInfo.getId());

        if (position > -1) {
            mList.set(position, mCurrentInfo);
            if (!mIsSaving) {
                EditHistory.getInstance(getContext()).replaceWord(mCurrentInfo);
            }
        } else {
            mList.add(mCurrentInfo);
            position = mList.size() - 1;
            EditHistory.getInstance(getContext()).addWord(mCurrentInfo);
        }
        mAdapter.addAll(mList, position);
        updateButtons(mCurrentInfo);
    }

    /**
     * A recognized text becomes a caption bound to this player, in the list, on the timeline and
     * in the history.
     */
    private WordInfoExt addRecognizedText(FindText.TextInfo textInfo) {
        WordInfoExt mStrInfo = CaptionRectUtils.createCaptionFromFindText(textInfo, mVirtualVideo, mVirtualVideoView);

        mList.add(mStrInfo);
        mThumbLines.addRect(mStrInfo.getStart(), mStrInfo.getEnd(), mStrInfo.getText(), mStrInfo.getId());
        EditHistory.getInstance(getContext()).addWord(mStrInfo);
        return mStrInfo;
    }

    /**
     * Keyboard done: saves through the keyboard path when input is showing, otherwise confirms as
     * the add bar does.
     */
    public void onInputDone() {
        if (mLayoutListener != null && mLayoutListener.isShowInput()) {
            onSave();
        } else
            onInputSure();
    }

    private void onInputSure() {

        if (TextUtils.isEmpty(mEtSubtitle.getText().toString())) {
            onTextEmpty();
        } else {
            onMenuSureClick();
        }
    }

    /**
     * Empty text closes the keyboard and handles the caption 150 ms later, as delete or cancel.
     */
    private void onTextEmpty() {
        hideInput();
        mHandler.removeMessages(MSG_TEXT_EMPTY);
        mHandler.sendEmptyMessageDelayed(MSG_TEXT_EMPTY, 150);

        if (mLoadingHelper != null) {
            mLoadingHelper.setState(0);
        }
    }

    /**
     * Like onInputSure, but the confirm runs 150 ms later, after the keyboard has closed.
     */
    private void onSave() {

        if (TextUtils.isEmpty(mEtSubtitle.getText().toString())) {
            onTextEmpty();
        } else {
            hideInput();
            mHandler.removeMessages(MSG_MENU_SURE);
            mHandler.sendEmptyMessageDelayed(MSG_MENU_SURE, 150);
        }
    }

    public void setPlayIcon(int resId) {
        if (mBtnPlay != null)
            mBtnPlay.setImageResource(resId);
    }

    /**
     * Required before editing: the panel view is sized by resizePanel and needed by the keyboard
     * listener.
     */
    public SubtitleFragment setPanelView(View rootView) {
        mPanelView = rootView;
        return this;
    }

    public void setTextSyncEnabled(boolean enable) {
        mTextSyncEnabled = enable;
    }

    public void setUseVirtualVideo(boolean use) {
        mUseVirtualVideo = use;
    }

    public void setSceneCallback(SceneCallback callback) {
        mSceneCallback = callback;
    }

    public void setMoveItem(boolean visible) {
        mMoveItem = visible;
    }

    /**
     * Single mode: hides the animation tab and makes captions span the full duration.
     */
    public void setSingleMode() {
        mHideAnim = true;
        mFullDuration = true;
    }

    /**
     * The scene list is read once, here; later changes in the model are not seen.
     */
    public void setPlayModel(@NonNull PlayModel playModel) {
        mPlayModel = playModel;
        mSceneList = playModel.getSceneList();
    }
}
