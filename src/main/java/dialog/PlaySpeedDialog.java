/*
 * Bottom-sheet dialog for choosing one of three playback speeds. showSpeedDialog sets the listener
 * and the current speed before show(), so initViews in onCreate can highlight the current choice.
 * Each option click stores its speed, redraws the highlight and reports a type/progress pair to
 * the listener. The dialog stays open until the close button is pressed.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.TimeUtils;

public class PlaySpeedDialog extends Dialog {
    private SpeedListener listener;
    private Activity activity;
    /**
     * Speed 1, 2 or 3 selects the matching option; any other value leaves all three unhighlighted.
     */
    private int speed = 1;
    private TextView speedNormalText;
    private TextView speedMaxText;
    private TextView speedMaxMaxText;

    public PlaySpeedDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public static void showSpeedDialog(Activity activity, int speed, SpeedListener listener) {
        PlaySpeedDialog dialog = new PlaySpeedDialog(activity);
        dialog.listener = listener;
        dialog.speed = speed;
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_fomt_size);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("播放速度");
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        initViews();

        View view = findViewById(R.id.view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Raises the content to 55 dp above the bottom when a navigation bar exists, otherwise 10
        // dp.
        if (TimeUtils.hasNavigationBar(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(45 + 10);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10);
        }
        view.setLayoutParams(layoutParams);

        // Docked at the bottom with the menu slide animation, full width and only as tall as its
        // content.
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

    private void initViews() {
        speedNormalText = (TextView) findViewById(R.id.tv_biaozhun);
        speedMaxText = (TextView) findViewById(R.id.tv_max);
        speedMaxMaxText = (TextView) findViewById(R.id.tv_maxmax);
        speedNormalText.setOnClickListener(this::onNormalClicked);
        speedMaxText.setOnClickListener(this::onMaxClicked);
        speedMaxMaxText.setOnClickListener(this::onMaxMaxClicked);
        updateSelection();
    }

    private void onNormalClicked(View view) {
        speed = 1;
        updateSelection();
        // The pairs sent are fixed: type 1 with progress 12, type 2 with 14, type 3 with 16.
        listener.onSpeedSelected(1, 12);
    }

    private void onMaxClicked(View view) {
        speed = 2;
        updateSelection();
        listener.onSpeedSelected(2, 14);
    }

    private void onMaxMaxClicked(View view) {
        speed = 3;
        updateSelection();
        listener.onSpeedSelected(3, 16);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Clears all three first so exactly one option stays selected. view2 shows only for speed 1,
     * view1 only for speed 3, and neither shows for speed 2.
     */
    private void updateSelection() {
        speedNormalText.setSelected(false);
        speedMaxText.setSelected(false);
        speedMaxMaxText.setSelected(false);
        findViewById(R.id.view1).setVisibility(View.GONE);
        findViewById(R.id.view2).setVisibility(View.GONE);
        if (speed == 1) {
            speedNormalText.setSelected(true);
            findViewById(R.id.view2).setVisibility(View.VISIBLE);
        } else if (speed == 2) {
            speedMaxText.setSelected(true);
        } else if (speed == 3) {
            speedMaxMaxText.setSelected(true);
            findViewById(R.id.view1).setVisibility(View.VISIBLE);
        }
    }

    public interface SpeedListener {
        void onSpeedSelected(int type, int progress);
    }
}
