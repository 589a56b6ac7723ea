/*
 * Edits the key frames of a hand-drawn element on a scrollable time ruler. A slider sits over the
 * ruler, and the slider offset plus the scroll offset gives a pixel position on the whole ruler.
 * That position is turned into a time label and decides which key frame is hovered. Buttons add a
 * frame at that point, remove the selected frame after confirmation, or open an edit dialog for
 * it, and each change is reported with event code 54 and the element id. setKeyFrameData supplies
 * the list and durations and rescales the ruler through updateLayout.
 */
package com.dalmeren.subtitles.subviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ScreenUtils;

import com.dalmeren.component.ModifyKeyFrameDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.CustomHorizontalScrollView;
import com.valnero.animation.widget.handdraw.KeyFrameData;

import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;

public class SettingKeyFrameFragment extends BaseView {

  /**
   * Static, so all instances share it and every updateLayout call overwrites it. It converts ruler
   * pixels to milliseconds.
   */
  public static float pixelsPerSecond = 800f; // 调整每秒的像素数
  /**
   * Held by reference, so adding, removing and sorting here change the caller's list. The ruler
   * reads it through the provider set in initViews.
   */
  private ArrayList<KeyFrameData> keyFrames; // 手绘关键帧
  private long appearDurationMs; // 手绘出现动画时长
  private long disappearDurationMs; // 手绘消失动画时长
  private long totalDurationMs; // 手绘总时长
  /**
   * Horizontal scroll offset of the ruler, refreshed whenever the scroll state changes.
   */
  private int scrollX;
  /**
   * Slider offset in pixels within the visible area; it is added to scrollX to get a position on
   * the whole ruler.
   */
  private int sliderPosition; // 进度条位置
  private View setButton; // 设置按钮
  private View addKeyFrameButton;
  private View removeKeyFrameButton;
  private TextView timeView; // 时间显示
  private String handDrawId; // 手绘图标id

  public interface KeyFrameDataProvider {
    ArrayList<KeyFrameData> getKeyFrames();
  }

  private HorizontalTimeLineView lineView; // 标尺
  private CustomHorizontalScrollView scrollView; // 标尺滑动部分
  private TimeLineIndicator indicator; // 进度条

  public SettingKeyFrameFragment(@NonNull Context context) {
    super(context);
  }

