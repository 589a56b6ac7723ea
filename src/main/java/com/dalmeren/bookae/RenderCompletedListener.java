/*
 * Forwards AE render completion to the export callback as a success for the stored stage.
 */
package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderCompletedListener;

class RenderCompletedListener implements OnAERenderCompletedListener {
        private final PreviewRenderCallback renderCallback;

        RenderCompletedListener(PreviewRenderCallback renderCallback) {
            this.renderCallback = renderCallback;
        }

        @Override
        public void onCompleted(String videoPath) {
            // No file check is made here; MergeStageCallback verifies the path.
            renderCallback.callback.onStageComplete(renderCallback.stage, true, videoPath);
        }
    }
