/*
 * Represents one timed scene, wrapping its DrawUnitSceneInfo data with two renderers: a
 * MaterialDrawer for the background template's units and a DongHuaRoleDrawer for role units.
 * Drawing works in template coordinates 600 units wide, scaled onto whatever canvas is passed in.
 * Units from both renderers are merged and ordered by their natural ordering, and setTop raises a
 * unit's index above all others. The info constructor prepares both renderers at once, while the
 * name-and-times constructor leaves the MaterialDrawer null until initBgTemplate,
 * setStoryBgTemplate or setMaterialDrawer is called.
 */
package com.dalmeren.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import androidx.annotation.Keep;

import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.material.DongHuaRoleDrawer;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.PeiYinDrawUnit;
import com.valnero.animation.widget.material.PeiYinListDrawUnit;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个场景
 *
 */
@Keep
public class DrawUnitScene {
    /**
     * Default scene length in microseconds: 5 × 1000 × 1000 = 5,000,000 µs, or five seconds.
     */
    public static final long SCENE_DEFAULT_DURATION_US = 5 * 1000 * 1000L;
    /**
     * Clears no paint flags and forces anti-aliasing and bitmap filtering on every draw of this
     * scene.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Scene data; most getters and setters here delegate straight to it.
     */
    private DrawUnitSceneInfo mInfo;
    private MaterialDrawer mMaterialDrawer;
    private DongHuaRoleDrawer mDongHuaRoleDrawer;

    /**
     * Builds the role renderer from the saved roles, then loads the saved template, or an empty
     * one if none exists.
     */
    public DrawUnitScene(Context context, DrawUnitSceneInfo info, boolean isPortrait) {
        this.mInfo = info;

        mDongHuaRoleDrawer = new DongHuaRoleDrawer();
        mDongHuaRoleDrawer.setDongHuaRoles(mInfo.getDongHuaRoles());

        initBgTemplate(context, isPortrait);
    }

    /**
     * Only the role renderer is created here, and it starts with no roles passed to it.
     */
    public DrawUnitScene(String name, long beginUsTime, long endUsTime) {
        this.mInfo = new DrawUnitSceneInfo(name, beginUsTime, endUsTime);

        mDongHuaRoleDrawer = new DongHuaRoleDrawer();
    }

    /**
     * The empty template is 600 wide; its height gives 9:16 in portrait (600 × 16 / 9 ≈ 1066.67)
     * and 16:9 in landscape (600 × 9 / 16 = 337.5).
     */
    private void loadEmptyStoryTemplate(Context context, boolean isPortrait) {
        BaseBgTemplate emptyTemplate = BaseBgTemplate.createEmptyTemplate();
        emptyTemplate.setWidth(600.0F);
        if (isPortrait) {
            emptyTemplate.setHeight(1066.6666F);
        } else {
            emptyTemplate.setHeight(337.5F);
        }

        // The template must be stored on the info first, because loadTemplate reads it back from
        // there.
        mInfo.setStoryBgTemplate(context, emptyTemplate);
        loadTemplate(context);
    }

    public void addDongHuaRole(DongHuaRoleDrawUnit dongHuaRoleDrawUnit) {
        mInfo.getDongHuaRoles().add(dongHuaRoleDrawUnit);

        // The role list is passed to the renderer again so it holds the new role before setTop
        // scans the renderers' units.
        mDongHuaRoleDrawer.setDongHuaRoles(mInfo.getDongHuaRoles());
        setTop(dongHuaRoleDrawUnit);
    }

    /**
     * New units are placed above all existing ones.
     */
    public void addDrawUnit(DrawUnit drawUnit) {
        mInfo.getStoryBgTemplate().addDrawUnit(drawUnit);
        setTop(drawUnit);
    }

    public void addPeiYin(PeiYinDrawUnit peiYinDrawUnit) {
        mInfo.addPeiYin(peiYinDrawUnit);
    }

    public DrawUnitSceneInfo cloneInfo() {
        return mInfo.clone();
    }

