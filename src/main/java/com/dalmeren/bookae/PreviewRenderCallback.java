/*
 * Starts the AE export only after AePreviewView has prepared the compose parameters, wiring error,
 * progress and completion listeners that forward to the ExportCallback under this stage.
 */
package com.dalmeren.bookae;

import com.valnero.ae.widget.AePreviewView;

class PreviewRenderCallback implements AePreviewView.OnPreparedListener {
        final BookNordaNixActivity activity;
        final AePreviewView previewView;
        final boolean isTextOnTop;
        final BookNordaNixActivity.ExportCallback callback;
        final int stage;

        PreviewRenderCallback(BookNordaNixActivity activity, AePreviewView previewView, boolean isTextOnTop, BookNordaNixActivity.ExportCallback callback, int stage) {
            this.activity = activity;
            this.previewView = previewView;
            this.isTextOnTop = isTextOnTop;
            this.callback = callback;
            this.stage = stage;
        }

        @Override
        public void onPrepared() {
            // isTextOnTop comes from the template config.
            previewView.startExport(this.isTextOnTop, new RenderErrorListener(this), new RenderProgressListener(this), new RenderCompletedListener(this));
        }
    }
