/*
 * Builds the text menu bar for a picture-in-picture text: it wires each button to one
 * PipTextMenuListener method and lays the buttons out horizontally by setting left margins
 * computed from the screen width. onCreateView inflates the layout, then initViews measures sizes
 * and attaches click handlers, then updateLayout(1) shows the reduced page. updateLayout hides or
 * shows the eight editing buttons by page and passes the visible count to computeButtonMargins.
 * Its two results become the first button's margin and the gap before each later button. The
 * listener must be set through setListener before any button is clicked.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.DialogUtils;
import app.media.TimeUtils;

/**
 * 画中画文字菜单界面
 */
public class PipTextMenuFragment extends BaseFragment {

    /**
     * 菜单点击回调
     */
    private PipTextMenuListener listener;
    /**
     * Minimum gap in pixels; the 20 here is replaced by 4dp in initViews, which runs before any
     * layout is computed.
     */
    private int minSpacing = 20;
    /**
     * Button width in pixels, 52dp once initViews has run; like screenWidth it is zero until then.
     */
    private int buttonWidth = 0;
    private int screenWidth;

    /**
     * 根据屏幕宽度和按钮数量计算按钮的左边距
     *
     * @param countButton 当前页面一共多少
     * @return [0] 按钮之间的间距, [1] 第一个按钮的左边距
     */
    private int[] computeButtonMargins(int countButton) {
        // A fixed 30dp left inset is taken off the screen width before spacing is shared out, and
        // it is added back into firstMargin in every branch.
        int marginLeft = CoreUtils.dip2px(getContext(), 30);
        int availableWidth = screenWidth - marginLeft;
        int spacing;
        int firstMargin;
        // Zero or one button: the button is centred in the available width, and this branch also
        // keeps the (countButton - 1) divisions below from dividing by zero. Example with
        // marginLeft 90, screenWidth 1080 and buttonWidth 156: spacing = (990 - 156) / 2 = 417,
        // firstMargin = 507.
        if (countButton <= 1) {
            spacing = (availableWidth - this.buttonWidth) / 2;
            firstMargin = marginLeft + spacing;
        } else if (countButton <= 2) {
            int edgeMargin = CoreUtils.dip2px(getContext(), 90);
            spacing = (availableWidth - this.buttonWidth * countButton - edgeMargin * 2) / (countButton - 1);
            firstMargin = marginLeft + edgeMargin;
        } else if (countButton > 3) {
            int idSpacing = (availableWidth - (this.buttonWidth * countButton)) / (countButton + 1);
            int minMargin = Math.max(this.minSpacing, idSpacing);
            firstMargin = marginLeft + minMargin;
            spacing = computeSpacing(countButton, buttonWidth, firstMargin, minMargin);
        } else {
            int edgeMargin = CoreUtils.dip2px(getContext(), 70);
            spacing = (availableWidth - this.buttonWidth * countButton - edgeMargin * 2) / (countButton - 1);
            firstMargin = marginLeft + edgeMargin;
        }
        return new int[]{spacing, firstMargin};
    }

    /**
     * Delegates to TimeUtils; the last parameter receives minMargin from the caller, not the
     * minSpacing field.
     */
    private int computeSpacing(int countButton, int buttonWidth, int tempLeft, int spacing) {
        return
                TimeUtils.computeSpacing(countButton, buttonWidth, tempLeft, spacing);
    }

    // 点击 确认
    private void onConfirmClick(View view) {
        // There is no null check, so setListener must have been called before any click reaches
        // these handlers.
        this.listener.onSure();
    }

    private void onEditClick(View view) {
        this.listener.onTextEdit();
    }

    private void onAddClick(View view) {
        this.listener.onNewTextAdd();
    }

    private void onColorClick(View view) {
        this.listener.onTextColor();
    }

    private void onCopyClick(View view) {
        this.listener.onTextCopy();
    }

    private void onLevelClick(View view) {
        this.listener.onTextLevel();
    }

    private void onDeleteClick(View view) {
        this.listener.onTextDelete();
    }

    private void onStyleClick(View view) {
        this.listener.onTextStyle();
    }

    private void onFlowerClick(View view) {
        this.listener.onTextFlower();
    }

    private void onAlignClick(View view) {
        this.listener.onTextAlign();
    }

    public static PipTextMenuFragment newInstance() {
        Bundle args = new Bundle();
        PipTextMenuFragment fragmentOne = new PipTextMenuFragment();
        fragmentOne.setArguments(args);
        return fragmentOne;
    }

