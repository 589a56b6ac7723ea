package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderCompletedListener;

/**
 * Completion always reports success; MergeStageCallback checks the file itself.
 */
class RenderCompletedListener implements OnAERenderCompletedListener {
        private final PreviewRenderCallback t;

        RenderCompletedListener(PreviewRenderCallback t) {
            this.t = t;
        }

        @Override
        public void onCompleted(String videoPath) {
            t.callback.onStageComplete(t.stage, true, videoPath);
        }
    }
