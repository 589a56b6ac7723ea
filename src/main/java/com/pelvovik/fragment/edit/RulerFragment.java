/*
 * Edits the draft's ruler settings: locking, visibility, horizontal and vertical line counts, and
 * a visible-area flag. The RulerInfo is taken from the current draft, or created and stored there
 * when absent, so each change mutates the draft's own object. After each change, applyRulerInfo
 * pushes it to the views supplied through setListener. The radio group chooses which count the
 * seek bar edits, and seek bar index i stands for i + 3 lines. initViews must run before
 * loadRulerInfo, because loading writes into the views.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.ui.edit.RulerView;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.edit.callback.EditorView;

public class RulerFragment extends BaseFragment {

    private EditorView host;
    private RadioGroup menuGroup;
    private CheckBox lockingBox;
    private CheckBox visibleBox;
    private LinearLayout areaLayout;
    private CheckBox areaBox;
    private ListSeekBarView valueBar;
    private RulerViews rulerViews;
    /**
     * Stays null until a draft is found; handlers ignore input meanwhile.
     */
    private RulerInfo rulerInfo;

    private void applyRulerInfo() {
        // Without a RulerViews listener, changes stay in rulerInfo and appear on a later apply.
        if (rulerViews != null && rulerInfo != null) {
            rulerViews.getRulerView().setRulerInfo(rulerInfo);
            rulerViews.getDragView().setVisibleArea(rulerInfo.isVisibleArea());
        }
    }

    private void loadRulerInfo() {
        ShortVideoInfoImp videoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (videoInfoImp != null) {
            rulerInfo = videoInfoImp.getRulerInfo();
            if (rulerInfo == null) {
                rulerInfo = new RulerInfo();
                videoInfoImp.setRulerInfo(rulerInfo);
            }
            // These setChecked calls can fire the change listeners, which only write the same
            // values back.
            lockingBox.setChecked(rulerInfo.isLocking());
            visibleBox.setChecked(rulerInfo.isVisible());
            areaBox.setChecked(rulerInfo.isVisibleArea());

            // Any tab other than horizontal, including the area tab, loads the vertical count; a
            // count of 5 gives index 2.
            if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                valueBar.setIndex(rulerInfo.getHorizontalNum() - 3);
            } else {
                valueBar.setIndex(rulerInfo.getVerticalNum() - 3);
            }
            applyRulerInfo();
        }
    }

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        lockingBox = (CheckBox) findView(R.id.cbLocking);
        lockingBox.setOnCheckedChangeListener(this::onLockingChanged);
        visibleBox = (CheckBox) findView(R.id.cbVisible);
        visibleBox.setOnCheckedChangeListener(this::onVisibleChanged);
        areaLayout = (LinearLayout) findView(R.id.llArea);
        // Line counts offered by the seek bar: 3 to 12
        valueBar = (ListSeekBarView) findView(R.id.lsbValue);
        ArrayList<String> data = new ArrayList<>();
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        data.add("8");
        data.add("9");
        data.add("10");
        data.add("11");
        data.add("12");
        // Index 0 shows "3" and index 9 shows "12", matching the +3 offset used on read and write.
        valueBar.setData(data, 9);
        valueBar.setTextSize(CoreUtils.dpToPixel(16.0F));
        valueBar.setSeparation(10);
        valueBar.setListener(this::onValueSelected);
        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        menuGroup.setOnCheckedChangeListener(this::onMenuChecked);
        areaBox = (CheckBox) findView(R.id.cbArea);
        areaBox.setOnCheckedChangeListener(this::onAreaChanged);
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    private void onLockingChanged(CompoundButton v, boolean checked) {
        if (rulerInfo != null) {
            rulerInfo.setLocking(checked);
            applyRulerInfo();
        }
    }

    private void onVisibleChanged(CompoundButton buttonView, boolean isChecked) {
        if (rulerInfo != null) {
            rulerInfo.setVisible(isChecked);
            applyRulerInfo();
        }
    }

    private void onValueSelected(int position, String object) {
        if (rulerInfo != null) {
            if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                // Index 4 stores 7 lines.
                rulerInfo.setHorizontalNum(3 + position);
            } else {
                rulerInfo.setVerticalNum(3 + position);
            }
            applyRulerInfo();
        }
    }

    /**
     * The area tab hides the count controls. The other tabs restore them only once rulerInfo is
     * loaded, and they move the seek bar to the stored count.
     */
    private void onMenuChecked(RadioGroup v, int checkedId) {
        if (checkedId == R.id.rbArea) {
            areaLayout.setVisibility(View.VISIBLE);
            valueBar.setVisibility(View.GONE);
            lockingBox.setVisibility(View.GONE);
            visibleBox.setVisibility(View.GONE);
        } else {
            if (rulerInfo != null) {
                areaLayout.setVisibility(View.GONE);
                valueBar.setVisibility(View.VISIBLE);
                lockingBox.setVisibility(View.VISIBLE);
                visibleBox.setVisibility(View.VISIBLE);
                if (checkedId == R.id.rbHorizontal) {
                    valueBar.setIndex(rulerInfo.getHorizontalNum() - 3);
                } else if (checkedId == R.id.rbVertical) {
                    valueBar.setIndex(rulerInfo.getVerticalNum() - 3);
                }
            }
        }
    }

    private void onAreaChanged(CompoundButton buttonView, boolean isChecked) {
        if (rulerInfo != null) {
            rulerInfo.setVisibleArea(isChecked);
            applyRulerInfo();
        }
    }

    public static RulerFragment newInstance() {
        return new RulerFragment();
    }

    @Override
    public int onBackPressed2() {
        // Only unlocks the editor; there is no background work to cancel.
        host.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_ruler, container, false);
        initViews();
        loadRulerInfo();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads so the controls reflect the draft's current ruler.
            loadRulerInfo();
        }
    }

    public void setListener(RulerViews listener) {
        rulerViews = listener;
    }

    /**
     * Supplied by the host so ruler changes are drawn on the ruler overlay and the drag view.
     */
    public interface RulerViews {

        RulerView getRulerView();

        EditDragView getDragView();
    }
}
