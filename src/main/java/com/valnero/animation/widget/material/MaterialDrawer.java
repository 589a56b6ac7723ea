/*
 * Holds an ordered list of material templates and paints their units onto a canvas for a given
 * time, and answers which template or unit lies under a touch point. Each draw pass walks the
 * templates in list order. For each template it filters units by visibility, background mode and
 * time, paints the template's background color, sorts the units and paints each one under the
 * template's rotate/translate/scale transform. That transform also stores the template's screen
 * area, which the template hit test reads later, so a template is only hit after it has been
 * drawn. Unit hit tests and unit edits only use the first template, and text is painted through a
 * text drawer rebuilt from the line infos of all templates whenever the list is set.
 */
package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.util.ArrayList;
import java.util.Collections;

@Keep
public class MaterialDrawer {

  /**
   * Filter modes: ALL keeps every unit, BG_ONLY keeps units whose isBg is true, NOT_BG keeps the
   * rest.
   */
  public static final int DRAW_UNIT_TYPE_ALL = 0;
  public static final int DRAW_UNIT_TYPE_BG_ONLY = 1;
  public static final int DRAW_UNIT_TYPE_NOT_BG = 2;

  /**
   * Created in initText; text units are drawn through it, so a template list must be set before
   * drawing text.
   */
  private MaterialTextDrawer mTextDrawer;

  private ArrayList<MaterialTemplate> materialTemplates = new ArrayList<>();

  private ArrayList<LineInfo> getAllLineInfos() {
    ArrayList<LineInfo> lineInfos = new ArrayList<>();
    if (materialTemplates != null) {
      for (int i = 0; i < materialTemplates.size(); i++) {
        // Lines are concatenated in template list order.
        lineInfos.addAll(materialTemplates.get(i).getLineInfos());
      }
    }
    return lineInfos;
  }

  private boolean isTemplateTouched(MaterialTemplate template, float x, float y) {
    if (template == null) {
      return false;
    }
    float degree = template.getRotateDegree();

    // This is the area stored by the last draw pass, so the test fails until the template has been
    // drawn once.
    RectF area = template.getArea();
    if (area == null) {
      return false;
    }
    // The touch point is rotated back by the template angle around the area center, so a plain
    // axis-aligned check against the unrotated area matches the rotated box; coordinates are
    // truncated to int and points on an edge do not count.
    Point rotatedPoint = PointUtils
        .rotate(new Point((int) x, (int) y),
            new Point((int) area.centerX(), (int) area.centerY()),
            -(Math.PI * degree / 180.0));
    if (rotatedPoint.x < area.right && rotatedPoint.x > area.left &&
        rotatedPoint.y < area.bottom && rotatedPoint.y > area.top) {
      return true;
    }
    return false;
  }

  public void addMaterialTemplate(Context context, MaterialTemplate template) {
    if (materialTemplates == null) {
      materialTemplates = new ArrayList<>();
    }

    synchronized (materialTemplates) {
      materialTemplates.add(template);
      // Passing the same list again rebuilds the text drawer so the added template's lines are
      // included.
      setMaterialTemplate(context, materialTemplates);
    }
  }

  public void deleteTemplate(MaterialTemplate template) {
    if (materialTemplates == null) {
      return;
    }
    if (template == null) {
      return;
    }
    if (materialTemplates.indexOf(template) < 0) {
      return;
    }

    synchronized (materialTemplates) {
      materialTemplates.remove(template);
    }
  }

  public void draw(Context context, Canvas canvas, long timeUs) {
    draw(context, canvas, timeUs, DRAW_UNIT_TYPE_ALL);
  }

