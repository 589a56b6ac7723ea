/*
 * Handles the option picked for a converted background template. Index -1 shows a toast asking for
 * a choice. Index 0 asks for storage permission and then makes a story video, and index 1 asks for
 * it and then opens the poster editor. Any other index does nothing.
 */
package com.dalmeren.material;

import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.OptionDialog;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;

class StoryTemplateSelectCallback implements OptionDialog.OptionSelectListener {
    final BaseBgTemplate template;
    final MaterialLoadCallback loadCallback;
    StoryTemplateSelectCallback(MaterialLoadCallback loadCallback, BaseBgTemplate template) {
        this.loadCallback = loadCallback;
        this.template = template;
    }
    @Override
    public void onSelect(int index) {
        if (index == -1)
            Toast.makeText(loadCallback.fragment.getActivity(), "请选择一个选项", Toast.LENGTH_SHORT).show();
        else if (index == 0) {
            ((BaseActivity) loadCallback.fragment.getActivity()).requestStoragePermissionDo(new MakeStoryVideoAction(this));
        } else if (index == 1) {
            ((BaseActivity) loadCallback.fragment.getActivity()).requestStoragePermissionDo(new EditInHaiBaoAction(this));
        }
    }
}
