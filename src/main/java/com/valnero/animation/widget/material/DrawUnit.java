/*
 * Base record for one drawable item on a material canvas: it keeps an on-screen area, a rotation,
 * a time window in microseconds, a stacking index and flags for the selected, background, fixed,
 * moving, hidden and in-range states. Millisecond accessors convert to and from the microsecond
 * fields, and an id is created lazily. Units sort with PeiYinListDrawUnit instances first and the
 * rest by ascending index, which sets the drawing and hit-test order.
 */
package com.valnero.animation.widget.material;

import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valnero.animation.utils.UID;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public class DrawUnit implements Serializable, Cloneable, Comparable<DrawUnit> {

  public static final long MIN_DURATION_US = 100000;
  protected static final long KEY_FRAME_MIN_INTERVAL_US = 300000;

  /**
   * Stored as left, top, right, bottom floats; null means no area and makes getArea return null.
   */
  private float[] area = new float[4];
  private boolean isSelected;
  private boolean isBg = false;
  private boolean isFixed = false;
  private boolean isMoving = false;
  private boolean inTimeRange;
  private boolean isHidden;
  protected float rotateDegree;

  private long beginTimeUs;
  private long endTimeUs;

  private String id;

  private int index;

  public DrawUnit(int index) {
    this.index = index;
  }

  public void addKeyFrame(long timeUs) {

  }

  @NonNull
  protected RectF calculateArea(float x, float y, float width, float height) {
    return new RectF(x, y, x + width, y + height);
  }

  public RectF getArea() {
    // Builds a new RectF on each call, so edits to the result do not reach the stored floats.
    return (area == null || area.length < 4) ? null :
        new RectF(area[0], area[1], area[2], area[3]);
  }

  public long getBeginTime() {
    return getBeginTimeUs() / 1000;
  }

  public long getBeginTimeUs() {
    return beginTimeUs;
  }

  public long getDuration() {
    // The difference is taken in microseconds and then truncated to milliseconds, e.g. begin
    // 1,000,000 and end 2,499,999 give 1499.
    return (getEndTimeUs() - getBeginTimeUs()) / 1000;
  }

  public long getEndTime() {
    return getEndTimeUs() / 1000;
  }

  public long getEndTimeUs() {
    return endTimeUs;
  }

  public HashMap<Long, Boolean> getKeyFramesTime() {
    return null;
  }

  public float getRotateDegree() {
    return rotateDegree;
  }

  public String getId() {
    // Creates and stores the id when it is null or empty, so later calls return the same value
    // until resetId runs.
    return TextUtils.isEmpty(id) ? (id = "sid_" + UID.next()) : id;
  }

  public int getIndex() {
    return index;
  }

  public boolean isBg() {
    return isBg;
  }

  public boolean isNeedAddKeyFrame() {
    return false;
  }

  public boolean removeSelectedKeyFrame() {
    return false;
  }

  public boolean isDrawUnitCanTouchable() {
    // inTimeRange is a stored flag set through setInTimeRange, not computed here from the begin
    // and end times.
    return !isHidden() && !isFixed() && isInTimeRange();
  }

  public boolean isFixed() {
    return isFixed;
  }

  public boolean isHidden() {
    return isHidden;
  }

  public boolean isInTimeRange() {
    return inTimeRange;
  }

  public boolean isMoving() {
    return isMoving;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void resetId() {
    id = "sid_" + UID.next();
  }

  public void resetStateWithKeyFrame(long currentTimeUs) {

  }

  public void setArea(RectF area) {
    if (area == null) {
      this.area = null;
    } else {
      // Copies the four edges, so later changes to the caller's RectF are not seen.
      this.area = new float[]{area.left, area.top, area.right, area.bottom};
    }
  }

  public void setBeginTime(long beginTimeMs) {
    setBeginTimeUs(beginTimeMs * 1000);
  }

  public void setBeginTimeUs(long beginTimeUs) {
    this.beginTimeUs = beginTimeUs;
  }

  public void setBg(boolean bg) {
    isBg = bg;
  }

  public void setDuration(long durationMs) {
    // The end is derived from the current begin, so set the begin first: begin 2000 ms then
    // setDuration(500) gives an end of 2,500,000 us.
    setEndTimeUs(getBeginTimeUs() + durationMs * 1000);
  }

  public void setEndTimeUs(long endTimeUs) {
    this.endTimeUs = endTimeUs;
  }

  public void setFixed(boolean fixed) {
    isFixed = fixed;
  }

  public void setHidden(boolean hidden) {
    isHidden = hidden;
  }

  public void setInTimeRange(boolean inTime) {
    inTimeRange = inTime;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public void setMoving(boolean moving) {
    isMoving = moving;
  }

  public void setRotateDegree(float rotateDegree) {
    this.rotateDegree = rotateDegree;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  @NonNull
  @Override
  public DrawUnit clone() {
    DrawUnit drawUnit = null;
    try {
      drawUnit = (DrawUnit) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return drawUnit;
  }

  @Override
  public int compareTo(DrawUnit o) {
    // Within the same group (both PeiYinListDrawUnit or both not), the lower index sorts first and
    // equal indexes compare as 0.
    return this instanceof PeiYinListDrawUnit && !(o instanceof PeiYinListDrawUnit) ? -1 :
        !(this instanceof PeiYinListDrawUnit) && o instanceof PeiYinListDrawUnit ? 1 :
            index == o.getIndex() ? 0 :
                index < o.getIndex() ? -1 :
                    index > o.getIndex() ? 1 : 0;
  }
}
