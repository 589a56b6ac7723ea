/*
 * Tracks template captions whose font size must be recomputed and fires a single completion
 * callback once all of them have settled. refreshTemplates registers a CaptionReceiver per
 * caption, keyed by id in receiversById, moves its timeline start to 0 and forces a measure. Each
 * label status broadcast then runs refreshCaption, which unregisters that receiver and either
 * starts a second measure round or restores the timeline and finishes. notifyIfDone calls the
 * callback once the map has emptied.
 */
package app.edit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvovik.model.WordInfoExt;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.HashMap;

import app.edit.callback.SuccessCallback;

/**
 * 字幕尺寸变化监听器
 */
public class CaptionRefreshHelper {

    /**
     * One pending receiver per caption, keyed by the caption id as a string; an empty map means no
     * caption is still waiting, which is what notifyIfDone checks.
     */
    private final HashMap<String, CaptionReceiver> receiversById = new HashMap<>();
    private SuccessCallback callback;

    public CaptionRefreshHelper(SuccessCallback callback) {
        this.callback = callback;
    }

    private class CaptionReceiver extends BroadcastReceiver {

        private WordInfoExt wordInfo;

        public void setWordInfo(WordInfoExt wordInfo) {
            this.wordInfo = wordInfo;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts of other intent types, or any arriving before setWordInfo, are ignored.
            if (intent instanceof LabelStatusUpdatedIntent && wordInfo != null) {
                refreshCaption(wordInfo);
            }
        }
    }

    /**
     * 收到字幕状态更新后刷新该字幕的尺寸
     */
    private void refreshCaption(WordInfoExt ext) {
        // Removing the entry first keeps the map in step with the round being handled; the font
        // size branch below may register a fresh receiver for another round.
        unregister(ext);//解除注册
        CaptionExtObject caption = ext.getCaption();
        if (ext.isFontSize()) {
            boolean status = caption.refreshFontSize();
            // Clearing the flag sends the next broadcast for this caption into the else branch, so
            // a caption goes through at most two rounds.
            ext.setFontSize(false);
            if (status) {
                caption.setAutoSize(false);
                // When this succeeds the method returns without notifying: the new entry keeps the
                // map non-empty until its broadcast arrives.
                BroadcastReceiver receiver = registerReceiver(ext);
                if (receiver != null) {
                    caption.cutoverCaption(receiver);
                    ext.getCaption().measureImmediately();
                    return;
                }
            }
            // Reached when refreshFontSize fails or registration is refused; a saved start of 1500
            // puts the timeline back to 1500..to, and the saved value is reset to 0 so it is not
            // applied twice.
            int timeLineFrom = ext.getPreviousTimeFrom();
            if (timeLineFrom > 0) {
                ext.setTimeline(timeLineFrom, ext.getTimeLineTo());
                ext.setPreviousTimeFrom(0);
            }
            caption.refresh(true, false);
            notifyIfDone();
        } else {
            int timeLineFrom = ext.getPreviousTimeFrom();
            if (timeLineFrom > 0) {
                ext.setTimeline(timeLineFrom, ext.getTimeLineTo());
                ext.setPreviousTimeFrom(0);
            }
            caption.refreshSize();
            notifyIfDone();
        }
    }

    private BroadcastReceiver registerReceiver(WordInfoExt ext) {
        CaptionExtObject caption = ext.getCaption();
        CaptionReceiver receiver = new CaptionReceiver();
        if (caption.registered(receiver) != null) {
            // Stored only when the caption accepts the registration, so a null return leaves the
            // map unchanged and that caption is not waited for.
            receiversById.put(String.valueOf(ext.getId()), receiver);
            receiver.setWordInfo(ext);
            return receiver;
        }
        return null;
    }

    private void notifyIfDone() {
        // Fires when no receivers remain, then drops the callback so it never fires
        // again.
        if (receiversById.isEmpty()) {
            if (callback != null) {
                callback.onSuccess();
                callback = null;
            }
        }
    }

    /**
     * 更新模板字幕：为需要调整字号的模板字幕注册监听并重新测量
     * 返回是否有等待刷新的字幕
     */
    public boolean refreshTemplates(ArrayList<WordInfoExt> data) {
        if (data != null && data.size() > 0) {
            for (WordInfoExt ext : data) {
                if (ext.isFontSize() && ext.isTemplate()) {
                    BroadcastReceiver receiver = registerReceiver(ext);
                    if (receiver != null) {
                        // The original start is saved and the timeline temporarily begins at 0
                        // while measuring; refreshCaption restores it only when the saved value is
                        // above 0.
                        ext.setPreviousTimeFrom(ext.getTimeLineFrom());
                        ext.setTimeline(0, ext.getTimeLineTo());
                        ext.refresh(false);
                        ext.getCaption().measureImmediately();
                    }
                }
            }
        }
        // True means the callback arrives later through notifyIfDone; false means nothing was
        // registered and this call does not fire the callback itself.
        return receiversById.size() > 0;
    }

    /**
     * Starts the refresh of the template captions that wait for a font size (refreshTemplates);
     * true when none waits, so the caller can go on at once.
     */
    public boolean checkCaptions(ArrayList<WordInfoExt> data) {
        return !refreshTemplates(data);
    }

    public void unregister(WordInfoExt ext) {
        CaptionReceiver receiver = receiversById.remove(String.valueOf(ext.getId()));
        if (receiver != null) {
            // Does nothing when no receiver is stored for the id, so calling it twice has no
            // further effect.
            ext.getCaption().unRegistered(receiver);
        }
    }
}