  public void drawBgColor(Canvas canvas, MaterialTemplate template, int drawType) {
    canvas.save();
    float scale = template.getScale();
    float degree = template.getRotateDegree();
    // Template center shifted by a fixed offset, scaled to the canvas aspect on y
    float centerX = template.getCenterX() + 300;
    // For a 1080 by 1920 canvas and a template center y of 100, centerY is 1920 * 300 / 1080 ≈
    // 533.3 plus 100, about 633.3.
    float centerY = canvas.getHeight() * 300.0F / canvas.getWidth() + template.getCenterY();
    canvas.rotate(degree, centerX, centerY);
    canvas.translate(centerX - template.getWidth() * scale / 2, centerY - template.getHeight() * scale / 2);
    canvas.scale(scale, scale);
    // Stores the scaled, unrotated screen box centered on centerX/centerY: width 400 at scale 0.5
    // centered at x 500 gives left 400 and right 600.
    RectF area = new RectF(centerX - template.getWidth() * scale / 2,
        centerY - template.getHeight() * scale / 2,
        centerX + template.getWidth() * scale / 2,
        centerY + template.getHeight() * scale / 2);
    template.setArea(area);

    //draw bg
    if ((drawType == DRAW_UNIT_TYPE_BG_ONLY || drawType == DRAW_UNIT_TYPE_ALL)) {
      if (!TextUtils.isEmpty(template.getBgColor())) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor(template.getBgColor()));
        // Drawn after the transform in template units, so the rect spans 0..width by 0..height
        // before scaling; Color.parseColor throws on a string it cannot parse.
        canvas.drawRect(new Rect(0, 0, (int) template.getWidth(), (int) template.getHeight()), bgPaint);
      }
    }
    canvas.restore();
  }

  public void drawNotBg(Context context, Canvas canvas, long timeUs) {
    draw(context, canvas, timeUs, DRAW_UNIT_TYPE_NOT_BG);
  }

  public void drawOnlyBg(Context context, Canvas canvas, long timeUs) {
    draw(context, canvas, timeUs, DRAW_UNIT_TYPE_BG_ONLY);
  }

  public ArrayList<DrawUnit> getAllDrawUnits() {
    // Only the first template's units are returned.
    return materialTemplates == null || materialTemplates.isEmpty() ? new ArrayList<>() :
        materialTemplates.get(0).getAllDrawUnits();
  }

  public DrawUnit getDrawUnitBgOnlyTouched(float x, float y) {
    return getDrawUnitTouched(x, y, DRAW_UNIT_TYPE_BG_ONLY);
  }

  public DrawUnit getDrawUnitNotBgTouched(float x, float y) {
    return getDrawUnitTouched(x, y, DRAW_UNIT_TYPE_NOT_BG);
  }

  public DrawUnit getDrawUnitTouched(float x, float y) {
    return getDrawUnitTouched(x, y, DRAW_UNIT_TYPE_ALL);
  }

  public ArrayList<DrawUnit> getDrawUnitsInTime(MaterialTemplate template, long timeUs, int drawType) {
    ArrayList<DrawUnit> drawUnits = new ArrayList<>();
    if (template == null) {
      return drawUnits;
    }
    ArrayList<DrawUnit> allDrawUnits = template.getAllDrawUnits();

    for (int i = 0; i < allDrawUnits.size(); i++) {
      DrawUnit drawUnit = allDrawUnits.get(i);
      // Example: with NOT_BG a background unit fails the third test and is dropped, while with ALL
      // both tests pass for every visible unit.
      if (!drawUnit.isHidden() &&
          (drawType != DRAW_UNIT_TYPE_BG_ONLY || drawUnit.isBg()) &&
          (drawType != DRAW_UNIT_TYPE_NOT_BG || !drawUnit.isBg())) {
        // Both ends are inclusive: a unit from 0 to 500,000 us is still kept at exactly 500,000.
        if (timeUs >= drawUnit.getBeginTimeUs() && timeUs <= drawUnit.getEndTimeUs()) {
          drawUnits.add(drawUnit);
        }
      }
    }

    return drawUnits;
  }

  public ArrayList<MaterialTemplate> getMaterialTemplates() {
    // Returns the live list itself when set, so changes to it change what is drawn.
    return materialTemplates == null ? new ArrayList<>() : materialTemplates;
  }

  public MaterialTemplate getTouchedTemplateTouched(float x, float y) {
    if (materialTemplates == null) {
      return null;
    }
    // Scans from the end so the template drawn last, which sits on top, wins.
    for (int i = materialTemplates.size() - 1; i >= 0; i--) {
      if (isTemplateTouched(materialTemplates.get(i), x, y)) {
        return materialTemplates.get(i);
      }
    }
    return null;
  }

  public void initText(Context context) {
    ArrayList<LineInfo> lineInfos = getAllLineInfos();
    for (LineInfo lineInfo : lineInfos) {
      // Each line's sub-line max width is cleared to 0 before the new text drawer is built over
      // these lines.
      lineInfo.setSubLineMaxWidth(0);
    }
    mTextDrawer = new MaterialTextDrawer(context, lineInfos);
  }

  public boolean isDrawUnitTouched(DrawUnit drawUnit, float x, float y) {
    if (drawUnit == null || !drawUnit.isDrawUnitCanTouchable()) {
      return false;
    }
    float degree = drawUnit.getRotateDegree();

    RectF area = drawUnit.getArea();
    if (area == null) {
      return false;
    }
    RectF rotatedArea = new RectF(area.left, area.top, area.right, area.bottom);
    // Areas narrower than 20 are widened to 20 around their center so small units stay tappable:
    // left 100 and right 105 become 92.5 and 112.5; the height is handled the same way.
    if (rotatedArea.width() < 20) {
      rotatedArea.left = area.centerX() - 10;
      rotatedArea.right = area.centerX() + 10;
    }
    if (rotatedArea.height() < 20) {
      rotatedArea.top = area.centerY() - 10;
      rotatedArea.bottom = area.centerY() + 10;
    }

    // Rotation is around the center of the stored area, which the widened box shares.
    Point rotatedPoint = PointUtils
        .rotate(new Point((int) x, (int) y),
            new Point((int) area.centerX(), (int) area.centerY()),
            -(Math.PI * degree / 180.0));
    if (rotatedPoint.x < rotatedArea.right && rotatedPoint.x > rotatedArea.left &&
        rotatedPoint.y < rotatedArea.bottom && rotatedPoint.y > rotatedArea.top) {
      return true;
    }
    return false;
  }

  public void removeDrawUnit(DrawUnit drawUnit) {
    if (materialTemplates == null || materialTemplates.isEmpty()) {
      return;
    }
    materialTemplates.get(0).removeDrawUnit(drawUnit);
  }

  public void setMaterialTemplate(Context context, MaterialTemplate materialTemplate) {
    // Replaces the whole list, so any templates added before are dropped.
    materialTemplates = new ArrayList<>();
    if (materialTemplate != null) {
      materialTemplates.add(materialTemplate);
    }
    setMaterialTemplate(context, materialTemplates);
  }

  public void setTop(DrawUnit selectedDrawUnit) {
    if (selectedDrawUnit == null) {
      return;
    }
    if (materialTemplates == null || materialTemplates.size() == 0) {
      return;
    }
    materialTemplates.get(0).setTop(selectedDrawUnit);
  }

  private void draw(Context context, Canvas canvas, long timeUs, int drawType) {
    if (materialTemplates == null) {
      return;
    }
    synchronized (materialTemplates) {

      for (int i = 0; i < materialTemplates.size(); i++) {
        // Units are collected and sorted while the background is painted first, so the background
        // color lies under every unit; the sort order paints higher indexes over lower ones.
        ArrayList<DrawUnit> drawUnits = getDrawUnitsInTime(materialTemplates.get(i), timeUs, drawType);
        drawBgColor(canvas, materialTemplates.get(i), drawType);
        Collections.sort(drawUnits);

        for (int j = 0; j < drawUnits.size(); j++) {
          draw(context, canvas, materialTemplates.get(i), timeUs, drawType, drawUnits.get(j));
        }
      }
    }
  }

  private DrawUnit getDrawUnitTouched(float x, float y, int drawType) {
    if (materialTemplates == null || materialTemplates.isEmpty()) {
      return null;
    }
    ArrayList<DrawUnit> drawUnits = materialTemplates.get(0).getAllDrawUnits();
    // Sorted in draw order and scanned from the end, so the unit painted on top is found first;
    // hidden, fixed or out-of-range units are rejected by isDrawUnitTouched.
    Collections.sort(drawUnits);
    for (int i = drawUnits.size() - 1; i >= 0; i--) {
      if ((drawType != DRAW_UNIT_TYPE_BG_ONLY || drawUnits.get(i).isBg()) &&
          (drawType != DRAW_UNIT_TYPE_NOT_BG || !drawUnits.get(i).isBg())) {
        if (isDrawUnitTouched(drawUnits.get(i), x, y)) {
          return drawUnits.get(i);
        }
      }
    }
    return null;
  }

  public void setTop(MaterialTemplate materialTemplate) {
    if (materialTemplate == null) {
      return;
    }
    if (materialTemplates == null || materialTemplates.size() == 0) {
      return;
    }

    int index = materialTemplates.indexOf(materialTemplate);
    if (index < 0) {
      return;
    }
    // Moving the template to the end makes it paint last and be hit-tested first; when it is
    // already last there is nothing to do.
    if (index == materialTemplates.size() - 1) {
      return;
    }
    synchronized (materialTemplates) {
      materialTemplates.remove(index);
      materialTemplates.add(materialTemplate);
    }
  }

  public void setMaterialTemplate(Context context, ArrayList<MaterialTemplate> materialTemplates) {
    this.materialTemplates = materialTemplates;
    // Rebuilds the text drawer from the new list's line infos.
    initText(context);
  }

  public void draw(Context context, Canvas canvas, MaterialTemplate materialTemplate, long timeUs, int drawType, DrawUnit drawUnit) {
    if (materialTemplate == null) {
      return;
    }
    // Each unit gets its own save and restore around the full template transform, so canvas state
    // from one unit does not carry into the next; the template area is stored again on every call.
    canvas.save();
    float scale = materialTemplate.getScale();
    float degree = materialTemplate.getRotateDegree();
    // Template center shifted by a fixed offset, scaled to the canvas aspect on y
    float centerX = materialTemplate.getCenterX() + 300;
    float centerY = canvas.getHeight() * 300.0F / canvas.getWidth() + materialTemplate.getCenterY();
    canvas.rotate(degree, centerX, centerY);
    canvas.translate(centerX - materialTemplate.getWidth() * scale / 2, centerY - materialTemplate.getHeight() * scale / 2);
    canvas.scale(scale, scale);
    RectF area = new RectF(centerX - materialTemplate.getWidth() * scale / 2,
        centerY - materialTemplate.getHeight() * scale / 2,
        centerX + materialTemplate.getWidth() * scale / 2,
        centerY + materialTemplate.getHeight() * scale / 2);
    materialTemplate.setArea(area);

    // The hidden and type checks repeat the list filter because this public method accepts any
    // unit; each early exit restores the canvas first.
    if (drawUnit.isHidden()) {
      canvas.restore();
      return;
    }

    if ((drawType == DRAW_UNIT_TYPE_BG_ONLY && !drawUnit.isBg()) ||
        (drawType == DRAW_UNIT_TYPE_NOT_BG && drawUnit.isBg())) {
      canvas.restore();
      return;
    }
    // Key-frame state for timeUs is applied before painting; a unit whose type matches none of the
    // branches below paints nothing.
    drawUnit.resetStateWithKeyFrame(timeUs);
    if (drawUnit instanceof BaseShape) {
      ((BaseShape) drawUnit).draw(canvas, timeUs);
    } else if (drawUnit instanceof MaterialTextLineInfo) {
      mTextDrawer.draw(canvas, (MaterialTextLineInfo) drawUnit, timeUs);
    } else if (drawUnit instanceof ImgDrawUnit) {
      ((ImgDrawUnit) drawUnit).draw(context, canvas, timeUs);
    }
    canvas.restore();
  }
}
