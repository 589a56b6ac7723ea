/*
 * Provides a screen for editing a material template: it draws the template's units, lets the user
 * select, move, crop, copy, delete and restyle them, and keeps a side list of those units in sync.
 * The template arrives through the intent and is handed to a MaterialDrawer, which both the
 * drawing view and the touch view share. Gestures on the touch view and taps in the list end up in
 * the same modify, delete, copy and set-top paths, and those paths change the template's units in
 * place. Each settings panel slides up in a bottom menu layout and reports changes as numeric type
 * codes. After every change the views are redrawn and the list is rebound.
 */
package com.dalmeren.material;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.subviews.SettingShapeView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import app.util.ScreenUtils;

import app.editor.model.MenuAction;

import app.util2.ToastUtils2;

import io.reactivex.disposables.Disposable;

import callback.SettingChangedListener;

import io.reactivex.Observer;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the template, its drawer, the two overlaid views and a sorted list of the template's
 * units. All the handlers below work on these objects, so they expect initViews to have set them
 * up first.
 */
public class TemplateEditActivity extends BaseActivity {
    private RecyclerView listView;
    /**
     * Renders the template through the shared drawer; touchView lies over it with the same aspect
     * ratio and handles selection and gestures.
     */
    private MaterialTemplateView templateView;
    private MaterialTemplateTouchView touchView;
    private DrawUnitAdapter drawUnitAdapter;
    /**
     * Copy of the template's units, kept sorted by DrawUnit's natural order for the list; every
     * add, remove or reorder in the template has to be mirrored here, and the list then re-sorted.
     */
    private ArrayList<DrawUnit> drawUnits;
    private MaterialTemplate template;
    private MaterialDrawer drawer;
    /**
     * Host for the sliding settings panel. Its height is 0 when hidden and 200dp while a panel is
     * shown.
     */
    private LinearLayout menuContentLayout;
    /**
     * Set by showMenuContent and cleared by hideMenuContentLayout.
     */
    private boolean menuVisible = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_edit);
    }

    /**
     * Builds the editor from the MaterialTemplate that the intent carries as a Serializable under
     * "material_template". The getSerializableExtra result is dereferenced straight away, so a
     * missing extra fails at once with a NullPointerException.
     */
    @Override
    protected void initViews() {
        setTitleBar("编辑模板", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        template = (MaterialTemplate) getIntent().getSerializableExtra("material_template");
        // Resets scale, center and rotation so the template is edited at scale 1 with no offset or
        // turn, whatever transform it had before.
        template.setScale(1f);
        template.setCenterX(0f);
        template.setCenterY(0f);
        template.setRotateDegree(0);
        drawer = new MaterialDrawer();
        drawer.setMaterialTemplate(this, template);
        templateView = findViewById(R.id.edit_view);
        touchView = findViewById(R.id.touch_view);
        // Both views get the template's size as a ConstraintLayout ratio "width:height", so they
        // cover the same box. For example, a 1080 by 1920 template gives "1080:1920".
        ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) templateView.getLayoutParams();
        cl.dimensionRatio = template.getWidth() + ":" + template.getHeight();
        templateView.setLayoutParams(cl);
        cl = (ConstraintLayout.LayoutParams) touchView.getLayoutParams();
        cl.dimensionRatio = template.getWidth() + ":" + template.getHeight();
        touchView.setLayoutParams(cl);
        templateView.setDrawer(drawer);
        // Gesture callbacks from the touch view. Each one changes the template or the list and
        // then asks the affected views to redraw.
        touchView.setData(drawer, new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView v, DrawUnit drawUnit) {
                // Picks the settings panel by the unit's runtime type. An image unit matches none
                // of these branches, so this handler opens no panel for it.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    modifyTextLine2((MaterialTextLineInfo) drawUnit);
                } else if (drawUnit instanceof RoundRectangle) {
                    modifyRoundRectangle((RoundRectangle) drawUnit);
                } else if (drawUnit instanceof Circle) {
                    modifyCircle((Circle) drawUnit);
                } else if (drawUnit instanceof Line) {
                    modifyLine((Line) drawUnit);
                } else if (drawUnit instanceof CornerRectangle) {
                    modifyCornerRectangle((CornerRectangle) drawUnit);
                } else if (drawUnit instanceof Ring) {
                    modifyRing((Ring) drawUnit);
                }
            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView v, DrawUnit drawUnit) {

            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView v, MaterialTextLineInfo tl) {

            }

            // Deletion happens only after the prompt is confirmed. The unit is then removed from
            // the template, the touch view and the sorted list, in that order, so that no view
            // keeps a unit the template no longer has.
            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView templateTouchView, DrawUnit drawUnit) {
                PromptDialog promptDialog = new PromptDialog(TemplateEditActivity.this, "确定删除吗？", (dialog, isConfirm) -> {
                    dialog.dismiss();
                    if (isConfirm) {
                        if (template != null) {
                            template.removeDrawUnit(drawUnit);
                            templateView.postInvalidate();
                            templateTouchView.onDrawUnitRemoved(drawUnit);
                            drawUnits.remove(drawUnit);
                            drawUnitAdapter.notifyDataSetChanged();
                        }
                    }
                });
                promptDialog.show();
            }

            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView templateTouchView, DrawUnit drawUnit) {
                // drawUnit may be null here. The adapter is still notified in that case so that
                // the list's selection display is refreshed.
                if (drawUnit != null) {
                    // Scrolls only when the unit is found in the list. indexOf returns -1 for a
                    // unit not in drawUnits, and that case is skipped.
                    int index = drawUnits.indexOf(drawUnit);
                    if (index >= 0) {
                        listView.smoothScrollToPosition(index);
                    }
                }
                drawUnitAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView v, DrawUnit drawUnit) {
                templateView.postInvalidate();
            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView v, ImgDrawUnit imgDrawUnit) {
                // Opens the crop dialog on the chosen image unit. Cancelling leaves the unit's
                // crop unchanged.
                CropLansoPicLayerDialog cropLansoPicLayerDialog = new CropLansoPicLayerDialog(TemplateEditActivity.this);
                cropLansoPicLayerDialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF cropRect) {
                        // The crop arrives as a RectF of fractions of the image and is stored as
                        // is; both the template view and the touch view are redrawn here.
                        imgDrawUnit.setCropPercent(cropRect);
                        templateView.postInvalidate();
                        v.postInvalidate();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                cropLansoPicLayerDialog.setImgDrawUnit(imgDrawUnit);
                cropLansoPicLayerDialog.show();
            }

            @Override
            public void onSetTop(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                setTopDrawUnit(drawUnit);
            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView templateTouchView, ImgDrawUnit drawUnit) {
                replaceImage(drawUnit);
            }
        });
        // The vertical list shows drawUnits in sorted order. Its callbacks feed into the same
        // handlers that the touch view uses.
        listView = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(mLinearLayoutManager);
        drawUnits = new ArrayList<>();
        drawUnits.addAll(template.getAllDrawUnits());
        // Sorting uses DrawUnit's own compareTo, and every later add or set-top sorts again so
        // that list positions keep that order.
        Collections.sort(drawUnits);
        drawUnitAdapter = new DrawUnitAdapter(this, drawUnits, new DrawUnitAdapter.OnDrawUnitActionListener() {
            @Override
            public void onSelect(DrawUnit drawUnit) {
                touchView.setTouchedDrawUnit(drawUnit);
            }

            @Override
            public void onCopy(DrawUnit drawUnit) {
                // Only text line units can be copied. For any other type the prompt is not shown.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    PromptDialog promptDialog = new PromptDialog(TemplateEditActivity.this, "确定复制吗？", (dialog, isConfirm) -> {
                        dialog.dismiss();
                        if (isConfirm) {
                            Toast.makeText(TemplateEditActivity.this, "拷贝成功", Toast.LENGTH_LONG).show();
                            // The copy is a clone with fresh ids from updateId on its LineInfo and
                            // from resetId on the clone, so it can be told apart from the source.
                            // The source is deselected and the clone becomes the selected, touched
                            // unit.
                            drawUnit.setSelected(false);
                            MaterialTextLineInfo tl = (MaterialTextLineInfo) drawUnit;
                            tl = tl.clone();
                            tl.getLineInfo().updateId();
                            tl.setSelected(true);
                            tl.resetId();
                            template.addDrawUnit(tl);
                            drawUnits.add(tl);
                            touchView.setTouchedDrawUnit(tl);
                            Collections.sort(drawUnits);
                            // onTextChange rebuilds the drawer's text and calls refreshViews,
                            // which also rebinds the adapter after the list was re-sorted.
                            onTextChange();
                        }
                    });
                    promptDialog.show();
                }
            }

            @Override
            public void onModify(DrawUnit drawUnit) {
                // Matches the touch view's dispatch but adds one more case: an image unit here
                // opens the media picker to replace its picture.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    modifyTextLine2((MaterialTextLineInfo) drawUnit);
                } else if (drawUnit instanceof RoundRectangle) {
                    modifyRoundRectangle((RoundRectangle) drawUnit);
                } else if (drawUnit instanceof Circle) {
                    modifyCircle((Circle) drawUnit);
                } else if (drawUnit instanceof Line) {
                    modifyLine((Line) drawUnit);
                } else if (drawUnit instanceof CornerRectangle) {
                    modifyCornerRectangle((CornerRectangle) drawUnit);
                } else if (drawUnit instanceof Ring) {
                    modifyRing((Ring) drawUnit);
                } else if (drawUnit instanceof ImgDrawUnit) {
                    replaceImage((ImgDrawUnit) drawUnit);
                }
            }

            @Override
            public void onSetTop(DrawUnit drawUnit) {
                setTopDrawUnit(drawUnit);
            }

            // A visibility toggle in the list only needs both views redrawn. The template's units
            // are not reordered or re-sorted.
            @Override
            public void onVisibilityChanged(DrawUnit drawUnit) {
                templateView.postInvalidate();
                touchView.postInvalidate();
            }
        });
        listView.setAdapter(drawUnitAdapter);
        menuContentLayout = findViewById(R.id.menuContentLayout);
    }

    /**
     * postInvalidate schedules a redraw of both views. notifyDataSetChanged rebinds every list
     * row, because the handlers change units in place and do not track which rows changed.
     */
    private void refreshViews() {
        templateView.postInvalidate();
        touchView.postInvalidate();
        drawUnitAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the panel down by its current height over 300 ms, then empties it and sets its height
     * to 0. menuVisible is cleared even on the early return, which happens when no panel is shown.
     */
    @Override
    protected void hideMenuContentLayout() {
        menuVisible = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int startHeight = menuContentLayout.getHeight();
        Animator s = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, startHeight);
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Views are removed and the height is reset only once the slide ends, so the panel
                // stays on screen while it moves.
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                rl.height = 0;
                menuContentLayout.setLayoutParams(rl);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(s);
        set.start();
    }

    @Override
    protected void showMenuContent(View v) {
        menuVisible = true;
        int height = ScreenUtils.dp2px(this, 200);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        rl.height = height;
        menuContentLayout.setLayoutParams(rl);
        menuContentLayout.setTranslationY(height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(v, lp);
        ObjectAnimator s = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        s.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(s);
        set.start();
    }

    @Override
    protected void onTextChange() {
        drawer.initText(this);
        refreshViews();
    }

    @Override
    protected void modifyRoundRectangle(RoundRectangle roundRectangle) {
        SettingShapeView editLayersView = new SettingShapeView(this);
        // Each type code carries its own payload type: a MenuAction for colors and a Float for
        // sizes. A payload of the wrong type makes the cast throw ClassCastException. Code -1
        // closes the panel, and every call, including -1, ends with refreshViews.
        editLayersView.setUpRoundRectangle(roundRectangle, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                switch (type) {
                    case 165: {
                        roundRectangle.setSolidColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 166: {
                        roundRectangle.setBorderColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 167: {
                        roundRectangle.setStrokeWidth((float) obj);
                        break;
                    }
                    // Width change about the current horizontal center; top and bottom stay the
                    // same. Example: left 100, right 300 gives center 200, and a new width of 80
                    // gives left 160 and right 240.
                    case 168: {
                        RectF rectF = roundRectangle.getArea();
                        float x = rectF.centerX();
                        float y = (float) obj;
                        roundRectangle.setArea(new RectF(x - y / 2, rectF.top, x + y / 2, rectF.bottom));
                        break;
                    }
                    // Height change about the vertical center, with left and right kept. The
                    // variable named x holds centerY here.
                    case 169: {
                        RectF rectF = roundRectangle.getArea();
                        float x = rectF.centerY();
                        float y = (float) obj;
                        roundRectangle.setArea(new RectF(rectF.left, x - y / 2, rectF.right, x + y / 2));
                        break;
                    }
                    // One value sets both corner radii, so the corners stay circular and not
                    // elliptical.
                    case 170: {
                        float y = (float) obj;
                        roundRectangle.setRadiusX(y);
                        roundRectangle.setRadiusY(y);
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                    }
                }
                refreshViews();
            }
        });
        showMenuContent(editLayersView);
    }

    @Override
    protected void modifyCircle(Circle circle) {
        SettingShapeView editLayersView = new SettingShapeView(this);
        editLayersView.setUpCircle(circle, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                switch (type) {
                    case 165: {
                        circle.setSolidColor(((MenuAction) obj).getValue());
                        break;
                    }
                    // An empty MenuAction value sets the solid color to an empty string. Otherwise
                    // the value is split on commas, and the resulting array of color strings is
                    // passed to the array overload of setSolidColor.
                    case 3: {
                        MenuAction ma = (MenuAction) obj;
                        String v = ma.getValue();
                        if (TextUtils.isEmpty(v)) {
                            circle.setSolidColor("");
                        } else {
                            String[] s = v.split(",");
                            circle.setSolidColor(s, 1);
                        }
                        break;
                    }
                    case 166: {
                        circle.setBorderColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 167: {
                        circle.setStrokeWidth((float) obj);
                        break;
                    }
                    // Size change keeps the circle's center and makes its area a square of side z.
                    // Example: center (200, 200) and z 50 give the rectangle 175, 175, 225, 225.
                    case 168: {
                        RectF rectF = circle.getArea();
                        float x = rectF.centerX();
                        float y = rectF.centerY();
                        float z = (float) obj;
                        circle.setArea(new RectF(x - z / 2, y - z / 2, x + z / 2, y + z / 2));
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                        break;
                    }
                }
                refreshViews();
            }
        });
        showMenuContent(editLayersView);
    }

    @Override
    protected void modifyCornerRectangle(CornerRectangle corner) {
        SettingShapeView editLayersView = new SettingShapeView(this);
        editLayersView.setUpCornerRectangle(corner, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                switch (type) {
                    case 165: {
                        corner.setSolidColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 166: {
                        corner.setBorderColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 167: {
                        corner.setStrokeWidth((float) obj);
                        break;
                    }
                    // Same width edit as for the round rectangle: the area is centered
                    // horizontally, and top and bottom are unchanged.
                    case 168: {
                        RectF rectF = corner.getArea();
                        float x = rectF.centerX();
                        float y = (float) obj;
                        corner.setArea(new RectF(x - y / 2, rectF.top, x + y / 2, rectF.bottom));
                        break;
                    }
                    // Height edit centered on centerY, which is kept in the variable x. Left and
                    // right are unchanged.
                    case 169: {
                        RectF rectF = corner.getArea();
                        float x = rectF.centerY();
                        float y = (float) obj;
                        corner.setArea(new RectF(rectF.left, x - y / 2, rectF.right, x + y / 2));
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                    }
                }
                refreshViews();
            }
        });
        showMenuContent(editLayersView);
    }

    @Override
    protected void modifyLine(Line line) {
        SettingShapeView editLayersView = new SettingShapeView(this);
        editLayersView.setUpLine(line, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                // A line reacts to only two settings: color (165) and stroke width (167). Any
                // other code just causes a redraw.
                switch (type) {
                    case 165: {
                        line.setSolidColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 167: {
                        line.setStokeWidth((float) obj);
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                    }
                }
                refreshViews();
            }
        });
        showMenuContent(editLayersView);
    }

    @Override
    protected void modifyRing(Ring ring) {
        SettingShapeView editLayersView = new SettingShapeView(this);
        editLayersView.setUpRing(ring, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                switch (type) {
                    // One float sets both the x and y outer radii, so the outer edge stays round.
                    // Code 172 does the same for the inner radii.
                    case 171:
                        ring.setOutRadiusX((float) obj);
                        ring.setOutRadiusY((float) obj);
                        break;
                    case 172:
                        ring.setInRadiusX((float) obj);
                        ring.setInRadiusY((float) obj);
                        break;
                    case 165: {
                        ring.setSolidColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 166: {
                        ring.setBorderColor(((MenuAction) obj).getValue());
                        break;
                    }
                    case 167: {
                        ring.setStrokeWidth((float) obj);
                        break;
                    }
                    // The width and height codes reshape the ring's area the same way as for the
                    // rectangles, each about the area's center.
                    case 168: {
                        RectF rectF = ring.getArea();
                        float x = rectF.centerX();
                        float y = (float) obj;
                        ring.setArea(new RectF(x - y / 2, rectF.top, x + y / 2, rectF.bottom));
                        break;
                    }
                    case 169: {
                        RectF rectF = ring.getArea();
                        float x = rectF.centerY();
                        float y = (float) obj;
                        ring.setArea(new RectF(rectF.left, x - y / 2, rectF.right, x + y / 2));
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                    }
                }
                refreshViews();
            }
        });
        showMenuContent(editLayersView);
    }

    private void modifyTextLine2(MaterialTextLineInfo material_text) {
        showTextEditMenu(material_text);
    }

    /**
     * Builds the text settings panel around the unit's LineInfo. Each setting changes that
     * LineInfo and then calls onTextChange so the drawer rebuilds its text, except code -1, which
     * only closes the panel.
     */
    private void showTextEditMenu(MaterialTextLineInfo materialTextLineInfo) {
        LineInfo lineInfo = materialTextLineInfo.getLineInfo();
        menuContentLayout.removeAllViews();
        SettingTextView editLayersView = new SettingTextView(this);
        editLayersView.setUpForText(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                switch (type) {
                    // The new string resets render mode to 0 and clears the word list, so word
                    // data from the old string is not carried over to the new one.
                    case 117: {
                        lineInfo.setStr((String) obj);
                        lineInfo.setRenderMode(0);
                        lineInfo.setWordInfos(null);
                        onTextChange();
                        break;
                    }
                    case 7: {
                        LineInfo.setColorType(((MenuAction) obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    }
                    case 2: {
                        String font = (String) obj;
                        setTextFont(font, lineInfo);
                        onTextChange();
                        break;
                    }
                    case 118: {
                        lineInfo.setTextSize((int) obj);
                        onTextChange();
                        break;
                    }
                    case 3: {
                        LineInfo.setTextGradientColors(((MenuAction) obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    }
                    // If a non-empty border color is chosen while the border width is 0, the width
                    // is raised to 1, so choosing a color also gives the border a nonzero width.
                    // An empty color leaves the width unchanged.
                    case 158: {
                        String ma = ((MenuAction) obj).getValue();
                        lineInfo.setBorderColor(ma);
                        if (!TextUtils.isEmpty(ma)) {
                            if (lineInfo.getBorderWidth() == 0) {
                                lineInfo.setBorderWidth(1);
                            }
                        }
                        onTextChange();
                        break;
                    }
                    // These two codes only rebuild the text here. The callback applies no value
                    // for them.
                    case 157:
                    case 159: {
                        onTextChange();
                        break;
                    }
                    case 155: {
                        LineInfo.setTextShaderColor(((MenuAction) obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    }
                    // The MenuAction value must be a decimal integer, or parseInt throws
                    // NumberFormatException. Vertical text stores it as its Y alignment and
                    // horizontal text as its X alignment. onAlignIndexChange is then given the
                    // unit's area and the template view's pixel size.
                    case 47: {
                        int idx = Integer.parseInt(((MenuAction) obj).getValue());
                        if (lineInfo.isVertical()) {
                            lineInfo.setAlignY(idx);
                        } else {
                            lineInfo.setAlignX(idx);
                        }
                        LineInfo.onAlignIndexChange(materialTextLineInfo.getArea(), lineInfo, templateView.getWidth(), templateView.getHeight());
                        onTextChange();
                        break;
                    }
                    // Word spacing and line spacing (code 62) parse their MenuAction value as a
                    // float. A non-numeric value throws NumberFormatException.
                    case 48: {
                        float space = Float.parseFloat(((MenuAction) obj).getValue());
                        lineInfo.setWordMargin(space);
                        onTextChange();
                        break;
                    }
                    case 62: {
                        float space = Float.parseFloat(((MenuAction) obj).getValue());
                        lineInfo.setLineMargin(space);
                        onTextChange();
                        break;
                    }
                    case 4: {
                        MenuAction menuAction = (MenuAction) obj;
                        lineInfo.setMask(menuAction.getValue());
                        onTextChange();
                        break;
                    }
                    case 73: {
                        String v = ((MenuAction) obj).getValue();
                        LineInfo.setMultiColorType(v, lineInfo);
                        onTextChange();
                        break;
                    }
                    case -1: {
                        hideMenuContentLayout();
                        break;
                    }
                }
            }
        }, lineInfo);
        showMenuContent(editLayersView);
    }

    /**
     * Applies the font to the line and to each of its words, because words carry their own
     * typeface. A null word list is skipped, and in that case only the line's font path changes.
     */
    private void setTextFont(String fontFileName, LineInfo lineInfo) {
        lineInfo.setFontPath(fontFileName);
        if (lineInfo.getWordInfos() != null) {
            for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                wordInfo.setTypeface(fontFileName);
            }
        }
    }

    /**
     * Replaces an image unit's picture with a file picked through MediaSelector. An empty path or
     * a file that does not exist only shows a toast and leaves the unit unchanged.
     */
    private void replaceImage(ImgDrawUnit imgDrawUnit) {
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String filePath) {
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    // The replacement runs inside Observable.create. RxJava passes anything thrown
                    // by replacePath to onError, so a failed import closes the progress dialog and
                    // shows a toast, and the activity does not crash.
                    Observable<Boolean> observable = Observable.create(emitter -> {
                        imgDrawUnit.replacePath(TemplateEditActivity.this, filePath);
                        emitter.onNext(true);
                    });
                    showProgressDialog(false, "素材导入中");
                    ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onNext(Boolean r) {
                            // Success closes the progress dialog shown just before subscribing,
                            // then redraws everything with the new picture.
                            dismissProgressDialog();
                            refreshViews();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ToastUtils2.showShort(activity, "素材导入失败，请选择其他素材！");
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
                } else {
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                }
            }
        });
    }

    /**
     * Lets the drawer move the unit to the top, then re-sorts the list to match the new order and
     * scrolls the list to its last entry. Both views are then redrawn.
     */
    private void setTopDrawUnit(DrawUnit drawUnit) {
        drawer.setTop(drawUnit);
        Collections.sort(drawUnits);
        drawUnitAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(drawUnits.size() - 1);
        touchView.postInvalidate();
        templateView.postInvalidate();
    }
}
