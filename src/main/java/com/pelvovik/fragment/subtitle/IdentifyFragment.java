/*
 * Collects the options for subtitle recognition: which source to use, whether the clear switch is
 * on, and, for some ASR models, a sort picked from a searchable panel. The confirm button reports
 * these through IdentifyListener.onConfirm, and the next button reports onCancel. onCreateView
 * loads the sort list into IdentifyFragmentViewModel only for the two model names it checks, and
 * onSortsLoaded shows the current sort's name. The panel is a ViewStub inflated on first use; back
 * hides it before deferring to the base fragment.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.sort.SortSelectListener;
import app.sort.SearchPanel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.vm.IdentifyFragmentViewModel;

import java.util.List;

public class IdentifyFragment extends BaseFragment {

    private IdentifyListener listener;

    private RadioButton videoRadio;
    private RadioButton audioRadio;
    private RadioButton recordingRadio;
    private Switch clearSwitch;

    private ViewStub moreStub;
    private View morePanel;
    private LinearLayout layoutContainer;
    private TextView moreText;
    private SearchPanel sortPopup;
    private ISortApi currentSort;
    private IdentifyFragmentViewModel viewModel;

    private boolean audioEnabled;
    private boolean recordingEnabled = false;

    private void bindViews() {
        View.OnClickListener listener = view -> onSureClicked(view);
        findView(R.id.btnSure).setOnClickListener(listener);
        videoRadio = findView(R.id.rb_only_video);
        audioRadio = findView(R.id.rb_only_audio);
        recordingRadio = findView(R.id.rb_only_recording);
        clearSwitch = findView(R.id.sw_clear);
    }

    private void onSureClicked(View view) {
        if (listener != null) {
            // The radio buttons map to source codes in order: video 1, audio 2, recording 3, and 0
            // when none is checked. The sort is sent as its id, or as null when no sort was loaded
            // or chosen.
            int source = 0;
            if (videoRadio.isChecked()) {
                source = 1;
            } else if (audioRadio.isChecked()) {
                source = 2;
            } else if (recordingRadio.isChecked()) {
                source = 3;
            }
            listener.onConfirm(source, clearSwitch.isChecked(), currentSort != null ? currentSort.getId() : null);
        }
    }

    private void onSortsLoaded(List<ISortApi> sorts) {
        if (sorts != null && sorts.size() > 0) {
            // A sort chosen earlier is kept when the list reloads; otherwise the first entry
            // becomes current. A null or empty list leaves the label unchanged.
            if (currentSort == null) {
                currentSort = sorts.get(0);
            }
            moreText.setText(currentSort.getName());
        }
    }

    /**
     * 取消按钮点击事件
     * <p>
     * 取消按钮点击后，直接取消识别
     */
    private void onNextClicked(View view) {
        if (this.listener != null) {
            listener.onCancel();
        }
    }

    private void onMoreClicked(View view) {
            showMorePanel();
    }


    /**
     * 创建 IdentifyFragment 的新实例
     *
     * @return IdentifyFragment 实例
     */
    public static IdentifyFragment newInstance() {
        Bundle args = new Bundle();

        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showMorePanel() {
        // The first call inflates the stub, which replaces it in the layout, and later calls show
        // it again through the same ViewStub reference. Each call builds a fresh SearchPanel from
        // the list the LiveData holds at that moment and shows it in whatever container
        // setLayoutContainer supplied.
        if (moreStub == null) {
            moreStub = rootView.findViewById(R.id.vStubMoreLayout);
            morePanel = moreStub.inflate();
        } else {
            moreStub.setVisibility(View.VISIBLE);
        }
        sortPopup = new SearchPanel(rootView, viewModel.getSortList().getValue());
        sortPopup.show(rootView, layoutContainer, new SortSelectListener() {
            @Override
            public void select(int position, ISortApi item) {
                // Choosing a sort only updates the fragment's state and the label; nothing is
                // reported until confirm.
                currentSort = item;
                moreText.setText(item.getName());
            }

            @Override
            public void cancel() {
                // Cancelling goes through onBackPressed2, so the panel is hidden the same way as
                // by the back key.
                onBackPressed2();
            }

            @Override
            public ISortApi getCurrent() {
                return currentSort;
            }
        });
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public void setLayoutContainer(LinearLayout layoutContainer) {
        this.layoutContainer = layoutContainer;
    }

    @Override
    public int onBackPressed2() {
        // While the panel is visible, back hides the keyboard, detaches the panel's listeners,
        // hides the stub and returns -1 to mark the event handled. Otherwise the base fragment
        // decides.
        if (morePanel != null && morePanel.getVisibility() == View.VISIBLE) {
            if (sortPopup != null) {
                sortPopup.hideKeyboardIfShown();
            }
            sortPopup.hideKeyboardIfShown();
            sortPopup.detachListeners();
            moreStub.setVisibility(View.GONE);
            return -1;
        }
        return super.onBackPressed2();
    }

    /**
     * 创建并返回识别字幕界面的视图
     * <p>
     * 加载并显示识别字幕界面的布局文件，同时设置按钮点击事件监听器
     *
     * @param inflater           布局填充器
     * @param container          视图容器
     * @param savedInstanceState 保存的实例状态
     * @return 创建的视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_identify, container, false);
        viewModel = new ViewModelProvider(this).get(IdentifyFragmentViewModel.class);
        viewModel.getSortList().observe(getViewLifecycleOwner(), this::onSortsLoaded);
        bindViews();
        // 设置下一步按钮点击事件
        findView(R.id.ivNext).setOnClickListener(this::onNextClicked);
        moreText = findView(R.id.tvMore);
        moreText.setOnClickListener(this::onMoreClicked);
        String model = SdkEntry.getSdkService().getUIConfig().getAsrModel();
        // The sort label is shown, and sorts are requested, only for these two model names. For
        // any other model the panel cannot be opened, and confirm sends a null sort.
        if (TextUtils.equals(model, "fast-whisper") || TextUtils.equals(model, "asr_tencent")) {
            viewModel.loadSort(requireContext(),
                    SdkEntry.getSdkService().getUIConfig().getAsrModel());
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flags are applied only here, so setAudioEnabled and setRecordingEnabled take effect
        // only if they are called before the view is created. Both default to false.
        audioRadio.setEnabled(audioEnabled);
        recordingRadio.setEnabled(recordingEnabled);
    }

    public void setListener(IdentifyListener listener) {
        this.listener = listener;
    }

    public interface IdentifyListener {
        void onConfirm(int media, boolean filter, String sort);

        void onCancel();
    }
}
