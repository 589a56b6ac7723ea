/*
 * Handles the option picked for a template that is already a background template. Index -1 shows a
 * toast, and 0 asks for storage permission and then makes a story video. Index 1 asks for it and
 * then opens the poster editor with the template unchanged. Any other index does nothing.
 */
package com.dalmeren.material;

import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.OptionDialog;
import com.valnero.animation.widget.material.template.MaterialTemplate;

class TemplateSelectCallback implements OptionDialog.OptionSelectListener {
    final MaterialLoadCallback loadCallback;
    final MaterialTemplate template;
    TemplateSelectCallback(MaterialLoadCallback loadCallback, MaterialTemplate template) {
        this.loadCallback = loadCallback;
        this.template = template;
    }
    @Override
    public void onSelect(int index) {
        if (index == -1)
            Toast.makeText(loadCallback.fragment.getActivity(), "请选择一个选项", Toast.LENGTH_SHORT).show();
        else if (index == 0) {
            ((BaseActivity) loadCallback.fragment.getActivity()).requestStoragePermissionDo(new StoryVideoAction(this));
        } else if (index == 1) {
            ((BaseActivity) loadCallback.fragment.getActivity()).requestStoragePermissionDo(new HaiBaoEditAction(this));
        }
    }
}
