package app.edit.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import app.edit.data.ParamHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.BaseVirtual;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing operations used by the editor screens; export completion is reported through a
 * CompletionListener.
 */
public interface EditorHelper {

    /** The times (ms) the timeline snaps to: the starts and ends of the data in handler. */
    ArrayList<Float> collectTimes(ParamHandler handler);

    void attachWords(ArrayList<SoundInfo> target, WordInfoExt sound);

    /** The sound picked (result 616), placed at start (ms) and ending by limit; null if none. */
    SoundInfo pickSound(int resultCode, Intent data, int start, int limit);

    /**
     * mSuccessCallback receives the completion of the scene export.
     */
    void exportScenes(Context ctx, ParamHandler paramHandle, List<Scene> items, float audioDuration, int[] exportSize, BaseVirtual.Size oneside, CompletionListener mSuccessCallback);

    Transition createTransition(Context context);

    /** The name of the proportion (aspect ratio) closest to ratio. */
    @StringRes
    int getProportionName(float ratio);

    /** The proportion value kept for the aspect ratio ratio (0 = the media's own). */
    float getProportionValue(float ratio);

    /** A sound made from the audio of media, with the given id and count. */
    SoundInfo createSoundInfo(MediaObject media, int id, int count);

    /** Opens the album to add up to maxCount media after the sceneCount scenes (result 608). */
    void showConfig(Context context, UIConfiguration build, int sceneCount, int maxCount);

    /** Opens the cover editor of draft shortId at coverTime seconds (result 605). */
    void editCover(Activity activity, int shortId, MediaCoverInfo info, float coverTime);

    /** Writes the draft as the template, and tells how that went. */
    void exportTemplate(Activity activity, TemplateInfo template);

    /** Shows the cropped media whole in a frame of the preview's ratio, in place of scene's media; returns it. */
    MediaObject cutMedia(Scene scene, float previewRatio, MediaObject media);
}
