/*
 * Shows local templates on two ViewPager2 pages, "mine" at index 0 and "download" at index 1, with
 * tab buttons and an edit toggle. onCreateView wires the views and then starts a ScanModel scan.
 * On success the scanned lists are copied in before the pager is built; on failure the pager is
 * built from the lists as they stand. Edit mode is one flag pushed to both child pages through
 * applyEditMode, and updateTabColors turns it off. The host's ScanListener hears when a scan ends
 * and when either page reports an action.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.template.ScanModel;
import com.pelvovik.model.template.TemplateShowInfo;

import java.util.ArrayList;

/**
 * 模板本地
 */
public class TemplateLocalFragment extends BaseV4Fragment {
    // UI组件
    private ViewPager2 viewPager;
    /**
     * Rebuilt by each initPager, so it stays null until a scan has answered; every use checks for
     * null.
     */
    private TemplatePagerAdapter pagerAdapter;

    private TextView mineTab;
    private TextView downloadTab;
    private TextView editButton;

    // 模板数据
    private final ArrayList<TemplateShowInfo> mineTemplates = new ArrayList<>();
    /**
     * Both lists are handed to the child pages when the pager is built.
     */
    private final ArrayList<TemplateShowInfo> downloadTemplates = new ArrayList<>();

    // 状态管理
    private boolean editMode;
    /**
     * Tab last chosen through setCheck, passed to switchFragment as the old position; initPager
     * resets it to 0.
     */
    private int currentTab = 0;

    /**
     * onComplete follows every scan outcome; onMine and onDown follow an action on the matching
     * page.
     */
    public interface ScanListener {
        void onComplete();

        void onMine();

        void onDown();
    }

    private ScanListener listener;

    // 构造器（工厂方法）
    public static TemplateLocalFragment newInstance() {
        return new TemplateLocalFragment();
    }


    /**
     * 退出编辑模式
     */
    public int exitEditMode() {
        if (editMode) {
            editMode = false;
            editButton.setText(getString(R.string.edit_menu_edit_level_2));
            if (pagerAdapter != null) {
                pagerAdapter.applyEditMode();
            }
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_local, container, false);
        rootView = view;
        // 初始化视图组件
        initViews();
        // 加载模板数据
        loadTemplates();
        return view;
    }

    /**
     * 初始化所有视图组件并设置点击监听器
     */
    private void initViews() {
        viewPager = (ViewPager2) findView(R.id.viewpager);
        mineTab = (TextView) findView(R.id.btn_mine);
        downloadTab = (TextView) findView(R.id.btn_download);
        mineTab.setOnClickListener(v -> onMineClick(v));
        downloadTab.setOnClickListener(v -> onDownloadClick(v));

        editButton = (TextView) findView(R.id.btn_edit);
        editButton.setOnClickListener(v -> onEditClick(v));
    }

