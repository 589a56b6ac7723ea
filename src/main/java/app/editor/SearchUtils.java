/*
 * Linear searches that return the first matching element of a list, or null when none matches.
 * Sounds are matched by integer id or by identifier; identifier comparisons use TextUtils.equals,
 * so a null identifier matches a null argument.
 */
package app.editor;

import android.text.TextUtils;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

public class SearchUtils {


    public static SoundInfo findSoundById(List<SoundInfo> soundInfoList, int persistMusicId) {
        for (int i = 0, size = soundInfoList.size(); i < size; i++) {
            SoundInfo soundInfo = soundInfoList.get(i);
            if (soundInfo.getId() == persistMusicId) return soundInfo;
        }
        return null;
    }


    public static SoundInfo findSoundByIdentifier(List<SoundInfo> soundInfoList, String loacalPath) {
        for(int  i=0,size=soundInfoList.size();i<size;i++)
        {
            SoundInfo soundInfo= soundInfoList.get(i);
            if (TextUtils.equals(soundInfo.getIdentifier(), loacalPath)) return soundInfo;
        }

        return null;
    }

    public static WordInfoExt findWordByIdentifier(List<WordInfoExt> wordList, String lrcUrl) {
        // Only this lookup accepts a null list, returning null; the two sound lookups call size()
        // on theirs.
        if (wordList == null) return null;
        for (int i = 0, size = wordList.size(); i < size; i++) {
            WordInfoExt soundInfo = wordList.get(i);
            if (TextUtils.equals(soundInfo.getIdentifier(), lrcUrl)) {
                return soundInfo;
            }
        }
        return null;
    }
}
