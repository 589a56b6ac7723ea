package com.pelvovik.activity;

import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationGroup;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import app.edit.ui.VideoReverser;
import app.edit.ui.EditMenuHandler;
import app.edit.data.EditDataHelper;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.media.TimeUtils;
import app.editor.VideoObTags;
import app.editor.MediaObjectHelper;
import java.util.List;

/**
 * 编辑页面
 */
public abstract class AbstractEditActivity extends BaseActivity
	implements View.OnClickListener, EditorView, TimelineCallback,
	TrackPanel, PlaybackSource, PanelController, PipController
{
	ParamHandler paramHandler;
	VirtualVideo virtualVideo;

	EditMenuHandler editController;

	private EditController clipController;

	EditMenuFragment editMenuFragment;
	ThumbNailLineGroup thumbNailGroup;
	DataTimeLineView timeLineView;
	DataGroupView dataGroupView;

	Handler uiHandler;
	private final Runnable delayedRefreshTask;
	private boolean hasTransition;
	private int duration;

	int currentSceneIndex;

	boolean isAudioMode;
	int lastState;

	private FrameLayout previewContainer;
	private RelativeLayout bottomPanel;

	EditorHelper clipHelper;

	List<Scene> sceneList;

	int currentIndex;

	private BaseVirtual.Size videoSize;

	private EditDataHelper keyFrameEditor;

	private float aspectRatio;
	private UIConfiguration uiConfig;

	private EditDragMediaView dragMediaView;
	private VirtualVideoView videoView;
	private LinearLayout timelineContainer;
	private AudioLineView audioLineView;
	private int animFrameIndex;

	private void applyPreviewRatio(float ratio) {
		// Read before the ratio changes, so the viewport can be restored to the old placement
		// form.
		boolean list=!sceneList.get(0).getAllMedia().get(0).isShowByRectF();
		float rw=paramHandler.getPreviewRatio();
		paramHandler.setPreviewRatio(ratio);

		setEditMode(2);

		int w=previewContainer.getWidth();
		int h=previewContainer.getHeight();
		updateOutputSize();
		// A ratio of 0 follows the media. A first clip rotated to landscape then swaps the output
		// width and height.
		if (paramHandler.getPreviewRatio() == 0) {
			// 首个媒体旋转过时，交换输出宽高
			MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
			if(mediaObject.getShowAngle()!=0&&mediaObject.checkIsLandRotate())
			{
				setVideoSize(videoSize.height,videoSize.width);
				// Recomputed after the swap, because updateOutputSize set it from the unswapped
				// size.
				aspectRatio=videoSize.width/(float)videoSize.height;
			}
		}
		updatePreviewAspect();

		// Changes within 0.01 are treated as no change and only refresh through message 24.
		if(Math.abs(ratio-rw)>0.01f) {
			onReset();
			// The old container size is captured above, because the layout changes before this
			// delayed restore runs.
			previewContainer.postDelayed(()-> restoreViewport(w, h, list), 200);
		}else {
			uiHandler.sendEmptyMessage(24);
		}
	}
	private void showAddSceneDialog() {
		if(findView(R.id.ll_menu_fragment).getVisibility()==View.VISIBLE)
			return;
		onVideoPause();
		if (hasTransition) {
			editController.getPip();
		} else {
			// The last argument shrinks as scenes are added.
			clipHelper.showConfig(this, uiConfig,getSceneNum(),99-sceneList.size());
		}
	}
	private void openMosaicMenu() {
		paramHandler.setMode(9);
		previewContainer.setVisibility(View.VISIBLE);
		editMenuFragment.onLevelClicked(9);
		prepareMenu();
		setMenuTitle(getString(R.string.edit_menu_mosaic));
	}
	private void cutSceneEdge(boolean head) {
		Scene scene = sceneList.get(currentIndex);
		int[] times = getSceneRange(currentIndex);
		if(head)
			paramHandler.setActionName(getString(R.string.vemultitrack_cut_head));
		else paramHandler.setActionName(getString(R.string.vemultitrack_cut_end));
		thumbNailGroup.setIndex(currentIndex);
		// Seconds from the scene start to the playhead, scaled by speed into source time.
		float dur=TimeUtils.toSeconds(getCurrentPosition()-times[0])*scene.getAllMedia().get(0).getSpeed();
		MediaObject media=scene.getAllMedia().get(0);
		scene.setTransition(null);
		int[] range=new int[]{times[0],getCurrentPosition()};
		ThemeManager.getInstance().modifyScene(paramHandler,scene,times,range);
		// Cutting the head keeps the part after the playhead and moves the trim start forward by
		// dur. Cutting the end keeps the first dur seconds.
		if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
			if(head)
			    media.setIntrinsicDuration(TimeUtils.toSeconds(times[1]-times[0])-dur);
			else media.setIntrinsicDuration(dur);
		} else {
			if(head) {
				media.setTimeRange(media.getTrimStart() + dur, media.getTrimEnd());
			}
			else {
				media.setTimeRange(media.getTrimStart(), media.getTrimStart() + dur);
			}
		}
		keyFrameEditor.syncMedia(media,media);
		sceneList.set(currentIndex,scene);

		thumbNailGroup.refresh();
		setLoopEnabled(true);
		setEditMode(1);
		// After a head cut, seek just past the new scene start.
		if(head)
		    seekToAndNotify(getSceneRange(currentIndex)[0]+8);
	}


	private void applyPreviewAspect() {
		float a=paramHandler.getPreviewRatio();
		// A ratio of 0 means no fixed ratio, so the media-derived aspect is used.
		if(a!=0)
			videoView.setPreviewAspectRatio(a);
		else videoView.setPreviewAspectRatio(aspectRatio);
	}
	private void applyShortVideo(ShortVideoInfoImp shortVideoInfo) {
		restoreProject(shortVideoInfo,true);
	}
	private void openPipMenu() {
		previewContainer.setVisibility(View.VISIBLE);
		paramHandler.setMode(5);
		editMenuFragment.onLevelClicked(4);
		prepareMenu();
		setMenuTitle(getString(R.string.edit_menu_pip));
	}
	/**
	 * Reverse toggle for the selected clip. Mode 1 handles main-track scenes and mode 5 handles
	 * the selected picture-in-picture item. Clips without a prepared reverse pack go to the editor
	 * instead.
	 */
	private void reverseVideo() {
		int mode=paramHandler.getMode();
		if(mode==1)
		{
			Scene scene=getCurrentScene();
			MediaObject mediaObject=scene.getAllMedia().get(0);
			if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
				onVideoPause();
				VideoOb videoOb=(VideoOb)mediaObject.getTag();
				if(videoOb.getVideoObjectPack()==null){
					showSceneEditor(scene);
				}else {
					VideoObjectPack pack=videoOb.getVideoObjectPack();
					MediaObject mTemp=pack.mediaObject;
					VideoOb tU=(VideoOb)mTemp.getTag();
					if(!pack.isReverse) {
						//倒放
						if(videoOb.rStart<pack.originReverseStartTime){
							showSceneEditor(scene);
							return;
						}
						if(videoOb.rEnd>pack.originReverseEndTime){
							showSceneEditor(scene);
							return;
						}
						// Mirror the trim around the end of the reverse window. With
						// originReverseEndTime 10000 and a trim of 2000..5000, the reversed clip
						// plays 5000..8000.
						tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
						tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
					}else {
						tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
						tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
					}
					// The current clip is copied without its pack and stored as the counterpart
					// with the flag flipped, so a second toggle swaps back.
					MediaObject mm=mediaObject.copy();
					VideoOb tT=(VideoOb)mm.getTag();
					tT.setVideoObjectPack(null);
					mTemp.setSpeed(mediaObject.getSpeed());
					// The n values are the trim scaled by speed. At speed 2, an rStart of 4000
					// gives an nStart of 2000.
					tU.nStart=(int) (tU.rStart/mTemp.getSpeed());
					tU.nEnd=(int) (tU.rEnd/mTemp.getSpeed());
					tU.setCropMode(videoOb.getCropMode());
					tU.setVideoObjectPack(new VideoObjectPack(mm,!pack.isReverse,pack.originReverseStartTime,pack.originReverseEndTime));
					// Trim values are relative to TStart, so it is added back before setting the
					// media range.
					mTemp.setTimeRange(tU.rStart+tU.TStart,tU.rEnd+tU.TStart);
					VideoReverser.copyEditState(mTemp,mm);
					Scene sA=new Scene();
					sA.addMedia(mTemp);
					sA.setTransition(scene.getTransition());
					Object objT2 = mTemp.getTag();
					if (objT2 instanceof VideoOb) {
						VideoOb videoOb2 = (VideoOb) objT2;
						videoOb2.setVideoObjectPack(null);
					}
					Object objT = scene.getTag();
					if (objT instanceof ExtSceneParam) {
						ExtSceneParam param = (ExtSceneParam) objT;
						ExtSceneParam p = new ExtSceneParam();
						p.setAngle(param.getAngle());
						String bgPath = param.getBgPath();
						int color = param.getColor();
						float blur = param.getBgBlur();
						p.setBgPath(bgPath);
						p.setBgBlur(blur);
						p.setColor(color);
						sA.setTag(p);
						MediaObject o = scene.getBackground();
						if (blur != -1 &&o != null) {
							try {
								mTemp = sA.getAllMedia().get(0);
								MediaObject mediaObject2 = new MediaObject(mTemp.getMediaPath());
								TimeUtils.applyBackgroundBlur(mTemp,mediaObject2,blur,previewContainer.getWidth(),previewContainer.getHeight());
								sA.setBackground(mediaObject2);
							} catch (InvalidArgumentException e) {
								e.printStackTrace();
							}
						} else if (color != -1) {
							sA.setBackground(color);
						} else if (!TextUtils.isEmpty(bgPath)) {
							try {
								MediaObject bg=new MediaObject(this,bgPath);
								bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
								bg.setAudioMute(true);
								sA.setBackground(bg);
							} catch (InvalidArgumentException e) {
								e.printStackTrace();
							}
						}
					}
					// Carry the placement over in whichever form the old clip used, either corner
					// points or a rect.
					if(!mediaObject.isShowByRectF())
						sA.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(),mediaObject.getRt(),mediaObject.getLb(),mediaObject.getRb());
					else sA.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
					paramHandler.setActionName(getString(R.string.edit_menu_upside_down));
					sceneList.set(currentIndex,sA);

                    thumbNailGroup.refresh();
					setLoopEnabled(true);
					setEditMode(1);
				}
			}
			else showToastRes(R.string.fix_video);
		}else if(mode==5){
			TimeDataInfo<Object> dataInfo=dataGroupView.getCurrentData();
			if(dataInfo==null)
				return;
			CollageInfo collageInfo=paramHandler.getCollageInfo(dataInfo.getIndex());
			if(collageInfo==null)
				return;
			MediaObject mediaObject=collageInfo.getMediaObject();
			if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
				onVideoPause();
				VideoOb videoOb=(VideoOb)mediaObject.getTag();
				MediaObject mTemp;
				if(videoOb==null||videoOb.getVideoObjectPack()==null){
					if(videoOb==null)
						mediaObject.setTag(VideoOb.createVideoOb(mediaObject.getMediaPath()));
					showCollageEditor(collageInfo);
				}else {
					VideoObjectPack pack=videoOb.getVideoObjectPack();
					mTemp=pack.mediaObject;
					VideoOb tU=(VideoOb)mTemp.getTag();
					if(!pack.isReverse) {
						//倒放
						if(videoOb.rStart<pack.originReverseStartTime){
							showCollageEditor(collageInfo);
							return;
						}
						if(videoOb.rEnd>pack.originReverseEndTime){
							showCollageEditor(collageInfo);
							return;
						}
						tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
						tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
					}else {
						tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
						tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
					}
					MediaObject mm=mediaObject.copy();
					VideoOb tT=(VideoOb)mm.getTag();
					tT.setVideoObjectPack(null);
					mTemp.setSpeed(mediaObject.getSpeed());
					tU.nStart=(int) (tU.rStart/mTemp.getSpeed());
					tU.nEnd=(int) (tU.rEnd/mTemp.getSpeed());
					tU.setCropMode(videoOb.getCropMode());
					tU.setVideoObjectPack(new VideoObjectPack(mm,!pack.isReverse,pack.originReverseStartTime,pack.originReverseEndTime));
					mTemp.setTimeRange(tU.rStart+tU.TStart,tU.rEnd+tU.TStart);
					VideoReverser.copyEditState(mTemp,mm);
					Object objT2 = mTemp.getTag();
					if (objT2 instanceof VideoOb) {
						VideoOb videoOb2 = (VideoOb) objT2;
						videoOb2.setVideoObjectPack(null);
					}
					// The reversed media keeps the timeline slot of the clip it replaces.
					mTemp.setTimelineRange(mm.getTimelineFrom(),mm.getTimelineTo());
					DataManager.removeCollage(virtualVideo,collageInfo);
					collageInfo.setMedia(mTemp,null);
					collageInfo.getMediaObject().refresh();
					// The collage is reinserted before the next item in the list to keep its
					// stacking order. For the last item, next stays null.
					int index=paramHandler.getPipList().indexOf(dataInfo);
					IPip next=null;
					if(index>=0&&index<paramHandler.getPipList().size()-1)
						next=paramHandler.getPipList().get(index+1);
					DataManager.upInsertCollage(virtualVideo,collageInfo, next);
					setEditMode(5);
				}
			}
			else showToastRes(R.string.fix_video);
		}
	}
	private void updateOutputSize() {
		videoSize.set(videoView.getPreviewMaxWH(), 0);
		// The output size is rebuilt from the preview's max edge. The returned aspect is used when
		// the preview ratio is 0.
		aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, paramHandler.getPreviewRatio(), videoSize);
	}
	private boolean onPreviewTouch(View v, MotionEvent event) {
		if(event.getPointerCount()==1)
		{
			if(!isInside(event.getX(),event.getY()))
				return false;
		}
		return false;
	}
	private void resetSceneShow() {
		int mode = paramHandler.getMode();
		if(mode==1||mode==8)
		{
			if(currentIndex<0||currentIndex>=sceneList.size())
				return;
			setEditTip(getString(R.string.reset), 36);
			MediaObject mediaObject=sceneList.get(currentIndex).getAllMedia().get(0);
			int w=previewContainer.getWidth();
			int h=previewContainer.getHeight();
			// 设置美化动画
			VideoOb videoOb=(VideoOb)mediaObject.getTag();
			if(videoOb!=null)
			{
				AnimInfo animInfo=videoOb.getAnimInfo();
				MediaAnimParam animParam=videoOb.getAnimParam();
				List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
				if (animInfo != null &&  animParam != null&&animationGroupList!=null&&animationGroupList.size()>=1) {
					TimeUtils.applyAnimParam(this, mediaObject, animParam, paramHandler.getPreviewRatio());
				}
			}
			RectF rectF = new RectF();
			RectF rectF2=mediaObject.getClipRectF();
			float imgWHRatio;
			// Without a clip rect, the media's own size gives the aspect.
			if(rectF2==null||rectF2.isEmpty())
				imgWHRatio=mediaObject.getWidth()*1.0f/mediaObject.getHeight();
			else imgWHRatio = rectF2.width()/rectF2.height();
			float videoViewRatio = videoView.getPreviewAspectRatio();
			// Fit the media inside the preview, centred, in normalised 0..1 coordinates. For 16:9
			// media in a square preview the scale is 0.5625, so top and bottom are 0.21875 and
			// 0.78125.
			if (imgWHRatio > videoViewRatio) {
				float scale = videoViewRatio / imgWHRatio;
				rectF.set(0, (1 - scale) / 2f, 1, (1 + scale) / 2f);
			} else {
				float scale = imgWHRatio / videoViewRatio;
				rectF.set((1 - scale) / 2f, 0, (1 + scale) / 2f, 1);
			}
			mediaObject.setShowAngle(0);
			mediaObject.setShowPointFs(null,null,null,null);
			mediaObject.setShowRectF(rectF);
			mediaObject.setAnimationList_2(null);
			mediaObject.refresh();
			// Scenes without an ExtSceneParam get one here, so the reset rect and angle are kept
			// with the scene.
			Object objT=sceneList.get(currentIndex).getTag();
			ExtSceneParam param=null;
			if (objT instanceof ExtSceneParam) {
				param = (ExtSceneParam) objT;
			} else {
				param = new ExtSceneParam();
				sceneList.get(currentIndex).setTag(param);
			}
			param.setAngle(0);
			param.setMediaShowRectF(rectF);
			// Normalised rect scaled to the preview container's pixel size for the drag view.
			RectF newRectF = new RectF(rectF.left * w, rectF.top * h, rectF.right * w, rectF.bottom * h);
			dragMediaView.setData(newRectF, 0);
			dragMediaView.setImportMorph(((VideoOb)mediaObject.getTag()).isImportMorph());
			setEditMode(1);
		}else {
			editController.resetPanel();
			clipController.reset();
		}

		editMenuFragment.updateMorphState(false);
	}
	private boolean splitScene2(String action, boolean animated, boolean notice) {
		if(currentIndex<0||currentIndex>=sceneList.size())
			return false;
		Scene scene=sceneList.get(currentIndex);
		int[] times = getSceneRange(currentIndex);
		// A split needs at least 100 timeline units on each side of the playhead. The error toast
		// appears only when notice is false.
		if (scene.getDuration() <= 1 || getCurrentPosition()-times[0]<=100 || times[1]-getCurrentPosition()<=100) {
			if(!notice) showToast2(getString(R.string.error_split_no));
			return false;
		}
		if (!TextUtils.isEmpty(action)) {
			paramHandler.setActionName(action);
		}
		int t=times[1]-times[0];
		// Offset from the scene start in seconds, scaled by speed into source time. At speed 2, 3
		// s into the scene is 6 s of source.
		float dur=TimeUtils.toSeconds(getCurrentPosition()-times[0])*scene.getAllMedia().get(0).getSpeed();
		boolean isOK=false;
		MediaObject mediaObject=scene.getAllMedia().get(0);
		VideoOb videoOb=VideoObTags.getOrCreateVideoOb(mediaObject);
		// Media with a source clip is first replaced by a copy. Both the offset and the scene
		// length are then scaled again by the copy's speed.
		if(videoOb.getSrcMedia()!=null)
		{
			MediaObject media=MediaObjectHelper.copyMediaObject(this,mediaObject);
			if (media != null) {
				Log.e(tag,"split: "+dur+" >"+media);
				scene.getAllMedia().remove(mediaObject);
				scene.getAllMedia().add(0,media);
				virtualVideo.updateScene(scene);
				updateBounds(true,null);

				onPanelReset();
				isOK=true;
				dur*=media.getSpeed();
				t*=media.getSpeed();
				showToastRes(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
			}
		}
		thumbNailGroup.setIndex(currentIndex);
		// The second half is a copy with a new identifier. The first half loses its transition,
		// and the copy keeps the original outgoing one.
		Scene s = scene.copy();
		s.identifier = TimeUtils.generateIdentifier();
		MediaObject mObj1=scene.getAllMedia().get(0);
		scene.setTransition(null);
		MediaObject mObj2=s.getAllMedia().get(0);
		ThemeManager.getInstance().splitScene(paramHandler,scene,s.identifier,TimeUtils.toSeconds(getCurrentPosition()));
		// Images are split by intrinsic duration. Videos move the trim point, so the halves cover
		// [start, start+dur] and [start+dur, end].
		if (mObj1.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
			mObj1.setIntrinsicDuration(dur);
			mObj2.setIntrinsicDuration(TimeUtils.toSeconds(t)-dur);
		} else {
			mObj1.setTimeRange(mObj1.getTrimStart(), mObj1.getTrimStart() + dur);
			mObj2.setTimeRange(mObj2.getTrimStart()+dur, mObj2.getTrimEnd());
		}
		keyFrameEditor.syncMedia(mObj1,mObj2);
		Object obj=scene.getTag();
		if(obj instanceof ExtSceneParam)
		{
			ExtSceneParam param=(ExtSceneParam) obj;
			MediaObject background = scene.getBackground();
			float blur = param.getBgBlur();
			if (blur != -1&&background!=null) {
				// A blurred background must follow each half's trim, so the copy gets its own
				// background over the second range.
				background.setTimeRange(mObj1.getTrimStart(),mObj1.getTrimEnd());
				ExtSceneParam o=(ExtSceneParam)s.getTag();
				if(o==null) {
					o = new ExtSceneParam();
					s.setTag(o);
				}
				o.setBgBlur(blur);
				background=background.copy();
				background.setTimeRange(mObj2.getTrimStart(),mObj2.getTrimEnd());
				background.setAudioMute(true);
				s.setBackground(background);
			}
		}
		Transition transition = s.getTransition();
		if (transition != null) {
			// Cap the transition at half the new, shorter scene.
			transition.setDuration(Math.min(transition.getDuration(), s.getDuration() / 2));
			s.setTransition(transition);
		}
		if(currentIndex>0)
		{
			// The previous scene's transition now leads into a shorter scene, so it is capped the
			// same way.
			Scene prev=sceneList.get(currentIndex-1);
			Transition t2=prev.getTransition();
			if(t2!=null) {
				t2.setDuration(Math.min(t2.getDuration(), scene.getDuration() / 2));
				prev.setTransition(t2);
			}
		}
		// Set before insert so the first half stays at currentIndex and the second half lands
		// right after it.
		sceneList.set(currentIndex,scene);
		sceneList.add(currentIndex+1,s);

		if(isOK)
			onPanelReset();
		else thumbNailGroup.split(scene,s,animated);
		setLoopEnabled(true);
		setEditMode(1);
		editMenuFragment.updateTransitionVisibility();
		// After the split the new second half becomes the selection.
		selectScene(currentIndex+1);
		thumbNailGroup.setIndex(currentIndex);
		return true;
	}
	private void configureSceneMedia(Scene scene) {
		for (MediaObject mediaObject : scene.getAllMedia()) {
			mediaObject.setClearImageDefaultAnimation(true);
			mediaObject.setBackgroundVisiable(false);
			mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
		}
	}
	private void cancelPendingRefresh(float offset) {
		uiHandler.removeCallbacks(delayedRefreshTask);
		hideTip();
	}
	private void onSplitClicked() {
		int mode = paramHandler.getMode();
		if(mode==5)
		{
			editController.splitCurrentData();
			if(!isAudioMode) {
				timeLineView.invalidate();
			}
		}
		else if(mode==1)
		{
			// Re-sync the selection with the thumbnail strip before checking it.
			selectScene(thumbNailGroup.getIndex());
			if(isSelectionInvalid())
				return;
			splitScene2(getString(R.string.edit_menu_split),true,false);
		}
		else {
			TimeDataInfo<Object> dataInfo=dataGroupView.getCurrentData();
			if(dataInfo!=null) {
				// Other track data also needs 100 units on each side of the playhead. If the
				// data's own split fails, the prepared state is rolled back.
				if (dataInfo.getTimelineEnd()-getCurrentPosition() >= 100 && getCurrentPosition()-dataInfo.getTimelineStart() >= 100) {
					clipController.prepareSplit();
					setEditTip(getString(R.string.edit_menu_split), dataInfo.getType());
					if(!dataInfo.split())
					    resetParamState();
				} else showToast2(getString(R.string.error_split_no));
			}
		}
	}


	private void startPictureLoad(boolean bySeek) {
		if(bySeek)
		    thumbNailGroup.startLoadPictureSeek();
		else thumbNailGroup.startLoadPicture(2);
	}

	/**
	 * 刷新全部场景或当前场景的媒体
	 */
	final void refreshSceneImages(boolean refreshAll) {
		if(refreshAll) {
			for (Scene scene2 : sceneList) {
				MediaObject mediaObject = scene2.getAllMedia().get(0);
				EditDataHelper.clearMediaCache(mediaObject);
			}
		}else {
			int index=currentIndex;
			// A single refresh needs a valid index and an initialised key-frame editor.
			if(index>=0&&index<sceneList.size()&&keyFrameEditor!=null)
			{
				EditDataHelper.clearMediaCache(sceneList.get(index).getAllMedia().get(0));
				// Drop any pending message 33 so repeated calls queue only one refresh.
				uiHandler.removeMessages(33);
				uiHandler.sendEmptyMessage(33);
			}
		}
	}

	private void hideOverlay(View ls) {
		bottomPanel.setVisibility(View.GONE);
	}

}
