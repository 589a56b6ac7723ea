package com.dalmeren.bookae;

import com.lansosdk.box.OnAERenderErrorListener;

/**
 * Forwards any AE render error to the stage callback; the message text is dropped.
 */
class RenderErrorListener implements OnAERenderErrorListener {
        private final PreviewRenderCallback t;

        RenderErrorListener(PreviewRenderCallback t) {
            this.t = t;
        }

        @Override
        public void onError(String errorMessage) {
            t.callback.onError();
        }
    }