    /**
     * For example, a 1200-pixel-wide canvas gives a ratio of 2, so a template x of 300 lands at
     * pixel 600.
     */
    public void draw(Context context, Canvas canvas, long currentUsTime) {
        canvas.setDrawFilter(drawFilter);
        // 按 600 宽的模板坐标缩放画布
        float ratio = canvas.getWidth() / 600.0F;
        canvas.save();
        canvas.scale(ratio, ratio);

        ArrayList<DrawUnit> sortedDrawUnit = new ArrayList<>();
        if (mMaterialDrawer != null) {
            if (mMaterialDrawer.getMaterialTemplates().size() > 0) {
                // Only the first material template is used, with index 0. Its background colour is
                // painted before any unit, so units appear over it.
                List<DrawUnit> drawUnits = mMaterialDrawer.getDrawUnitsInTime(mMaterialDrawer.getMaterialTemplates().get(0), currentUsTime, 0);
                sortedDrawUnit.addAll(drawUnits);
                mMaterialDrawer.drawBgColor(canvas, mMaterialDrawer.getMaterialTemplates().get(0), 0);
            }
        }

        if (mDongHuaRoleDrawer != null) {
            List<DongHuaRoleDrawUnit> dongHuaRoleUnits = mDongHuaRoleDrawer.getRoleDrawUnitsInTime(currentUsTime);
            sortedDrawUnit.addAll(dongHuaRoleUnits);
        }

        // Template units and role units are merged into one list and sorted together, so their
        // stacking order comes from DrawUnit's natural ordering and not from which renderer owns
        // them.
        Collections.sort(sortedDrawUnit); // 小的排前面
        for (int i = 0; i < sortedDrawUnit.size(); i++) {
            if (sortedDrawUnit.get(i) instanceof DongHuaRoleDrawUnit) {
                // Each unit goes back to the renderer that owns it; anything that is not a role is
                // treated as a material unit.
                mDongHuaRoleDrawer.draw(context, canvas, currentUsTime, (DongHuaRoleDrawUnit) sortedDrawUnit.get(i));
            } else {
                mMaterialDrawer.draw(context, canvas, mMaterialDrawer.getMaterialTemplates().get(0), currentUsTime, 0, sortedDrawUnit.get(i));
            }
        }

        canvas.restore();
    }

    /**
     * Paints only the material background, using the same 600-unit scaling as draw.
     */
    public void drawBg(Context context, Canvas canvas, long currentUsTime) {
        canvas.setDrawFilter(drawFilter);
        float ratio = canvas.getWidth() / 600.0F;
        canvas.save();
        canvas.scale(ratio, ratio);

        if (mMaterialDrawer != null) {
            mMaterialDrawer.drawOnlyBg(context, canvas, currentUsTime);
        }

        canvas.restore();
    }

    /**
     * Paints the material foreground and then every role, so roles sit above material units here
     * whatever their indices. Returns null in every case.
     */
    public MaterialTextLineInfo drawFg(Context context, Canvas canvas, long currentUsTime) {
        canvas.setDrawFilter(drawFilter);
        float ratio = canvas.getWidth() / 600.0F;
        canvas.save();
        canvas.scale(ratio, ratio);

        if (mMaterialDrawer != null) {
            mMaterialDrawer.drawNotBg(context, canvas, currentUsTime);
        }
        if (mDongHuaRoleDrawer != null) {
            mDongHuaRoleDrawer.draw(context, canvas, currentUsTime);
        }

        canvas.restore();

        return null;
    }

    public long getAnimationUs() {
        return mInfo.getAnimationUs();
    }

    public long getBeginTime() {
        return mInfo.getBeginTime();
    }

    public long getBeginTimeUs() {
        return mInfo.getBeginTimeUs();
    }

    public DongHuaRoleDrawer getDongHuaRoleDrawer() {
        return mDongHuaRoleDrawer;
    }

    public ArrayList<DongHuaRoleDrawUnit> getDongHuaRoles() {
        return mInfo.getDongHuaRoles();
    }

    public long getDuration() {
        return mInfo.getDuration();
    }

    public long getEndTime() {
        return mInfo.getEndTime();
    }

    public long getEndTimeUs() {
        return mInfo.getEndTimeUs();
    }

    public String getId() {
        return mInfo.getId();
    }

    public DrawUnitSceneInfo getInfo() {
        return mInfo;
    }

    public long getLastPeiYinEndTimeUs() {
        return mInfo.getLastPeiYinEndTimeUs();
    }

    public MaterialDrawer getMaterialDrawer() {
        return mMaterialDrawer;
    }

    public String getName() {
        return mInfo.getName();
    }

    public PeiYinListDrawUnit getPeiYinDrawUnits() {
        return mInfo.getPeiYinDrawUnits();
    }

