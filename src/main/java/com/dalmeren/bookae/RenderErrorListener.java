/*
 * Forwards an AE render error to the export callback; the message is dropped and only onError is
 * called.
 */
package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderErrorListener;

class RenderErrorListener implements OnAERenderErrorListener {
        private final PreviewRenderCallback renderCallback;

        RenderErrorListener(PreviewRenderCallback renderCallback) {
            this.renderCallback = renderCallback;
        }

        @Override
        public void onError(String errorMessage) {
            renderCallback.callback.onError();
        }
    }
