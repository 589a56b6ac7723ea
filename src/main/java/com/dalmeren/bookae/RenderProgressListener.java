package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderProgressListener;

/**
 * Reports render progress under the stage this export was started with.
 */
class RenderProgressListener implements OnAERenderProgressListener {
        private final PreviewRenderCallback t;

        RenderProgressListener(PreviewRenderCallback t) {
            this.t = t;
        }

        @Override
        public void onProgress(long currentPts, int percent) {
            t.callback.onProgress(t.stage, percent);
        }
    }
