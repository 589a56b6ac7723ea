package com.valnero.ae.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import aecompose.AeComposeParams;

/**
 * Renders an effect template into a video through the video engine: the template's background
 * video, the user's pictures over it (each for an equal share of the time, fitted), the
 * template's colour video (its texts and decorations) under or over the pictures, and the music.
 * prepare reads the template's size and length and reports when it is ready.
 */
public class AePreviewView extends FrameLayout {

    /** The template is read and a render may start. */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /** The same listener under the shorter name that the effect screen uses. */
    public interface OnPrepareListener extends OnPreparedListener {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AeComposeParams mParams;
    private int mWidth = 720;
    private int mHeight = 1280;
    private long mDurationUs;

    public AePreviewView(Context context) {
        super(context);
    }

    public AePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the template; the listener hears on the main thread when it is ready. */
    public void prepare(AeComposeParams params, OnPreparedListener listener) {
        mParams = params;
        String base = !TextUtils.isEmpty(params.getVideoBgPath()) ? params.getVideoBgPath() : params.getColorPath();
        if (!TextUtils.isEmpty(base)) {
            try {
                LSOVideoOption option = new LSOVideoOption(base);
                mWidth = option.getWidth() / 2 * 2;
                mHeight = option.getHeight() / 2 * 2;
                mDurationUs = option.getDurationUs();
            } catch (Exception ignored) {
                // an unreadable template renders at the default size and fails in render
            }
        }
        if (listener != null) {
            mHandler.post(listener::onPrepared);
        }
    }

    public void startRender(OnAERenderErrorListener errorListener, OnAERenderProgressListener progressListener,
                            OnAERenderCompletedListener completedListener) {
        startExport(true, errorListener, progressListener, completedListener);
    }

    /** Renders the video; with textOnTop the template's colour video goes over the pictures. */
    public void startExport(boolean textOnTop, OnAERenderErrorListener errorListener,
                            OnAERenderProgressListener progressListener, OnAERenderCompletedListener completedListener) {
        if (mParams == null || mDurationUs <= 0 || mWidth <= 0 || mHeight <= 0) {
            if (errorListener != null) {
                errorListener.onError("template not prepared or unreadable");
            }
            return;
        }
        try {
            DrawPadAllExecute2 execute = new DrawPadAllExecute2(getContext(), mWidth, mHeight, mDurationUs);
            execute.setOnBridaTixSDKProgressListener((pts, percent) -> {
                if (progressListener != null) {
                    progressListener.onProgress(pts, percent);
                }
            });
            execute.setOnBridaTixSDKCompletedListener(path -> {
                if (completedListener != null) {
                    completedListener.onCompleted(path);
                }
            });
            execute.setOnBridaTixSDKErrorListener(code -> {
                if (errorListener != null) {
                    errorListener.onError("render error " + code);
                }
            });
            if (exists(mParams.getVideoBgPath())) {
                execute.addVideoLayer(new LSOVideoOption(mParams.getVideoBgPath()));
            }
            if (!textOnTop && exists(mParams.getColorPath())) {
                execute.addVideoLayer(new LSOVideoOption(mParams.getColorPath()));
            }
            final ArrayList<Bitmap> pictures = loadPictures();
            if (!pictures.isEmpty()) {
                execute.addCanvasLayer().addCanvasRunnable((layer, canvas, timeUs) -> drawPicture(canvas, pictures, timeUs));
            }
            if (textOnTop && exists(mParams.getColorPath())) {
                execute.addVideoLayer(new LSOVideoOption(mParams.getColorPath()));
            }
            if (exists(mParams.getAudioPath())) {
                execute.addAudioLayer(mParams.getAudioPath(), true, 1f);
            }
            if (!execute.start() && errorListener != null) {
                errorListener.onError("render already running");
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private ArrayList<Bitmap> loadPictures() {
        List<String> paths = mParams.getPicturePaths() != null && !mParams.getPicturePaths().isEmpty()
                ? mParams.getPicturePaths() : mParams.getReplaceImages();
        ArrayList<Bitmap> pictures = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                Bitmap bitmap = exists(path) ? BitmapFactory.decodeFile(path) : null;
                if (bitmap != null) {
                    pictures.add(bitmap);
                }
            }
        }
        return pictures;
    }

    /** The picture of this time, fitted in the frame and centred. */
    private void drawPicture(Canvas canvas, ArrayList<Bitmap> pictures, long timeUs) {
        int index = (int) Math.min(pictures.size() - 1, timeUs * pictures.size() / Math.max(1, mDurationUs));
        Bitmap bitmap = pictures.get(Math.max(0, index));
        float scale = Math.min(canvas.getWidth() * 1f / bitmap.getWidth(), canvas.getHeight() * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF((canvas.getWidth() - w) / 2, (canvas.getHeight() - h) / 2,
                (canvas.getWidth() + w) / 2, (canvas.getHeight() + h) / 2), null);
    }
}
