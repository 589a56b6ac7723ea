/*
 * Holds the edit session's timeline items (words, stickers, mos, collages, audios, sounds, dub
 * sounds and one Music) together with a playhead position, a head offset and a tail trim, kept in
 * one shared static instance. Setters copy list contents into lists this object owns. The ...At
 * methods then report items that began before the position, clipping those still running at it,
 * while the ...Done methods report items already finished. shiftTimeline and trimTo move or cut
 * stored items in place, and reset recycles and empties them. setPosition must come first, because
 * the position-based queries all read that one field.
 */
package app.nordanix;

import com.vecore.Music;
import com.vecore.models.DewatermarkObject;
import com.vecore.models.MediaObject;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import app.cache.EditorCleaner;
import app.cache.MusicCache;
import app.cache.SessionRegistry;

public class TimelineParams {
    private final String paramsKey = "vparams";
    /**
     * Created eagerly, but the constructor is public, so other instances with separate state can
     * still be made.
     */
    private static TimelineParams instance = new TimelineParams();
    /**
     * Times are in milliseconds. offset is the total shift applied by shiftTimeline and trim is
     * whatever setTrim stored; both start at 0.
     */
    private int position, offset = 0, trim = 0;
    private ArrayList<WordInfoExt> words;
    private ArrayList<StickerInfo> stickers;

    private ArrayList<MOInfo> mos;
    private ArrayList<CollageInfo> collages;
    private Music music;
    private double ratio = -1;
    private ArrayList<AudioInfo> audios;
    private ArrayList<SoundInfo> sounds;
    private ArrayList<SoundInfo> dubSounds;

    public TimelineParams() {
        words = new ArrayList<>();
        stickers = new ArrayList<>();
        mos = new ArrayList<>();
        collages = new ArrayList<>();
        audios = new ArrayList<>();
        sounds = new ArrayList<>();
        dubSounds = new ArrayList<>();
    }

    public static TimelineParams getInstance() {
        return instance;
    }

    /**
     * Only references are copied: the items stay shared with the caller's list, and a null list
     * throws. The other setters behave the same way, except setDubSounds.
     */
    public void setWords(List<WordInfoExt> words) {
        this.words.clear();
        this.words.addAll(words);
    }

    public void shiftTimeline(int offset) {
        int count = words.size();
        // Only the change from the last offset is applied, so repeating a call with the same
        // offset moves nothing. For example, going from 1000 to 2500 moves every word, sticker,
        // audio and sound by 1500. Mos, collages, dub sounds and music are not shifted here.
        int offms = offset - this.offset;
        for (int i = 0; i < count; i++) {
            WordInfoExt wordInfo = words.get(i);
            wordInfo.offTimeLine(offms);
        }
        int dt = offms;
        count = stickers.size();
        for (int i = 0; i < count; i++) {
            StickerInfo stickerInfo = stickers.get(i);
            stickerInfo.offset(dt);
        }
        for (AudioInfo audioInfo : audios) {
            // Audio items take the delta in seconds, unlike the others.
            audioInfo.offset(TimeUtils.ms2s(dt));
        }
        for (SoundInfo soundInfo : sounds) {
            soundInfo.offset(dt);
        }
        // Stored after the loops so the next call measures its delta from this offset.
        this.offset = offset;
    }

    public void setTrim(int trim) {
        this.trim = trim;
    }

