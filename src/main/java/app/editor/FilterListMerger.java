/*
 * Rebuilds a media object's filter list from the toning held by a param handler while keeping the
 * object's skin beauty, face adjustment and chroma key filters. The new list is the one built from
 * the handler, with those kept filters appended in their existing order, and it then replaces the
 * object's list.
 */
package app.editor;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import java.util.List;

import app.media.TimeUtils;

public class FilterListMerger {
    public static void mergeSpecialFilters(MediaObject source, IMediaParamImp paramHandler) {
        // With no media object nothing is built or changed.
        if (source == null) return;
        List<VisualFilterConfig> currentFilters = TimeUtils.getFilterConfigs(paramHandler);

        // Preserve special filters like SkinBeauty, FaceAdjustment and ChromaKey
        try {
            List<VisualFilterConfig> existingFilters = source.getFilterList();
            if (existingFilters != null) {
                for (VisualFilterConfig filter : existingFilters) {
                    if (filter instanceof VisualFilterConfig.SkinBeauty || 
                        filter instanceof VisualFilterConfig.FaceAdjustment || 
                        filter instanceof VisualFilterConfig.ChromaKey) {
                        currentFilters.add(filter);
                    }
                }
            }
            source.changeFilterList(currentFilters);
        } catch (InvalidArgumentException e) {
            // A rejected list is only printed, not rethrown.
            e.printStackTrace();
        }
    }
}
