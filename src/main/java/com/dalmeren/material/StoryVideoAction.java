/*
 * Starts the story-video flow once storage permission is granted; the cast holds because
 * TemplateSelectCallback is only built for templates that are already background templates.
 */
package com.dalmeren.material;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;

class StoryVideoAction implements BaseActivity.PermissionCallback {
    final TemplateSelectCallback selectCallback;
    StoryVideoAction(TemplateSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }
    @Override
    public void onGranted() {
        selectCallback.loadCallback.fragment.makeStoryVideo((BaseBgTemplate) selectCallback.template);
    }
}
