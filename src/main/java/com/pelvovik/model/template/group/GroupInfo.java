package com.pelvovik.model.template.group;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a template (a role's lines): its id, whether it is a character (0) or the narrator
 * (1), and its fragments in order.
 */
public class GroupInfo {

    public int groupId;
    public int isNarrator;
    public final List<GroupFragment> fragmentList = new ArrayList<>();

    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    public void setIsNarrator(int isNarrator) {
        this.isNarrator = isNarrator;
    }

    public void addFragment(GroupFragment fragment) {
        fragmentList.add(fragment);
    }
}
