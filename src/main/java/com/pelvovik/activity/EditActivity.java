/*
 * Picks activity_edit in audio mode and activity_pro_edit otherwise.
 */
package com.pelvovik.activity;

import com.pelvovik.R;

public class EditActivity extends AbstractEditActivity {

    @Override
    int getLayoutId() {
        return isAudioMode ? R.layout.activity_edit : R.layout.activity_pro_edit;
    }

}
