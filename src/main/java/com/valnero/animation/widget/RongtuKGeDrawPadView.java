package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;

/**
 * The melt-picture karaoke pad: the music video pad with an animated GIF over the video (the
 * picture that moves with the song) instead of a title and lyrics.
 */
public class RongtuKGeDrawPadView extends MtvDrawPadView {

    private Movie mGif;

    public RongtuKGeDrawPadView(Context context) {
        super(context);
    }

    public RongtuKGeDrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RongtuKGeDrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the video, background, GIF, melt picture and music, and plays them. */
    public void startVideo(String videoPath, VideoBackground background, String gifPath, RongTu rongTu,
                           AudioConfig audioConfig) {
        mGif = TextUtils.isEmpty(gifPath) ? null : Movie.decodeFile(gifPath);
        play(videoPath, background, rongTu, audioConfig);
    }

    @Override
    protected void drawForeground(Canvas canvas, int width, int height, long timeUs) {
        if (mGif == null || mGif.width() <= 0 || mGif.height() <= 0) {
            return;
        }
        int duration = mGif.duration() > 0 ? mGif.duration() : 1000;
        mGif.setTime((int) (timeUs / 1000 % duration));
        float scale = Math.min(width * 1f / mGif.width(), height * 1f / mGif.height());
        canvas.save();
        canvas.translate((width - mGif.width() * scale) / 2f, (height - mGif.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mGif.draw(canvas, 0, 0);
        canvas.restore();
    }
}