  private void initViews() {
    lineView = findViewById(R.id.line_view);
    lineView.setDataCallback(new KeyFrameDataProvider() {
      @Override
      public ArrayList<KeyFrameData> getKeyFrames() {
        return keyFrames;
      }
    });
    indicator = findViewById(R.id.indicator);
    indicator.setSliderListener(new TimeLineIndicator.OnSliderChangedListener() {
      @Override
      public void onPositionChanged(int position) {
        sliderPosition = position;
        updateTimeAndHover();
      }
      
    });
    timeView = findViewById(R.id.time_view);

    scrollView = findViewById(R.id.scroll_view);
    scrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollStateListener() {
      @Override
      public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState scrollState) {
        scrollX = scrollView.getScrollX();
        updateTimeAndHover();
      }
    });
    setButton = findViewById(R.id.set_button);
    setButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Picks the first selected frame, and only that one is edited.
        if (keyFrames == null || keyFrames.isEmpty()) {
          ToastUtils2.showShort(getContext(), "请添加关键帧");
          return;
        }
        KeyFrameData frameData = null;
        for (int i = 0; i < keyFrames.size(); i++) {
          KeyFrameData data = keyFrames.get(i);
          if (data.isSelected()) {
            frameData = data;
            break;
          }
        }
        if (frameData == null) {
          ToastUtils2.showShort(getContext(), "请选择关键帧");
          return;
        }

        new ModifyKeyFrameDialog(getContext(), frameData, new ModifyKeyFrameDialog.OnCloseListener() {
          @Override
          public void onClick(Dialog dialog, boolean confirm) {
            if (confirm) {
              // Nothing is reported when the dialog is cancelled.
              sendSettingChangedEvent(54, handDrawId);
            }
          }
        }).show();
      }
    });
    addKeyFrameButton = findViewById(R.id.add_key_frame_btn);
    addKeyFrameButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (keyFrames == null) return;
        KeyFrameData hoverKeyFrame = null;
        for (int i = 0; i < keyFrames.size(); i++) {
          KeyFrameData data = keyFrames.get(i);
          // A frame is hovered when the slider lies strictly inside its range, so a hovered frame
          // means a new frame here would overlap it.
          if (data.isHovered()) {
            hoverKeyFrame = data;
            break;
          }
        }
        if (hoverKeyFrame != null) {
          ToastUtils2.showShort(getContext(), "关键帧不能重叠！");
          return;
        }
        hoverKeyFrame =
            new KeyFrameData((sliderPosition + scrollX) * 1.0f / lineView.getAdjustWidth());
        // Marked hovered at once, because the slider already sits on it.
        hoverKeyFrame.setHovered(true);
        keyFrames.add(hoverKeyFrame);
        // Keeps the frames in KeyFrameData's natural order after the insert.
        Collections.sort(keyFrames);
        lineView.invalidate();
        sendSettingChangedEvent(54, handDrawId);
      }
    });
    removeKeyFrameButton = this.findViewById(R.id.remove_key_frame_btn);
    removeKeyFrameButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (keyFrames == null) return;
        KeyFrameData data = null;
        for (int i = 0; i < keyFrames.size(); i++) {
          KeyFrameData frame = keyFrames.get(i);
          if (frame.isSelected()) {
            data = frame;
            break;
          }
        }
        if (data == null) {
          ToastUtils2.showShort(getContext(), "请选择要删除的关键帧");
          return;
        }
        new PromptDialog(getContext(), "确定要删除吗？", (dialog, confirm) -> {
          dialog.dismiss();
          if (confirm) {
            // Removes the first selected frame, which is the same one found before the dialog
            // opened.
            for (int i = 0; i < keyFrames.size(); i++) {
              if (keyFrames.get(i).isSelected()) {
                keyFrames.remove(i);
                break;
              }
            }
            lineView.invalidate();
            sendSettingChangedEvent(54, handDrawId);
          }
        }).show();
      }
    });
    // Durations are still zero here, so the ruler starts at padding width and the default scale
    // until setKeyFrameData arrives.
    updateLayout();
  }

  private void updateTimeAndHover() {
    // Example: slider 200 plus scroll 600 at 800 pixels per second gives 1000 ms. A negative sum
    // is clamped to 0.
    long sliderTime = (long) ((sliderPosition + scrollX) * 1000 / pixelsPerSecond);
    if (sliderTime < 0) sliderTime = 0;
    timeView.setText(formatTime(sliderTime));
    // 设置关键帧hover
    if (keyFrames != null) {
      for (int i = 0; i < keyFrames.size(); i++) {
        KeyFrameData keyFrameData = keyFrames.get(i);
        RectF rectF = keyFrameData.getRange();
        // Every frame's flag is rewritten on each move, so the hover state follows the current
        // slider point.
        if (sliderPosition + scrollX > rectF.left && sliderPosition + scrollX < rectF.right) {
          keyFrameData.setHovered(true);
        } else {
          keyFrameData.setHovered(false);
        }
      }
      lineView.invalidate();
    }
  }

  /**
   * Renders seconds and zero-padded milliseconds, so 5007 ms becomes "05.007" and 65432 ms becomes
   * "65.432". Seconds have no upper bound.
   */
  private String formatTime(long timeMillis) {
    int seconds = (int) (timeMillis / 1000);
    int milliseconds = (int) (timeMillis % 1000);

    String secondsStr = seconds < 10 ? "0" + seconds : seconds + "";
    String millisecondsStr = milliseconds < 10 ? "00" + milliseconds
        : (milliseconds < 100 ? "0" + milliseconds : milliseconds + "");

    return secondsStr + "." + millisecondsStr;
  }

  @Override
  protected void init(Context context) {
    View.inflate(context, R.layout.fragment_setting_keyframe, this);
    initViews();
  }

  private void updateLayout() {
    // The tick count is the span between the appear and disappear animations in whole seconds,
    // rounded up, plus one. For example, 2300 ms gives 4.
    int count = (int) Math
        .ceil((totalDurationMs - appearDurationMs - disappearDurationMs) / 1000.0f) + 1;
    int marginLeft = ScreenUtils.dp2px(getContext(), 10);
    int marginRight = ScreenUtils.dp2px(getContext(), 10);
    int linePadding = lineView.getLinePadding();
    // The natural width uses a fixed 800 pixels per second plus padding at both ends.
    int viewWidth = (int) ((totalDurationMs - appearDurationMs - disappearDurationMs) / 1000.0f * 800) + linePadding * 2;
    // If the natural width is narrower than the screen minus the 10dp margins and the span is
    // positive, the ruler is stretched to fill that width and the scale is recomputed. Example: a
    // 1000 ms span, 1000 px available and padding 20 give (1000-40)*1000/1000 = 960 pixels per
    // second. Otherwise the scale falls back to 800.
    if(viewWidth < ScreenUtils.getScreenWidth(getContext()) -marginLeft-marginRight && (totalDurationMs - appearDurationMs - disappearDurationMs)>0){
      viewWidth= ScreenUtils.getScreenWidth(getContext()) -marginLeft-marginRight;
      pixelsPerSecond = (viewWidth-linePadding * 2)*1000.0f /(totalDurationMs - appearDurationMs - disappearDurationMs);
    }else{
      pixelsPerSecond = 800f; // 调整每秒的像素数
    }
    LinearLayout.LayoutParams lineViewLp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
      lineViewLp.width = viewWidth;
        lineView.setTimeScale(count,pixelsPerSecond);
        lineView.setLayoutParams(lineViewLp);
        lineView.invalidate();
    RelativeLayout.LayoutParams indicatorLp =
        (RelativeLayout.LayoutParams) indicator.getLayoutParams();
    // The slider is never wider than the visible area, so it stays on screen while the ruler
    // scrolls under it.
    if(viewWidth< ScreenUtils.getScreenWidth(getContext()) -marginLeft-marginRight)
      indicatorLp.width = viewWidth;
    else
      indicatorLp.width = ScreenUtils.getScreenWidth(getContext()) - marginLeft - marginRight;
      indicator.setLayoutParams(indicatorLp);
    // Refreshes the time label and the hover flags with the new scale.
    updateTimeAndHover();
  }

  /**
   * 方法名: setKeyFrameData()
   * 功能描述: 设置当前手绘关键帧
   */
  public void setKeyFrameData(
      String handDrawId, // 手绘图标id
      ArrayList<KeyFrameData> keyFrames, // 手绘关键帧
      long appearDurationMs, // 手绘出现动画时长
      long disappearDurationMs, // 手绘消失动画时长
      long totalDurationMs // 手绘总时长
  ) {
    this.handDrawId = handDrawId;
    this.keyFrames = keyFrames;
    this.appearDurationMs = appearDurationMs;
    this.disappearDurationMs = disappearDurationMs;
    this.totalDurationMs = totalDurationMs;
    updateLayout();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Stops ancestors such as a pager from taking over horizontal drags on the ruler. Whether this
    // view itself intercepts is left to the default.
    getParent().requestDisallowInterceptTouchEvent(true);
    return super.onInterceptTouchEvent(ev);
  }


  public String getMenuName() {
    return "hand_draw_element_keyframe";
  }
}
