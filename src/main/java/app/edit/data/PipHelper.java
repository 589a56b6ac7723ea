/*
 * Applies timeline overlay items of many kinds to a VirtualVideo by testing each IPip against its
 * concrete class in an if-else chain. addPipsToVideo inserts the items, updatePipsInVideo pushes
 * their current state, offsetPips shifts the start times of those falling in up to two ranges, and
 * removePipsFromVideo deletes them. Each branch picks the call that kind needs, such as
 * DataManager for collages, StickerExporter for stickers and refresh for captions. Items whose
 * class matches no branch are skipped silently. Only the first matching branch runs, so if one of
 * these classes extends another, the order of the checks decides which handling it gets.
 */
package app.edit.data;

import android.content.Context;

import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.EffectInfo;
import com.vecore.models.Pip;

import app.edit.ui.StickerExporter;

import app.media.TimeUtils;

import java.util.List;

/**
 * Static helpers with no state; each method walks the given list once, in order.
 */
class PipHelper {

    // Adds the pips to the given video
    static void addPipsToVideo(Context context,VirtualVideo editorVideo, List<IPip> pips, ParamHandler.EditorListener editorListener) {
        // Covers ten kinds. Caption kinds are not added with addPip; refresh is called instead,
        // with false for WordInfoExt and with no arguments for WordTemplateInfo.
        for (IPip info : pips) {
            if (info instanceof CollageInfo) {
                // Collages go through DataManager.upInsertCollage rather than addPip.
                DataManager.upInsertCollage(editorVideo, (CollageInfo) info, null);
            } else if (info instanceof ExtEffectInfo) {
                Pip pip = info.getPip();
                // A null pip is skipped rather than passed to addPip, and every addPip call here
                // passes null and false as its other arguments.
                if (pip != null) editorVideo.addPip(pip, null, false);
            } else if (info instanceof WordInfoExt) {
                ((WordInfoExt) info).refresh(false);
            } else if (info instanceof WordTemplateInfo) {
                ((WordTemplateInfo) info).refresh();
            } else if (info instanceof StickerInfo) {
                // Stickers are rendered into the video by StickerExporter, sized by the width and
                // height of editorListener's container. Before that container is laid out, Android
                // reports both as 0.
                new StickerExporter(context, ((StickerInfo) info), editorListener.getContainer().getWidth(), editorListener.getContainer().getHeight()
                ).exportTo(editorVideo);
            } else if (info instanceof GraffitiInfo) {
                Pip graffitiPip = info.getPip();
                if (graffitiPip != null) editorVideo.addPip(graffitiPip, null, false);
            } else if (info instanceof DoodleInfo) {
                Pip pip = info.getPip();
                // Doodles are added first and then refreshed with both flags true.
                if (pip != null) editorVideo.addPip(pip, null, false);
                ((DoodleInfo) info).refresh(true, true);
            } else if (info instanceof FilterInfo) {
                Pip filterPip = info.getPip();
                if (filterPip != null) editorVideo.addPip(filterPip, null, false);
            } else if (info instanceof ParticleInfo) {
                Pip particlePip = info.getPip();
                if (particlePip != null) editorVideo.addPip(particlePip, null, false);
            } else if (info instanceof MOInfo) {
                Pip moPip = info.getPip();
                if (moPip != null) editorVideo.addPip(moPip, null, false);
            }
        }
    }

    static void updatePipsInVideo(Context context,VirtualVideo editorVideo,VirtualVideoView videoView, List<IPip> pips, ParamHandler.EditorListener editorListener) {
        for (IPip info : pips) {
            // Captions are rebound to the given video and view before the refresh, so the refresh
            // acts on the objects passed in here.
            if (info instanceof WordInfoExt) {
                ((WordInfoExt) info).setVirtualVideo(editorVideo, videoView);
                ((WordInfoExt) info).refresh(false);
            } else if (info instanceof WordTemplateInfo) {
                ((WordTemplateInfo) info).refresh();
            } else if (info instanceof StickerInfo) {
                // A sticker with a non-empty list updates each pip of that list in turn. A null or
                // empty list falls back to a full export, as in addPipsToVideo.
                if (((StickerInfo) info).getList() != null && ((StickerInfo) info).getList().size() > 0) {
                    for (int i = 0, size = ((StickerInfo) info).getList().size();
                         i < size; i++) {
                        editorVideo.updatePip(((StickerInfo) info).getList().get(i));
                    }
                } else {
                    new StickerExporter(context, ((StickerInfo) info), editorListener.getContainer().getWidth(), editorListener.getContainer().getHeight()
                    ).exportTo(editorVideo);
                }
            } else if (info instanceof CollageInfo) {
                // These kinds are each updated as a single pip. MOInfo has no branch in this
                // method, so MOInfo items are left as they are.
                editorVideo.updatePip(info.getPip());
            } else if (info instanceof ParticleInfo) {
                editorVideo.updatePip(info.getPip());
            } else if (info instanceof DoodleInfo) {
                editorVideo.updatePip(info.getPip());
            } else if (info instanceof GraffitiInfo) {
                editorVideo.updatePip(info.getPip());
            } else if (info instanceof FilterInfo) {
                editorVideo.updatePip(info.getPip());
            } else if (info instanceof ExtEffectInfo) {
                editorVideo.updatePip(info.getPip());
            }
        }
    }

