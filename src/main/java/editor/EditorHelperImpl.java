/*
 * Implements the edit screen's helper. It gathers the timeline's pip and sound edge times, fits
 * picked or extracted audio onto the timeline, and fills missing show rects of scenes' media. It
 * also opens the cover and add-media screens for results, writes templates and maps aspect ratios
 * to the preset proportions. Times are int milliseconds, kept as floats in the collected list.
 * Only createSoundInfo uses the activity given at construction, for its strings; the other methods
 * work on their arguments.
 */
package editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.activity.CoverActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.TransitionType;
import com.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.edit.callback.CompletionListener;
import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.data.ParamHandler;
import app.edit.ui.ObjectRectHelper;
import app.media.TimeUtils;

/** The editing operations of the edit screen (activity). */
public class EditorHelperImpl implements EditorHelper {

    /**
     * Request codes passed when starting the add-media and cover screens, so their results can be
     * told apart.
     */
    private static final int REQUEST_ADD_MEDIA = 608;
    private static final int REQUEST_COVER = 605;
    /** The proportions offered, as width / height, and their names. */
    private static final float[] PROPORTIONS = {16 / 9f, 1f, 3 / 4f, 4 / 3f, 4 / 5f, 6 / 7f, 9 / 16f};
    /**
     * Same order as PROPORTIONS: the name at each index belongs to the ratio at that index.
     */
    private static final int[] PROPORTION_NAMES = {R.string.proportion_16x9, R.string.proportion_1x1,
            R.string.proportion_3x4, R.string.proportion_4x3, R.string.proportion_4x5, R.string.proportion_6x7,
            R.string.proportion_9x16};

    private final Activity activity;

    public EditorHelperImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ArrayList<Float> collectTimes(ParamHandler handler) {
        // Collects the start and end of each pip item and sound, each value kept once and sorted
        // ascending. A pip at 0–3000 and a sound at 1000–3000 give [0, 1000, 3000]. Other item
        // types add nothing.
        ArrayList<Float> times = new ArrayList<>();
        for (Object item : handler.getAllCollection()) {
            if (item instanceof IPip) {
                addTime(times, ((IPip) item).getStart());
                addTime(times, ((IPip) item).getEnd());
            } else if (item instanceof SoundInfo) {
                addTime(times, ((SoundInfo) item).getStart());
                addTime(times, ((SoundInfo) item).getEnd());
            }
        }
        Collections.sort(times);
        return times;
    }

    private static void addTime(List<Float> times, int ms) {
        // Exact float comparison holds here because each value comes from an int.
        if (!times.contains((float) ms)) {
            times.add((float) ms);
        }
    }

    /** The recognised word is spoken in the sound that is playing at its start. */
    @Override
    public void attachWords(ArrayList<SoundInfo> target, WordInfoExt word) {
        // The first sound whose span [start, end) holds the word's start wins; with none, the
        // word's speech path is left unchanged.
        for (SoundInfo sound : target) {
            if (sound.getStart() <= word.getStart() && word.getStart() < sound.getEnd()) {
                word.setSpeechPath(sound.getPath());
                return;
            }
        }
    }

    @Override
    public SoundInfo pickSound(int resultCode, Intent data, int start, int limit) {
        // Returns null for a cancelled pick, missing data or no result parcel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        SoundInfo sound = data.getParcelableExtra("music_result");
        if (sound == null) {
            return null;
        }
        // The length comes from the sound's own span, falling back to the music's duration when
        // that span is empty.
        int length = sound.getEnd() - sound.getStart();
        if (length <= 0 && sound.getMusic() != null) {
            length = TimeUtils.toMillis(sound.getMusic().getDuration());
        }
        // The end is capped at limit, and an unknown length fills up to limit. Start 2000, length
        // 5000 and limit 10000 give 7000; start 8000 gives 10000.
        int end = length > 0 ? Math.min(start + length, limit) : limit;
        // A start at or past limit leaves no room, so nothing is placed.
        if (end <= start) {
            return null;
        }
        sound.setLineTime(start, end);
        return sound;
    }

    @Override
    public void exportScenes(Context ctx, ParamHandler paramHandle, List<Scene> items, float audioDuration, int[] exportSize,
                             BaseVirtual.Size oneside, CompletionListener mSuccessCallback) {
        // Only a size with two positive values is used; otherwise the media keep their rects as
        // they are.
        if (exportSize != null && exportSize.length >= 2 && exportSize[0] > 0 && exportSize[1] > 0) {
            for (Scene scene : items) {
                for (MediaObject media : scene.getAllMedia()) {
                    // Only media with no show rect or an empty one get the default for the export
                    // size.
                    if (media.getShowRectF() == null || media.getShowRectF().isEmpty()) {
                        media.setShowRectF(ObjectRectHelper.getDefaultShowRect(media, exportSize[0], exportSize[1]));
                    }
                }
            }
        }
        // The callback is told whether or not rects were filled.
        if (mSuccessCallback != null) {
            mSuccessCallback.onComplete();
        }
    }

