/*
 * Tests PrompterSettingDialogFragment, which reads PrompterSettingParams from its arguments to set
 * up its size and speed bars and their labels. Moving a bar updates its label and calls the
 * matching listener with the value. Tapping a colour swatch reports its colour without the leading
 * hash. The listeners must be set before showNow, because the bars and swatches call them once the
 * view exists.
 */
package com.xs.prompter.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.xs.prompter.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import model.PrompterSettingParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The teleprompter's settings panel: its bars and colour swatches report size, speed and colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrompterSettingDialogFragmentTest {

    @Test
    public void barsShowAndReportTheirValueAndASwatchReportsItsColourWithoutTheHash() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrompterSettingParams params = new PrompterSettingParams();
        params.setFontSize(24);
        params.setSpeed(3);
        params.setFontColor("FD4274");
        Bundle args = new Bundle();
        // The params go in as a Serializable under the class's simple name, the key the fragment
        // reads its starting size 24 and speed 3 from.
        args.putSerializable(PrompterSettingParams.class.getSimpleName(), params);
        PrompterSettingDialogFragment fragment = new PrompterSettingDialogFragment();
        fragment.setArguments(args);
        List<Integer> sizes = new ArrayList<>();
        List<Integer> speeds = new ArrayList<>();
        List<String> colours = new ArrayList<>();
        // The listeners are Kotlin functions, so each returns Unit.INSTANCE; the checks read only
        // each list's last entry.
        fragment.setTextSizeListener(p -> { sizes.add(p); return Unit.INSTANCE; });
        fragment.setSpeedListener(p -> { speeds.add(p); return Unit.INSTANCE; });
        fragment.setFontColorListener(c -> { colours.add(c); return Unit.INSTANCE; });
        fragment.showNow(activity.getSupportFragmentManager(), "setting");
        ShadowLooper.idleMainLooper();

        TextView sizeTv = fragment.requireView().findViewById(R.id.text_size_tv);
        TextView speedTv = fragment.requireView().findViewById(R.id.animation_speed_tv);
        assertEquals("24", sizeTv.getText().toString());
        assertEquals("3", speedTv.getText().toString());

        SeekBar sizeBar = fragment.requireView().findViewById(R.id.size_seek_bar);
        SeekBar speedBar = fragment.requireView().findViewById(R.id.speed_seek_bar);
        // Setting progress both updates the labels and calls the listeners, and the shown value
        // equals the bar's progress: 30 shows as "30" and reports 30.
        sizeBar.setProgress(30);
        speedBar.setProgress(5);
        assertEquals("30", sizeTv.getText().toString());
        assertEquals("5", speedTv.getText().toString());
        assertEquals(30, (int) sizes.get(sizes.size() - 1));
        assertEquals(5, (int) speeds.get(speeds.size() - 1));

        // color.txt holds #FFFFFF#5D97FF#FD4274...: the second swatch is 5D97FF.
        RecyclerView swatches = fragment.requireView().findViewById(R.id.rv);
        // Measuring and laying out the list creates the view holders, so the holder at position 1
        // exists to be tapped.
        swatches.measure(0, 0);
        swatches.layout(0, 0, 1080, 200);
        swatches.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("5D97FF", colours.get(colours.size() - 1));
    }
}
