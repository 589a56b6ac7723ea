/*
 * Receives the result of a template load started by the fragment. It closes the progress dialog
 * and reports cancel and failure with toasts. On success it offers a choice between making a story
 * video and editing directly. TemplateSelectCallback or StoryTemplateSelectCallback handles that
 * choice and reaches back to the fragment through this object.
 */
package com.dalmeren.material;

import android.widget.Toast;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.OptionDialog;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.valnero.animation.widget.material.template.MaterialTemplate;

class MaterialLoadCallback implements MaterialTemplateData.LoadCallback {
    MaterialTemplateFragment fragment;
    public MaterialLoadCallback(MaterialTemplateFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onStart() {
    }
    /**
     * Every progress report calls showProgressDialog again; the progress value itself is never
     * shown.
     */
    @Override
    public void onProgress2(int progress) {
        ((BaseActivity)fragment.getActivity()).showProgressDialog("加载中，请稍候...");
    }
    @Override
    public void onCancel2() {
        ((BaseActivity)fragment.getActivity()).dismissProgressDialog();
        Toast.makeText(fragment.getActivity(), "已取消", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onSuccess(MaterialTemplate template) {
        ((BaseActivity)fragment.getActivity()).dismissProgressDialog();
        // A null template ends here, after the dialog has already been closed, with no message.
        if (null == template)
            return;
        if (template instanceof BaseBgTemplate) {
            OptionDialog optionDialog = new OptionDialog(fragment.getActivity(), new TemplateSelectCallback(this, template));
            optionDialog.setOptions("制作故事视频", "直接编辑");
            optionDialog.show();
        } else {
            // Other template types are converted first. If conversion throws, the poster editor
            // opens with the original template and no options are offered.
            try {
                BaseBgTemplate baseBgTemplate = BaseBgTemplate.createFromMaterialTemplate(template);
                OptionDialog optionDialog = new OptionDialog(fragment.getActivity(), new StoryTemplateSelectCallback(this, baseBgTemplate));
                optionDialog.setOptions("制作故事视频", "直接编辑");
                optionDialog.show();
            } catch (Exception e) {
                HaiBaoEditActivity.start(fragment.getActivity(), template);
            }
        }
    }
    @Override
    public void onError2() {
        ((BaseActivity)fragment.getActivity()).dismissProgressDialog();
        Toast.makeText(fragment.getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
    }
}
