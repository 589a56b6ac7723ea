/*
 * Forwards the AE render percent to the export callback tagged with the stored stage, dropping the
 * timestamp.
 */
package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderProgressListener;

class RenderProgressListener implements OnAERenderProgressListener {
        private final PreviewRenderCallback renderCallback;

        RenderProgressListener(PreviewRenderCallback renderCallback) {
            this.renderCallback = renderCallback;
        }

        @Override
        public void onProgress(long currentPts, int percent) {
            // MergeStageCallback scales this percent into the overall bar.
            renderCallback.callback.onProgress(renderCallback.stage, percent);
        }
    }
