package editdata;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateInfo;

/**
 * The template that "save as template" makes of the draft being edited: a new template in its
 * own folder holding the draft.
 */
public class TemplateExportHelper {

    private final ShortVideoInfoImp draft;

    public TemplateExportHelper(ShortVideoInfoImp draft) {
        this.draft = draft;
    }

    public TemplateInfo getTemplateData() {
        TemplateInfo info = new TemplateInfo();
        info.setShortVideo(draft);
        return info;
    }
}
