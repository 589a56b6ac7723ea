/*
 * Shows a media-scan progress dialog with a rotating icon, the path currently being scanned, and a
 * single button. Progress arrives through the TextCallback2 methods. These post messages to a
 * Handler: what 0 carries a path and what 1 the final count. The Handler updates the views, and
 * the count ends the scan through showFinished. The dialog starts non-cancelable. showFinished
 * stops the animation, shows the result, turns the button into a confirm button and allows
 * cancelling. The views exist only after onCreate, so progress must not arrive earlier.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;

import app.edit.callback.TextCallback2;

public class ScanMediaDialog extends Dialog implements TextCallback2 {

    private ImageView finishImage;
    private TextView pathText;
    private Context context;
    private TextView cancelText;
    private Animation scanAnimation;
    private OnScanActionListener listener;

    public ScanMediaDialog(Context context) {
        super(context, R.style.vemultitrack_dialog);
        this.context = context;
    }

    /**
     * One button serves as both cancel and confirm. While its text still equals the cancel string,
     * the listener's cancel runs. After showFinished changes the text, onConfirm runs instead. The
     * dialog dismisses in every case, even without a listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (cancelText.getText().equals(getContext().getString(R.string.cancel))) {
                    listener.cancel();
                } else {
                    listener.onConfirm();
                }
            }
            dismiss();
        }
    };

    /**
     * Created without a looper argument, so it delivers on the looper of the thread that
     * constructs the dialog. Message what 0 carries a path string and what 1 an Integer count.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pathText.setText(msg.obj.toString());
                    break;
                case 1:
                    int num = (Integer) msg.obj;
                    showFinished(num);
                    break;
            }
        }
    };
    /**
     * Selects the video wording instead of the music wording in showFinished.
     */
    private boolean isVideo = false;

    /**
     * Pending path messages are removed first, so rapid updates collapse and only the newest path
     * is shown.
     */
    @Override
    public void onTextChanged(String text) {
        Message message = handler.obtainMessage();
        message.obj = text;
        message.what = 0;
        handler.removeMessages(0);
        handler.sendMessage(message);
    }

    /**
     * Also removes pending path messages, so a queued path cannot overwrite the result text once
     * the count has arrived.
     */
    @Override
    public void onCountChanged(int vDataCount) {
        Message message = handler.obtainMessage();
        message.obj = vDataCount;
        message.what = 1;
        handler.removeMessages(0);
        handler.sendMessage(message);
    }

    /**
     * With num 12 and isVideo false, the music-count string is formatted with 12. Zero or a
     * negative count shows the zero-result string instead.
     */
    public void showFinished(int num) {
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }
        finishImage.setImageResource(R.drawable.finish_scan);
        String s = "";
        if (num > 0) {
            if (isVideo) {
                s = getContext().getString(R.string.scan_video_file_end_num, num);
            } else {
                s = getContext().getString(R.string.scan_music_file_end_num, num);
            }
        } else {
            if (isVideo) {
                s = getContext().getString(R.string.scan_video_file_end_num_0);
            } else {
                s = getContext().getString(R.string.scan_music_file_end_num_0);
            }
        }
        pathText.setText(s);
        cancelText.setText(R.string.sure);
        setCancelable(true);
    }

    /**
     * Stops the rotation before closing, whether the close comes from the button or from
     * elsewhere.
     */
    @Override
    public void dismiss() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
            finishImage.clearAnimation();
        }
        super.dismiss();
    }

    /**
     * Requires the content view to be set already, because the views are looked up in the inflated
     * layout.
     */
    public void initViews() {

        finishImage = (ImageView) findViewById(R.id.iv_finishScan);
        startScanAnimation();

        pathText = (TextView) findViewById(R.id.tv_mediaPathName);
        cancelText = (TextView) findViewById(R.id.tv_cancelScan);
        cancelText.setOnClickListener(clickListener);
    }

    /**
     * Casts the constructor's context to Activity, so the dialog must be built with an Activity.
     * The animation is started on that Activity's UI thread.
     */
    public void startScanAnimation() {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                scanAnimation = AnimationUtils
                        .loadAnimation(context, R.anim.scan_media);
                LinearInterpolator lin = new LinearInterpolator();
                scanAnimation.setInterpolator(lin);
                finishImage.startAnimation(scanAnimation);
            }
        });
    }

    public void setListener(OnScanActionListener listener) {
        this.listener = listener;
    }

    public interface OnScanActionListener {
        void onConfirm();

        void cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.veuisdk_scan_media_dialog, null));
        // Back presses cannot close the dialog until showFinished makes it cancelable again.
        setCancelable(false);
        initViews();
    }
}
