/*
 * A PromptDialog with a fixed title. Its setters are overridden only to return UpgradeDialog, so
 * calls chain without casts. The buttons and closing work as in PromptDialog, and the listener
 * still decides when to dismiss.
 */
package com.dalmeren.component;

import android.content.Context;

import androidx.annotation.NonNull;

/** The new version's notes with "update" and "refuse" buttons; a required update shows one button. */
public class UpgradeDialog extends PromptDialog {

    public UpgradeDialog(@NonNull Context context, CharSequence content, OnCloseListener listener) {
        super(context, content, listener);
        // Set in the constructor, so a later setTitle call replaces it.
        setTitle("版本更新");
    }

    @Override
    public UpgradeDialog setPositiveButton(String name) {
        super.setPositiveButton(name);
        return this;
    }

    @Override
    public UpgradeDialog setNegativeButton(String name) {
        super.setNegativeButton(name);
        return this;
    }

    @Override
    public UpgradeDialog setSingleButton(String name) {
        super.setSingleButton(name);
        return this;
    }
}