    /**
     * Offsets the pips that start in [firstStart, firstEnd) by firstOffset
     * and those that start in [secondStart, secondEnd) by secondOffset.
     */
    static void offsetPips(int firstStart, int firstEnd, int firstOffset, int secondStart, int secondEnd, int secondOffset, List<IPip> pips) {
        // Ranges are half-open and tested in order, so an item whose start lies in both gets only
        // firstOffset. Example: with [0, 5000) and [5000, 9000), a start of 4999 takes
        // firstOffset, 5000 takes secondOffset and 9000 takes neither.
        for (IPip info : pips) {
            // Only six kinds are shifted. DoodleInfo, GraffitiInfo, ParticleInfo, MOInfo and any
            // other kind keep their times.
            if (info instanceof WordInfoExt) {
                WordInfoExt wordInfoExt = (WordInfoExt) info;
                long start = wordInfoExt.getStart();
                if (start >= firstStart && start < firstEnd) {
                    // Captions, caption templates, effects and collages receive the offset
                    // converted by TimeUtils.toLong, while stickers and filters receive the int
                    // unchanged.
                    wordInfoExt.offset(TimeUtils.toLong(firstOffset));
                } else if (start >= secondStart && start < secondEnd) {
                    wordInfoExt.offset(TimeUtils.toLong(secondOffset));
                }
            } else if (info instanceof StickerInfo) {
                StickerInfo stickerInfo = (StickerInfo) info;
                long start = stickerInfo.getStart();
                if (start >= firstStart && start < firstEnd) {
                    stickerInfo.offset(firstOffset);
                } else if (start >= secondStart && start < secondEnd) {
                    stickerInfo.offset(secondOffset);
                }
            } else if (info instanceof WordTemplateInfo) {
                WordTemplateInfo wordTemplate = (WordTemplateInfo) info;
                long start = wordTemplate.getStart();
                if (start >= firstStart && start < firstEnd) {
                    wordTemplate.offset(TimeUtils.toLong(firstOffset));
                } else if (start >= secondStart && start < secondEnd) {
                    wordTemplate.offset(TimeUtils.toLong(secondOffset));
                }
            } else if (info instanceof ExtEffectInfo) {
                // ExtEffectInfo is used through its EffectInfo type, from which it has
                // getStartTime and offset.
                EffectInfo effectInfo = (ExtEffectInfo) info;
                // Effect and collage starts are converted with TimeUtils.toInt before the range
                // test. Caption, template, sticker and filter starts are compared as returned.
                int start = TimeUtils.toInt(effectInfo.getStartTime());
                if (start >= firstStart && start < firstEnd) {
                    effectInfo.offset(TimeUtils.toLong(firstOffset));
                } else if (start >= secondStart && start < secondEnd) {
                    effectInfo.offset(TimeUtils.toLong(secondOffset));
                }
            } else if (info instanceof FilterInfo) {
                FilterInfo filterInfo = (FilterInfo) info;
                int startTime = filterInfo.getStartTime();
                if (startTime >= firstStart && startTime < firstEnd) {
                    filterInfo.offset(firstOffset);
                } else if (startTime >= secondStart && startTime < secondEnd) {
                    filterInfo.offset(secondOffset);
                }
            } else if (info instanceof CollageInfo) {
                CollageInfo collageInfo = (CollageInfo) info;
                // A collage's start is read from its media object's timeline position.
                int start = TimeUtils.toInt(collageInfo.getMediaObject().getTimelineFrom());
                if (start >= firstStart && start < firstEnd) {
                    collageInfo.offset(TimeUtils.toLong(firstOffset));
                } else if (start >= secondStart && start < secondEnd) {
                    collageInfo.offset(TimeUtils.toLong(secondOffset));
                }
            }
        }
    }

    /**
     * Covers the same ten kinds as addPipsToVideo. Here captions and caption templates have their
     * pip deleted, whereas adding them only refreshes them.
     */
    static void removePipsFromVideo(VirtualVideo editorVideo, List<IPip> pips) {
        for (IPip info : pips) {
            if (info instanceof CollageInfo) {
                // Collages are removed through DataManager.removeCollage. Every other kind deletes
                // its own pip, passing false, and a null pip is skipped.
                DataManager.removeCollage(editorVideo, (CollageInfo) info, false);
            } else if (info instanceof ExtEffectInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof WordInfoExt) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof WordTemplateInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof StickerInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof GraffitiInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof DoodleInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof FilterInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof ParticleInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            } else if (info instanceof MOInfo) {
                Pip pip = info.getPip();
                if (pip != null) editorVideo.deletePIP(pip, false);
            }
        }
    }
}
