/*
 * Starts the story-video flow for a converted background template once storage permission is
 * granted, by handing it to the owning fragment's makeStoryVideo.
 */
package com.dalmeren.material;

import com.dalmeren.common.BaseActivity;

class MakeStoryVideoAction implements BaseActivity.PermissionCallback {
    final StoryTemplateSelectCallback selectCallback;
    MakeStoryVideoAction(StoryTemplateSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }
    @Override
    public void onGranted() {
        selectCallback.loadCallback.fragment.makeStoryVideo(selectCallback.template);
    }
}
