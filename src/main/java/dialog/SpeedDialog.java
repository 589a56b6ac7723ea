/*
 * Bottom sheet for choosing a playback speed from six rows, mapping indexes 1 to 6 to rates 0.5,
 * 0.75, 1.0, 1.25, 1.5 and 2.0. showSpeedDialog stores the listener and the starting index before
 * show(). That order matters because onCreate, run on the first show, calls initViews, which marks
 * the row for speedIndex. A row tap updates speedIndex and tells the listener both index and rate,
 * then hides every check icon and shows the one for the new index. The dialog stays open after a
 * selection until the close icon is tapped.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.TimeUtils;

public class SpeedDialog extends Dialog {

    /**
     * Receives the 1-based row index together with its rate multiplier, so a caller can keep the
     * index and pass it back to showSpeedDialog to reopen at the same row.
     */
    public interface OnSpeedSelectedListener {
        void onSpeedSelected(int speedIndex, float speedValue);
    }

    private Activity activity;
    /**
     * Check icons, one per row, in the same order as rows ll1 to ll6.
     */
    private ImageView speedIcon1,speedIcon2,speedIcon3,speedIcon4,speedIcon5,speedIcon6;
    private OnSpeedSelectedListener listener;
    private int speedIndex = 3; // 当前速度等级，默认不变速

    public SpeedDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The icons are looked up before any visibility change, since hideAllIndicators and
     * updateSpeedIndicator dereference all six fields.
     */
    private void initViews() {
        speedIcon1 = findViewById(R.id.iv1);
        speedIcon2 = findViewById(R.id.iv2);
        speedIcon3 = findViewById(R.id.iv3);
        speedIcon4 = findViewById(R.id.iv4);
        speedIcon5 = findViewById(R.id.iv5);
        speedIcon6 = findViewById(R.id.iv6);

        findViewById(R.id.ll1).setOnClickListener(this::onSpeed1Click);
        findViewById(R.id.ll2).setOnClickListener(this::onSpeed2Click);
        findViewById(R.id.ll3).setOnClickListener(this::onSpeed3Click);
        findViewById(R.id.ll4).setOnClickListener(this::onSpeed4Click);
        findViewById(R.id.ll5).setOnClickListener(this::onSpeed5Click);
        findViewById(R.id.ll6).setOnClickListener(this::onSpeed6Click);

        hideAllIndicators();
        updateSpeedIndicator();
    }

    /**
     * The six handlers differ only in their numbers and keep the same order: store the index,
     * notify the listener, then redraw the indicators; for example, row 3 reports rate 1.0, which
     * is normal speed.
     */
    private void onSpeed1Click(View view) {
        speedIndex = 1;
        listener.onSpeedSelected(1, 0.5f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onSpeed2Click(View view) {
        speedIndex = 2;
        listener.onSpeedSelected(2, 0.75f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onSpeed3Click(View view) {
        speedIndex = 3;
        listener.onSpeedSelected(3, 1.0f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onSpeed4Click(View view) {
        speedIndex = 4;
        listener.onSpeedSelected(4, 1.25f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onSpeed5Click(View view) {
        speedIndex = 5;
        listener.onSpeedSelected(5, 1.5f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onSpeed6Click(View view) {
        speedIndex = 6;
        listener.onSpeedSelected(6, 2.0f);
        hideAllIndicators();
        updateSpeedIndicator();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Shows at most one icon; an index outside 1 to 6, for instance 0 passed to showSpeedDialog,
     * matches no branch and leaves every icon hidden.
     */
    private void updateSpeedIndicator() {
        if (speedIndex == 1) {
            speedIcon1.setVisibility(View.VISIBLE);
        } else if (speedIndex == 2) {
            speedIcon2.setVisibility(View.VISIBLE);
        } else if (speedIndex == 3) {
            speedIcon3.setVisibility(View.VISIBLE);
        } else if (speedIndex == 4) {
            speedIcon4.setVisibility(View.VISIBLE);
        } else if (speedIndex == 5) {
            speedIcon5.setVisibility(View.VISIBLE);
        } else if (speedIndex == 6) {
            speedIcon6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each icon's space, so the rows keep their layout when the
     * selection moves.
     */
    private void hideAllIndicators() {
        speedIcon1.setVisibility(View.INVISIBLE);
        speedIcon2.setVisibility(View.INVISIBLE);
        speedIcon3.setVisibility(View.INVISIBLE);
        speedIcon4.setVisibility(View.INVISIBLE);
        speedIcon5.setVisibility(View.INVISIBLE);
        speedIcon6.setVisibility(View.INVISIBLE);
    }

    /**
     * speedIndex must be 1 to 6 for a row to appear selected; the value given here replaces the
     * field's default of 3.
     */
    public static void showSpeedDialog(Activity activity, int speedIndex, OnSpeedSelectedListener listener) {
        SpeedDialog dialog = new SpeedDialog(activity);
        dialog.listener = listener;
        dialog.speedIndex = speedIndex;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_multiple);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("播放速度");
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        initViews();
        // The spacer gets a 55 dp bottom margin when TimeUtils.hasNavigationBar reports true and
        // 10 dp otherwise; the cast requires its parent to be a LinearLayout.
        View navPlaceholder = findViewById(R.id.view);
        LinearLayout.LayoutParams navParams = (LinearLayout.LayoutParams) navPlaceholder.getLayoutParams();
        if (TimeUtils.hasNavigationBar(activity)){
            navParams.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            navParams.bottomMargin = CoreUtils.dpToPixel(10);
        }
        navPlaceholder.setLayoutParams(navParams);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }
}
