package com.valnero.animation.widget.book.template;

import com.valnero.animation.data.LineInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A book page template: the icon that stands for it in the page list, its picture slots and its
 * text lines, by the name of the folder it comes in. A folder whose name has no template of its
 * own gets a page with only its icon (icon.png).
 */
public class BookPageTemplate implements Serializable {

    public static final String DEFAULT_PAGE_ICON = "icon.png";

    private static final HashMap<String, BookPageTemplate> TEMPLATES = new HashMap<>();

    private final String pageIcon;
    private final ArrayList<BookPicTemplate> picTemplates = new ArrayList<>();
    private final ArrayList<LineInfo> lineInfos = new ArrayList<>();

    public BookPageTemplate(String pageIcon) {
        this.pageIcon = pageIcon;
    }

    /** Makes template the one for folders named dirName. */
    public static void register(String dirName, BookPageTemplate template) {
        TEMPLATES.put(dirName, template);
    }

    /** The template of a folder, fresh (its lines are the page's own, and are retimed with it). */
    public static BookPageTemplate getTemplateWithDirName(String dirName) {
        BookPageTemplate registered = TEMPLATES.get(dirName);
        BookPageTemplate template = new BookPageTemplate(registered == null ? DEFAULT_PAGE_ICON : registered.pageIcon);
        if (registered != null) {
            template.picTemplates.addAll(registered.picTemplates);
            for (LineInfo lineInfo : registered.lineInfos) {
                LineInfo copy = lineInfo.clone();
                copy.updateId();
                template.lineInfos.add(copy);
            }
        }
        return template;
    }

    public String getPageIcon() {
        return pageIcon;
    }

    public ArrayList<BookPicTemplate> getPicTemplates() {
        return picTemplates;
    }

    public ArrayList<LineInfo> getLineInfos() {
        return lineInfos;
    }

    public void addPicTemplate(BookPicTemplate picTemplate) {
        picTemplates.add(picTemplate);
    }

    public void addLineInfo(LineInfo lineInfo) {
        lineInfos.add(lineInfo);
    }
}