    public void trimTo(int time) {
        // Drops every sound, audio, word and sticker that ends after time. Sounds and audios are
        // recycled first; words and stickers are only removed. Stepping i back after a removal
        // stops the element that slid into slot i from being skipped.
        for (int i = 0; i < sounds.size(); i++) {
            SoundInfo soundInfo = sounds.get(i);
            if (soundInfo.getEnd() > time) {
                soundInfo.recycle();
                sounds.remove(i);
                i--;
            }
        }
        for (int i = 0; i < audios.size(); i++) {
            AudioInfo audioInfo = audios.get(i);
            if (audioInfo.getEndRecordTime() > time) {
                audioInfo.recycle();
                audios.remove(i);
                i--;
            }
        }
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt wordInfo = words.get(i);
            if (wordInfo.getEnd() > time) {
                words.remove(i);
                i--;
            }
        }
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo stickerInfo = stickers.get(i);
            if (stickerInfo.getEnd() > time) {
                stickers.remove(i);
                i--;
            }
        }
        if (null != music) {
            // Music times are converted with s2ms before the check. Music starting after time is
            // dropped, and music ending after it keeps its start and is cut at time. For example,
            // with time 5000, music whose start converts to 2000 and whose end converts to 10000
            // gets the range (its start, ms2s(5000)).
            if (TimeUtils.s2ms(music.getTimelineStart()) > time) {
                music = null;
            } else if (TimeUtils.s2ms(music.getTimelineEnd()) > time) {
                music.setTimelineRange(music.getTimelineStart(), TimeUtils.ms2s(time));
            }
        }
    }

    public ArrayList<AudioInfo> getAudioAt() {
        int position = getPosition();
        AudioInfo audioInfo;
        ArrayList<AudioInfo> audioInfos = new ArrayList<>();
        int count = audios.size();
        for (int i = 0; i < count; i++) {
            audioInfo = audios.get(i);
            // The comparisons are strict, so an audio starting exactly at the position is left
            // out. One still running is added as a copy ending at the position, so the stored
            // audio keeps its full range. For example, at position 3000 an audio from 1000 to 5000
            // becomes a copy from 1000 to 3000.
            if (audioInfo.getStartRecordTime() < position) {
                if (audioInfo.getEndRecordTime() > position) {
                    //临时裁剪结束时间
                    audioInfo = new AudioInfo(audioInfo);
                    audioInfo.setEndRecordTime(position);
                }
                audioInfos.add(audioInfo);
            }
        }
        return audioInfos;
    }

    public ArrayList<CollageInfo> getCollagesAt() {
        // Collage times are compared after ms2s, so the millisecond position is converted first.
        return getCollagesUntil(TimeUtils.ms2s(getPosition()));
    }

    public ArrayList<CollageInfo> getCollagesUntil(float position) {
        CollageInfo collageInfo;
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        int count = collages.size();
        for (int i = 0; i < count; i++) {
            collageInfo = collages.get(i);
            MediaObject mediaObject = collageInfo.getMediaObject();
            if (mediaObject.getTimelineFrom() < position) {
                if (mediaObject.getTimelineTo() > position) {
                    //临时裁剪结束时间
                    collageInfo.fixMediaLine(mediaObject.getTimelineFrom(), position);
                }
                collageInfos.add(collageInfo);
            }
        }
        return collageInfos;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<DewatermarkObject> getDewatermarkObjects() {
        ArrayList<DewatermarkObject> dmos = new ArrayList<>();
        if (mos != null && mos.size() > 0) {
            for (MOInfo mo : mos) {
                // Returns the objects of mos that have finished by the position. A mo still
                // running has its stored end cut to the position and is not returned by this call.
                if (mo.getEnd() <= position) {
                    dmos.add(mo.getObject());
                } else if (mo.getStart() < position && position <= mo.getEnd()) {
                    mo.setEnd(position);
                }
            }
        }
        return dmos;
    }

    public ArrayList<MOInfo> getMosAt() {
        int position = getPosition();
        MOInfo moInfo;
        ArrayList<MOInfo> moInfos = new ArrayList<>();
        int count = mos.size();
        for (int i = 0; i < count; i++) {
            moInfo = mos.get(i);
            if (moInfo.getStart() < position) {
                // Clipped on a copy, as in getAudioAt, so the stored mo is unchanged.
                if (moInfo.getEnd() > position) {
                    //临时裁剪结束时间
                    moInfo = new MOInfo(moInfo);
                    moInfo.setEnd(position);
                }
                moInfos.add(moInfo);
            }
        }
        return moInfos;
    }

    public Music getMusic() {
        if (null != music) {
            // Every call rewrites the stored music's range and fades from the current offset and
            // trim, so a range set earlier by trimTo does not survive a later getMusic.
            music.setTimelineRange(TimeUtils.ms2s(offset), -TimeUtils.ms2s(trim));
            music.setFadeInOut(1.5f, 1.5f);
            return music;
        }
        return null;
    }

    public ArrayList<StickerInfo> getStickersDone() {
        int position = this.position;
        ArrayList<StickerInfo> done = new ArrayList<>();
        if (stickers != null && stickers.size() > 0) {
            for (StickerInfo stickerInfo : stickers) {
                if (stickerInfo != null) {
                    // Items ending exactly at the position count as done. Null entries are
                    // skipped, and the stored objects themselves are returned.
                    if (stickerInfo.getEnd() <= position) {
                        done.add(stickerInfo);
                    }
                }
            }
        }
        return done;
    }

    public ArrayList<StickerInfo> getStickers() {
        // Returns the live list, so changes made by the caller change the stored stickers.
        return stickers;
    }

    public ArrayList<StickerInfo> getStickersAt() {
        int position = this.position;
        StickerInfo stickerInfo;
        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        int count = stickers.size();
        for (int i = 0; i < count; i++) {
            stickerInfo = stickers.get(i);
            if (stickerInfo.getStart() < position) {
                // Clipped on a copy, as in getAudioAt.
                if (stickerInfo.getEnd() > position) {
                    //临时裁剪结束时间
                    stickerInfo = new StickerInfo(stickerInfo);
                    stickerInfo.setEnd(position);
                }
                stickerInfos.add(stickerInfo);
            }
        }
        return stickerInfos;
    }

    public ArrayList<WordInfoExt> getWordsAt() {
        int position = getPosition();
        WordInfoExt wordInfo;
        ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
        int count = words.size();
        for (int i = 0; i < count; i++) {
            wordInfo = words.get(i);
            if (wordInfo.getStart() < position) {
                // A running word is added as a copy, but its end is left as is.
                if (wordInfo.getEnd() > position) {
                    wordInfo = new WordInfoExt(wordInfo);
                }
                wordInfos.add(wordInfo);
            }
        }
        return wordInfos;
    }

    public int getOffset() {
        return offset;
    }

    public int getTrim() {
        return trim;
    }

    public ArrayList<WordInfoExt> getWordsDone() {
        WordInfoExt wordInfo;
        ArrayList<WordInfoExt> done = new ArrayList<>();
        if (words != null && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                wordInfo = words.get(i);
                // Collects only words that ended at or before the position and returns the stored
                // objects.
                if (wordInfo.getEnd() <= position) {
                    done.add(wordInfo);
                } else if (wordInfo.getStart() < position) {
                    if (wordInfo.getEnd() > position) {
                    }
                }
            }
        }
        return done;
    }

    public ArrayList<WordInfoExt> getWords() {
        return words;
    }

    public void reset() {
        words.clear();
        // Each holder is recycled before its list is cleared, since clearing drops the last way to
        // reach it; words and collages are only cleared. Position, offset and trim keep their
        // values.
        for (int i = 0, count = mos.size(); i < count; i++) {
            mos.get(i).recycle();
        }
        mos.clear();
        // Also calls clear on the session registry, music cache and editor cleaner singletons.
        SessionRegistry.getInstance().clear();
        MusicCache.getInstance().clear();
        EditorCleaner.clear();
        if (music != null) {
            music = null;
        }
        for (int i = 0, count = audios.size(); i < count; i++) {
            audios.get(i).recycle();
        }
        audios.clear();
        for (SoundInfo audioInfo : sounds) {
            audioInfo.recycle();
        }
        sounds.clear();
        for (SoundInfo audioInfo : dubSounds) {
            audioInfo.recycle();
        }
        dubSounds.clear();
        for (int i = 0, count = stickers.size(); i < count; i++) {
            stickers.get(i).recycle();
        }
        stickers.clear();
        collages.clear();
    }

    public void clearMusic() {
        if (music != null) {
            music = null;
        }
    }

    public void setAudios(ArrayList<AudioInfo> audios) {
        this.audios.clear();
        this.audios.addAll(audios);
    }

    public void setCollages(List<CollageInfo> collages) {
        this.collages.clear();
        this.collages.addAll(collages);
    }

    /**
     * No range check is made here, and every position-based query reads this value.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setMos(ArrayList<MOInfo> mos) {
        this.mos.clear();
        this.mos.addAll(mos);
    }

    public void setDubSounds(ArrayList<SoundInfo> sounds) {
        dubSounds.clear();
        // Unlike the other setters, a null or empty list just leaves dub sounds empty.
        if (sounds != null && sounds.size() > 0) {
            dubSounds.addAll(sounds);
        }
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setStickers(List<StickerInfo> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
    }

    public ArrayList<AudioInfo> getAudios() {
        return audios;
    }

    /** The words as the subtitle screen counts them. */
    public ArrayList<WordInfoExt> getTextList() {
        // The same live list that getWords returns.
        return words;
    }

    /** The stickers as last stored, to tell whether the sticker screen changed them. */
    public ArrayList<StickerInfo> getBackupStickers() {
        return stickers;
    }

    /** The head's length (ms, the offset): no item may start before it. */
    public int getHeadTime() {
        return offset;
    }

    /**
     * getHeadTime, getHeadLimit, getHeadDuration, getTrimStart and getOffset all return offset.
     */
    public int getHeadLimit() {
        return offset;
    }

    public int getHeadDuration() {
        return offset;
    }

    public int getTrimStart() {
        return offset;
    }

    /** The tail's length (ms, the trim): no item may run into it. */
    public int getTailTime() {
        return trim;
    }

    /**
     * Same value as getTailTime, getTailDuration, getTrimEnd and getTrim.
     */
    public int getTailLimit() {
        return trim;
    }

    public int getTailDuration() {
        return trim;
    }

    public int getTrimEnd() {
        return trim;
    }

 
}