    /**
     * 扫描本地模板
     */
    private void loadTemplates() {
        // The lists are cleared before filling so that a repeated scan does not duplicate entries.
        // The pager is built before the listener hears of completion. The edit button is hidden
        // only when both lists are empty.
        new ScanModel(new ScanModel.CallBack() {
            @Override
            public void onSuccess(@NonNull final ArrayList<TemplateShowInfo> mine,
                                  @NonNull final ArrayList<TemplateShowInfo> download) {
                mineTemplates.clear();
                downloadTemplates.clear();

                mineTemplates.addAll(mine);
                downloadTemplates.addAll(download);

                initPager();
                if (listener != null) {
                    listener.onComplete();
                }
                if (downloadTemplates.size() <= 0 && mineTemplates.size() <= 0) {
                    editButton.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailed() {
                initPager();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }).scanTemplate();
    }

    private void onMineClick(View v) {
        setCheck(0);
    }

    private void onDownloadClick(View v) {
        setCheck(1);
    }

    /**
     * 编辑按钮点击事件
     */
    private void onEditClick(View v) {
        // Toggles the mode, relabels the button between cancel and edit, and pushes the new flag
        // to both pages.
        editMode = !editMode;
        editButton.setText(editMode ? getString(R.string.cancel) : getString(R.string.edit_menu_edit_level_2));
        if (pagerAdapter != null) {
            pagerAdapter.applyEditMode();
        }
    }


    /**
     * 初始化ViewPager
     */
    private void initPager() {
        // A scan that answers after the fragment has left its activity builds no pages.
        if (getContext() == null) return;
        // 设置ViewPager适配器
        pagerAdapter = new TemplatePagerAdapter(this);
        // With two pages, a limit of 2 keeps both pages alive while the other is shown.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        currentTab = 0;
        // onPageSelected also fires on swipes, so tab colours follow the pager, and switching
        // pages leaves edit mode.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
    }

    /**
     * 更新选项卡文本颜色
     *
     * @param position 选中的选项卡位置 (0=我的, 1=下载)
     */
    private void updateTabColors(int position) {
        // The selected tab turns white and the other text_enabled; any active edit mode is then
        // ended on both pages.
        if (getContext() == null) return;

        if (position == 0) {
            mineTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            downloadTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_enabled));
        } else {
            mineTab.setTextColor(ContextCompat.getColor(getContext(), R.color.text_enabled));
            downloadTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        if (editMode) {
            editMode = false;
            editButton.setText(getString(R.string.edit_menu_edit_level_2));
            if (pagerAdapter != null) {
                pagerAdapter.applyEditMode();
            }
        }
    }

    /**
     * 设置选项卡选中状态
     *
     * @param position 要选中的选项卡位置 (0=我的, 1=下载)
     */
    private void setCheck(int position) {
        // currentTab is updated only after switchFragment, so it still holds the previous tab. For
        // example, tapping "download" from "mine" calls switchFragment(0, 1), which pauses page 0
        // and resumes page 1.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.switchFragment(currentTab, position);
        }
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        currentTab = position;
        updateTabColors(position);

    }

    /**
     * ViewPager2 Fragment 适配器 (FragmentStateAdapter 实现)
     */
    private class TemplatePagerAdapter extends FragmentStateAdapter {
        /**
         * Both pages are created up front, and createFragment returns them by index.
         */
        private final ArrayList<LocalTemplateFragment> fragments = new ArrayList<>();

        public TemplatePagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            // 初始化我的模板Fragment
            LocalTemplateFragment mineFragment = LocalTemplateFragment
                    .newInstance(mineTemplates, 0);
            // Page actions are reported to the outer listener, if one is set; the position is not
            // passed on.
            mineFragment.setActionListener(position -> onMineAction(position));

            // 初始化下载模板Fragment
            LocalTemplateFragment downloadFragment = LocalTemplateFragment
                    .newInstance(downloadTemplates, 1);
            downloadFragment.setActionListener(position -> onDownloadAction(position));
            fragments.add(mineFragment);
            fragments.add(downloadFragment);
        }

        private void onMineAction(int position) {
            if (listener != null) {
                listener.onMine();
            }
        }

        private void onDownloadAction(int position) {
            if (listener != null) {
                listener.onDown();
            }
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            // 根据位置返回对应的Fragment
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * 应用编辑模式到所有Fragment
         */
        public void applyEditMode() {
            // Reads the outer editMode, so callers set the flag before calling this.
            for (LocalTemplateFragment fragment : fragments) {
                fragment.setEditMode(editMode);
            }
        }

        /**
         * 处理Fragment切换时的生命周期
         *
         * @param oldPosition 之前选中的位置
         * @param newPosition 新选中的位置
         */
        public void switchFragment(int oldPosition, int newPosition) {
            // Calls onPause and onResume on the pages directly. Indices outside 0..size-1 do
            // nothing; for example, switchFragment(0, 2) changes nothing.
            if (oldPosition >= 0 && oldPosition < fragments.size() &&
                    newPosition >= 0 && newPosition < fragments.size()) {
                // 暂停旧Fragment
                Fragment oldFragment = fragments.get(oldPosition);
                if (oldFragment != null) {
                    oldFragment.onPause();
                }
                // 恢复新Fragment
                Fragment newFragment = fragments.get(newPosition);
                if (newFragment != null) {
                    newFragment.onResume();
                }
            }
        }
    }

    /**
     * With no listener set, scan completion and page actions are not reported.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }
}
