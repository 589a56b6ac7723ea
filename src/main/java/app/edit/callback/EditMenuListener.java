/*
 * Declares the contract between the edit menu and the screen that performs its actions. Every
 * action here returns void, so a result reaches the menu only when it reads the selection again
 * through getCurrent or getCollageInfo, the two methods that return a value.
 */
package app.edit.callback;

import com.pelvovik.model.CollageInfo;

/**
 * The editor screen as its edit menu sees it: one action for each menu item (add, adjust, cut,
 * animate... the item or canvas that is selected), the level (layer order) panel's buttons, and the
 * selected item (getCurrent, getCollageInfo) the menu shows its items for.
 */
public interface EditMenuListener {

    void addAdjust();

    void addAnimGroup();

    void addAnimIn();

    void addAnimOut();

    void addDoodle();

    void addFilter();

    void addGraffiti();

    void addItem();

    void addKadian();

    void addMosaic();

    void addMusic();

    void addNewText();

    void addPipNew();

    void addSoundEffect();

    void addStickerItem();

    void addSubtitleFile();

    void addSubtitleTemplate();

    void addText();

    void addTextToSpeech();

    void addWatermark();

    void addWatermarkItem();

    void adjustEffect();

    void adjustItem();

    void adjustSubtle(float step);

    void alignText();

    void alphaItem();

    void animateSticker();

    void animateText(boolean show);

    void audioItem();

    void batchEditText();

    void bindItem();

    void blurryCanvas();

    void blurryItem();

    /**
     * One of the four level-panel calls declared here, with showLevel, confirmLevel and
     * resetLevel.
     */
    void cancelLevel();

    void canvasStyle();

    void changeCanvasColor();

    void changeVoice();

    void colorText();

    void confirmLevel();

    void copyItem();

    void cropItem();

    void cutoutItem();

    void dilute();

    void effectsItem();

    void equalizeItem();

    void extractMusic();

    void filterItem();

    void flowerText();

    void freezeItem();

    CollageInfo getCollageInfo();

    /**
     * The return type is Object, so a caller must check the selection's class before treating it
     * as any particular kind of item.
     */
    Object getCurrent();

    void identifyLyrics();

    void identifySubtitles();

    void maskItem();

    void mattingImage();

    void mattingVideo();

    void mirrorH();

    void mirrorV();

    void mixedItem();

    void muteItem();

    void noiseItem();

    void notifyScale(float scale);

    void onCancel();

    void onDelete();

    void onEdit();

    void panoramaItem();

    void particleItem();

    void pictureDuration();

    void recordPip();

    void replaceItem();

    void replaceWatermark();

    void resetLevel();

    void resetSelection();

    void rotateItem();

    void separateAudio();

    void setBeauty(boolean enabled);

    void setMorph(int mode);

    void setRatio(float ratio);

    void setUnifiedSetting(int x);

    void shakeItem();

    void shelterFrom();

    void showLevel();

    void speedCurve();

    void speedItem();

    void splitItem();

    void styleText();

    void switchPip();

    void switchPipAlt();

    void textItem();

    void textToSpeech();

    void trackItem();

    void transitionItem();

    void upsideDown();

    void volumeItem();

    void waterItem();

    void watermarkPosition();
}
