/*
 * Tracks the selected caption and keeps at most one LabelStatusReceiver attached to a caption
 * object, remembering which holder it is on. When the receiver gets a label status update, it
 * refreshes the selected caption's size and asks for the current playback position. It then
 * recomputes the drawn outline if that position lies within the caption's start and end. The
 * receiver and registeredHolder fields change together, and unregisterLabelListener clears both.
 * setDrawRect must be called before any outline update has an effect.
 */
package caption;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vecore.models.internal.LabelStatusUpdatedIntent;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.ui.CaptionDrawRect;

public class WordCaptionController {
    public final Context context;
    public final PositionProvider positionProvider;
    public WordInfoExt wordInfo;
    private LabelStatusReceiver receiver;
    /**
     * The caption the receiver was last registered on, kept so it can be detached from that
     * caption even after the selection has changed.
     */
    private WordInfoExt registeredHolder;

    private CaptionDrawRect drawRect;

    public WordCaptionController(Activity activity, PositionProvider positionProvider) {
        this.context = activity;
        this.positionProvider = positionProvider;
    }

    /**
     * 设置被选中的字幕
     *
     * @param wordInfo 字幕
     */
    public void setWordInfo(WordInfoExt wordInfo) {
        // A null selection is ignored, so the previous caption stays selected.
        if (wordInfo == null) {
            return;
        }
        this.wordInfo = wordInfo;
    }

    /**
     * With a word selected, any existing receiver is unregistered from the caption it was registered
     * on (or from the selected word) and a new one is created. With no word selected, the current
     * receiver is returned, possibly null.
     */
    public BroadcastReceiver getOrCreateReceiver() {
        if (wordInfo != null) {
            if (receiver != null) {
                unregisterLabelListener(registeredHolder != null ? registeredHolder : wordInfo);
            }
            // The new receiver is not attached to any caption here and carries no registration
            // string.
            receiver = new LabelStatusReceiver();
            registeredHolder = wordInfo;
        }
        return receiver;
    }

    public void updateDrawRect(int nowPosition) {
        if (null == wordInfo || drawRect == null) {
            return;
        }
        // Both bounds are inclusive: with start 1000 and end 3000, positions 1000 through 3000
        // redraw, and 3001 does not.
        if (wordInfo.getStart() <= nowPosition && wordInfo.getEnd() >= nowPosition) {
            float angle = wordInfo.getCaptionObject().getRotateCaption();
            drawRect.setAngle(angle);
            drawRect.setDrawRect(CaptionRectUtils.computeRectPoints(wordInfo.getCaptionObject(), drawRect));
        }
    }

    public void registerLabelListener(WordInfoExt holder) {
        if (holder == null) {
            return;
        }
        // Auto-sized captions get no listener, and any receiver already in place is left
        // untouched.
        if (!holder.getCaptionObject().isAutoSize()) {
            if (receiver != null && registeredHolder != null) {
                registeredHolder.getCaptionObject().unRegistered(receiver);
            }
            receiver = new LabelStatusReceiver();
            registeredHolder = holder;
            // The string returned by registration is kept on the receiver.
            String registration = holder.getCaptionObject().registered(receiver);
            receiver.setRegistration(registration);
        }
    }

    public void setDrawRect(CaptionDrawRect drawRect) {
        this.drawRect = drawRect;
    }

    public void unregisterLabelListener(WordInfoExt holder) {
        if (receiver != null && holder != null) {
            holder.getCaptionObject().unRegistered(receiver);
        }
        // Both fields are cleared even when the detach call was skipped because holder or receiver
        // was null.
        receiver = null;
        registeredHolder = null;
    }

    public interface PositionProvider {
        int getCurrentPosition();
    }

    /**
     * Reads the controller's current selection, not necessarily the holder it was registered on.
     */
    class LabelStatusReceiver extends BroadcastReceiver {

        String registration;

        public void setRegistration(String registration) {
            this.registration = registration;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only label status updates trigger a size refresh and outline redraw; other intents
            // are ignored.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordInfo != null) {
                    wordInfo.refreshSize();
                }
                updateDrawRect(positionProvider.getCurrentPosition());
            }
        }
    }
}