    public void setListener(PipTextMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before updateLayout, since computeButtonMargins reads the three sizes set here.
     */
    public void initViews() {

        buttonWidth = CoreUtils.dip2px(getContext(), 52);
        minSpacing = CoreUtils.dip2px(getContext(), 4);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        // rb_cancel_2 acts as the confirm button; unlike the others it gets no margin in
        // updateLayout.
        findView(R.id.rb_cancel_2).setOnClickListener(this::onConfirmClick);
        findView(R.id.btn_text_edit).setOnClickListener(v -> onEditClick(v));
        findView(R.id.btn_new_text_add).setOnClickListener(v -> onAddClick(v));
        findView(R.id.btn_text_color).setOnClickListener(this::onColorClick);
        findView(R.id.btn_text_copy).setOnClickListener(v -> onCopyClick(v));
        findView(R.id.btn_text_level).setOnClickListener(this::onLevelClick);
        findView(R.id.btn_text_delete).setOnClickListener(v -> onDeleteClick(v));
        findView(R.id.btn_text_style).setOnClickListener(v -> onStyleClick(v));
        findView(R.id.btn_text_flower).setOnClickListener(v -> onFlowerClick(v));
        findView(R.id.btn_text_align).setOnClickListener(v -> onAlignClick(v));

    }

    /**
     * Page 1 hides the eight editing buttons, leaving the add button as the only visible one in
     * the margined group; any other page shows them all.
     */
    public void updateLayout(int pagePosition) {
        findView(R.id.btn_text_style).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_edit).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_copy).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_color).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_level).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_flower).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_align).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text_delete).setVisibility(pagePosition == 1 ? View.GONE : View.VISIBLE);

        // The visible button count is passed. Page 1, where only the add button of this
        // group stays visible, therefore takes the centring branch.
        int[] buttonMargins = computeButtonMargins(pagePosition == 1 ? 1 : 9);

        // The add button is the leftmost of the margined buttons and takes firstMargin; every
        // button after it takes the inter-button spacing.
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) findView(R.id.btn_new_text_add).getLayoutParams();
        layoutParams3.setMargins(buttonMargins[1], 0, 0, 0);
        findView(R.id.btn_new_text_add).setLayoutParams(layoutParams3);

        // Margins are also written on hidden buttons; a GONE view takes no space in a
        // LinearLayout, so these margins only matter once a page shows the button again.
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) findView(R.id.btn_text_style).getLayoutParams();
        layoutParams4.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_style).setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) findView(R.id.btn_text_edit).getLayoutParams();
        layoutParams11.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_edit).setLayoutParams(layoutParams11);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) findView(R.id.btn_text_copy).getLayoutParams();
        layoutParams5.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_copy).setLayoutParams(layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) findView(R.id.btn_text_level).getLayoutParams();
        layoutParams6.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_level).setLayoutParams(layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) findView(R.id.btn_text_color).getLayoutParams();
        layoutParams7.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_color).setLayoutParams(layoutParams7);
        LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) findView(R.id.btn_text_flower).getLayoutParams();
        layoutParams8.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_flower).setLayoutParams(layoutParams8);
        LinearLayout.LayoutParams layoutParams9 = (LinearLayout.LayoutParams) findView(R.id.btn_text_align).getLayoutParams();
        layoutParams9.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_align).setLayoutParams(layoutParams9);
        LinearLayout.LayoutParams layoutParams10 = (LinearLayout.LayoutParams) findView(R.id.btn_text_delete).getLayoutParams();
        layoutParams10.setMargins(buttonMargins[0], 0, 0, 0);
        findView(R.id.btn_text_delete).setLayoutParams(layoutParams10);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is set first because initViews and updateLayout look up the buttons through
        // findView right after.
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_pip_text_menu_layout, container, false);
        initViews();
        // The menu starts in the page-1 state, with only the add button of the margined group
        // shown.
        updateLayout(1);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the inflated view hierarchy, so the fragment holds no views between onDestroyView
        // and a later onCreateView.
        rootView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogUtils.notifyViewCreated();
    }

    /**
     * Receives the menu actions; each button click calls exactly one of these methods, with onSure
     * for the confirm button.
     */
    public interface PipTextMenuListener {
        void onSure();

        void onTextEdit();

        void onNewTextAdd();

        void onTextColor();

        void onTextCopy();

        void onTextLevel();

        void onTextDelete();

        void onTextStyle();

        void onTextFlower();

        void onTextAlign();
    }
}
