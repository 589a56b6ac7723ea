/*
 * Opens the poster editor with the selected material template once storage permission is granted;
 * the host activity comes from the callback chain's fragment.
 */
package com.dalmeren.material;

import com.dalmeren.common.BaseActivity;

class HaiBaoEditAction implements BaseActivity.PermissionCallback {
    final TemplateSelectCallback selectCallback;
    HaiBaoEditAction(TemplateSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }
    @Override
    public void onGranted() {
        HaiBaoEditActivity.start(selectCallback.loadCallback.fragment.getActivity(), selectCallback.template);
    }
}
