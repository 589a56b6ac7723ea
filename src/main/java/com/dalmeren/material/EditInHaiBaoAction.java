/*
 * Opens the poster editor with a converted background template once storage permission is granted,
 * reaching the host activity through the select callback's load callback and fragment.
 */
package com.dalmeren.material;

import com.dalmeren.common.BaseActivity;

class EditInHaiBaoAction implements BaseActivity.PermissionCallback {
    final StoryTemplateSelectCallback selectCallback;
    EditInHaiBaoAction(StoryTemplateSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }
    @Override
    public void onGranted() {
        HaiBaoEditActivity.start(selectCallback.loadCallback.fragment.getActivity(), selectCallback.template);
    }
}