    @Override
    public Transition createTransition(Context context) {
        return new Transition(TransitionType.TRANSITION_NULL);
    }

    @Override
    public void editCover(Activity activity, int shortId, MediaCoverInfo info, float coverTime) {
        // Takes the preview ratio from the activity's editor when the activity is an EditorView
        // that has one; otherwise, or for a non-positive ratio, 1 is used.
        float ratio = activity instanceof EditorView && ((EditorView) activity).getEditor() != null
                ? ((EditorView) activity).getEditor().getPreviewAspectRatio() : 1f;
        CoverActivity.start(activity, shortId, ratio > 0 ? ratio : 1f, info, REQUEST_COVER);
    }

    @Override
    public void exportTemplate(Activity activity, TemplateInfo template) {
        // A null return from writeInfo means success; a null template gives an empty, non-null
        // error and so the failure toast.
        String error = template == null ? "" : template.writeInfo();
        Toast.makeText(activity, error == null ? activity.getString(R.string.save_template_complete)
                : activity.getString(R.string.unknown_mistake), Toast.LENGTH_SHORT).show();
    }

    private static int proportionIndex(float ratio) {
        for (int i = 0; i < PROPORTIONS.length; i++) {
            // Matches within 0.01, so 1.777 finds 16:9 at index 0 and 0.7 matches nothing, giving
            // -1.
            if (Math.abs(PROPORTIONS[i] - ratio) < 0.01f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getProportionName(float ratio) {
        int index = proportionIndex(ratio);
        // An unmatched ratio gets the original-proportion name.
        return index < 0 ? R.string.proportion_ori : PROPORTION_NAMES[index];
    }

    @Override
    public float getProportionValue(float ratio) {
        int index = proportionIndex(ratio);
        // An unmatched ratio gives 0.
        return index < 0 ? 0 : PROPORTIONS[index];
    }

    /** The sound of the media's audio over its trimmed part, on the timeline where the media starts. */
    @Override
    public SoundInfo createSoundInfo(MediaObject media, int id, int count) {
        if (media == null) {
            return null;
        }
        SoundInfo sound = new SoundInfo();
        sound.setId(id);
        // A number is added only when count is positive: count 2 appends "2", count 0 adds
        // nothing.
        sound.setName(activity.getString(R.string.edit_menu_audio) + (count > 0 ? count : ""));
        sound.setPath(media.getMediaPath());
        try {
            // Builds a Music over the media's trimmed range; if the constructor throws, the whole
            // sound is dropped and null returned.
            Music music = new Music(media.getMediaPath());
            music.setTimeRange(media.getTrimStart(), media.getTrimEnd());
            sound.setMusic(music);
        } catch (InvalidArgumentException e) {
            return null;
        }
        // Starts where the media starts on the timeline and lasts its duration, both converted to
        // ms.
        int start = TimeUtils.toMillis(media.getTimelineFrom());
        sound.setLineTime(start, start + TimeUtils.toMillis(media.getDuration()));
        return sound;
    }

    @Override
    public void showConfig(Context context, UIConfiguration build, int sceneCount, int maxCount) {
        // The context must be an Activity, since the result comes back to it; the format type is 0
        // when there is no configuration.
        Intent intent = SelectMediaActivity.createAppendIntent(context, false,
                build == null ? 0 : build.getFormatType(), maxCount);
        ((Activity) context).startActivityForResult(intent, REQUEST_ADD_MEDIA);
    }

    @Override
    public MediaObject cutMedia(Scene scene, float previewRatio, MediaObject media) {
        // The media's own ratio is its crop's, or the whole picture's when it is not cropped.
        RectF clip = media.getClipRectF();
        float ratio = clip.isEmpty() ? media.getWidth() / (float) media.getHeight() : clip.width() / clip.height();
        // A fixed virtual frame, 10000 high with the preview's ratio, lets the int rect from
        // fixShowRect become fractions with little rounding. A previewRatio of 16/9 gives a 17778
        // × 10000 frame.
        int frameHeight = 10000;
        int frameWidth = Math.round(frameHeight * previewRatio);
        Rect rect = new Rect();
        MiscUtils.fixShowRect(ratio, frameWidth, frameHeight, rect);
        // Dividing by the frame size gives the show rect as 0..1 fractions of the preview.
        media.setShowRectF(new RectF(rect.left / (float) frameWidth, rect.top / (float) frameHeight,
                rect.right / (float) frameWidth, rect.bottom / (float) frameHeight));
        return media;
    }
}