    public Bitmap getShot(Context context, long currentUsTime) {
        // The cache key joins the info's string hash and the time, so a change to the scene data
        // or a different time gives a new key.
        String key = mInfo.toString().hashCode() + "_" + currentUsTime;
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(key, 600, 600);
        if (bitmap != null) {
            return bitmap;
        }

        // The bitmap takes the template's size in template units, truncated to int; for the empty
        // portrait template that is 600 × 1066.
        int w = (int) mInfo.getStoryBgTemplate().getWidth();

        int h = (int) mInfo.getStoryBgTemplate().getHeight();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(drawFilter);
        canvas.save();

        // For a 600-wide template the ratio is 1, so this outer scale leaves draw's own scaling to
        // do the work.
        float ratio = bitmap.getWidth() / 600.0F;
        canvas.scale(ratio, ratio);
        draw(context, canvas, currentUsTime);
        canvas.restore();

        // The finished shot is stored under the same key and size arguments used for the lookup.
        ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, key, 600, 600);
        return bitmap;
    }

    public BaseBgTemplate getStoryBgTemplate() {
        return mInfo.getStoryBgTemplate();
    }

    public int getTranslateAnimationType() {
        return mInfo.getTranslateAnimationType();
    }

    /**
     * Always replaces the MaterialDrawer with a new one, then feeds it the stored template or an
     * empty one.
     */
    public void initBgTemplate(Context context, boolean isPortrait) {
        this.mMaterialDrawer = new MaterialDrawer();
        if (mInfo.getStoryBgTemplate() == null) {
            loadEmptyStoryTemplate(context, isPortrait);
        } else {
            loadTemplate(context);
        }

    }

    public void initText(Context context) {
        this.mMaterialDrawer.initText(context);
    }

    public boolean isShowPeiYin() {
        return mInfo.isShowPeiYin();
    }

    public boolean isShowRole() {
        return mInfo.isShowRole();
    }

    public boolean isShowSuCai() {
        return mInfo.isShowSuCai();
    }

    /**
     * Does nothing when no template is set.
     */
    public void loadTemplate(Context context) {
        if (mInfo.getStoryBgTemplate() == null) return;
        mMaterialDrawer.setMaterialTemplate(context, mInfo.getStoryBgTemplate());
    }

    /**
     * Removes only from the template; role units are not searched.
     */
    public void removeDrawUnit(DrawUnit drawUnit) {
        if (mInfo.getStoryBgTemplate() != null)
            mInfo.getStoryBgTemplate().removeDrawUnit(drawUnit);
    }

    public void removePeiYin(PeiYinDrawUnit peiYinDrawUnit) {
        mInfo.removePeiYin(peiYinDrawUnit);
    }

    public void setAnimationUs(long animationUs) {
        mInfo.setAnimationUs(animationUs);
    }

    public void setBeginTime(long beginTime) {
        mInfo.setBeginTime(beginTime);
    }

    public void setBeginTimeUs(long beginUsTime) {
        mInfo.setBeginTimeUs(beginUsTime);
    }

    public void setBgColor(String color) {
        this.mInfo.getStoryBgTemplate().setBgColor(color);
    }

    public void setDuration(long duration) {
        mInfo.setDuration(duration);
    }

    public void setEndTimeUs(long endUsTime) {
        mInfo.setEndTimeUs(endUsTime);
    }

    public ImgDrawUnit setImgBackground(Context context, String imgPath) {
        return this.mInfo.getStoryBgTemplate().setImgBackground(context, imgPath);
    }

    public void setMaterialDrawer(MaterialDrawer materialDrawer) {
        mMaterialDrawer = materialDrawer;
    }

    public void setName(String name) {
        mInfo.setName(name);
    }

    public void setShowPeiYin(boolean showPeiYin) {
        mInfo.setShowPeiYin(showPeiYin);
    }

    public void setShowRole(boolean showRole) {
        mInfo.setShowRole(showRole);
    }

    public void setShowSuCai(boolean showSuCai) {
        mInfo.setShowSuCai(showSuCai);
    }

    /**
     * Rebuilds the material renderer so drawing uses the new template at once.
     */
    public void setStoryBgTemplate(Context context, BaseBgTemplate storyBgTemplate, boolean isPortrait) {
        this.mInfo.setStoryBgTemplate(context, storyBgTemplate);
        this.initBgTemplate(context, isPortrait);
    }

    /**
     * Collects units from both renderers, skipping either one that is null, as the pool setTop
     * compares against.
     */
    private ArrayList<DrawUnit> getAllDrawUnits() {
        ArrayList<DrawUnit> al = new ArrayList<>();
        if (mMaterialDrawer != null)
            al.addAll(mMaterialDrawer.getAllDrawUnits());

        if (mDongHuaRoleDrawer != null)
            al.addAll(mDongHuaRoleDrawer.getDongHuaRoles());
        return al;
    }

    /**
     * 设置为顶层
     */
    public void setTop(DrawUnit drawUnit) {
        ArrayList<DrawUnit> al = getAllDrawUnits();

        // Starts from the unit's own index so the result is at least one above it. Example: with
        // indices 2, 5 and 3, the unit gets 6.
        int maxIndex = drawUnit.getIndex();
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i).getIndex() > maxIndex)
                maxIndex = al.get(i).getIndex();
        }
        // Another unit equal to the old maximum ends up below this one; two units already tied at
        // the maximum are both raised past.
        drawUnit.setIndex(maxIndex + 1);
    }

    public void setTranslateAnimationType(int translateAnimationType) {
        mInfo.setTranslateAnimationType(translateAnimationType);
    }

}
