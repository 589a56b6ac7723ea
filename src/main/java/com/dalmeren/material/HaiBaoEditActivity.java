/*
 * Runs a poster editor that keeps a MaterialTemplate of draw units (shapes, images, text lines and
 * a background) and keeps a sorted mirror list of those units for a RecyclerView. A MaterialDrawer
 * renders the template into the template view, and a touch view overlays it to handle selecting,
 * moving, deleting, cropping and editing. Each edit updates both the template and drawUnits. It
 * then calls refreshViews, or onTextChange for text, so the drawing, the overlay and the list stay
 * in step. initViews must create the drawer, touch view wiring and adapter before applyTemplate
 * runs, because applyTemplate uses all of them. Saving renders the drawer into a bitmap at
 * canvasWidth by canvasHeight, scaled up from the template's 600-unit width, writes a PNG, posts
 * SAVE_SUCCESS and closes the screen.
 */
package com.dalmeren.material;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.BitmapFileUtils;
import utils.MediaScanUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.SubtitleEditor;
import com.dalmeren.component.CanvasSizeDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ShapeSelectDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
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
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import app.editor.model.MenuAction;
import app.util2.ToastUtils2;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * 海报编辑
 */
public class HaiBaoEditActivity extends BaseActivity {
    /**
     * Draws the template through the shared drawer; its measured width and height also set the
     * height given to new shapes and images.
     */
    private MaterialTemplateView templateView;
    /**
     * Overlay on top of templateView that reports selection, moves, deletes, crops and edit
     * requests through the OperateListener set in setupTouchView.
     */
    private MaterialTemplateTouchView touchView;
    /**
     * Template being edited; replaced wholesale by importTemplate, after which applyTemplate must
     * run to resync the views and the list.
     */
    private MaterialTemplate template;
    /**
     * Shared between the on-screen view and exportPoster, so the exported image comes from the
     * same drawing code as the preview.
     */
    private MaterialDrawer drawer;
    private RecyclerView recyclerView;
    /**
     * Mirror of the template's units in DrawUnit sort order; the adapter holds this same list
     * object, so each change here must be followed by notifyDataSetChanged.
     */
    private ArrayList<DrawUnit> drawUnits;
    private DrawUnitAdapter drawUnitAdapter;
    private LinearLayout menuContentLayout;
    /**
     * Set to true by showMenuContent and to false by hideMenuContentLayout.
     */
    private boolean menuVisible = false;
    /**
     * Pixel width of the exported poster; the template's own width is 600 units, so export scales
     * by canvasWidth / 600.
     */
    private float canvasWidth = 1080;
    /**
     * Pixel height of the export; applyTemplate recomputes it from the template's aspect ratio,
     * and the canvas size dialog can overwrite it.
     */
    private float canvasHeight = 1920;


    private void addCircle() {
        // Gives the new shape a width of 300 and a height of 300 scaled by the view's
        // height-to-width ratio, e.g. a 540x960 view gives 300 * 960 / 540 = 533.3. If the view is
        // not laid out yet (width 0), float division yields Infinity or NaN rather than throwing.
        float height = templateView.getHeight() * 300f / templateView.getWidth();
        BaseShape shape = Circle.createShape(300, height);
        // The unit is added to the template, which is what gets drawn, and to drawUnits, which is
        // what gets listed; both are needed.
        template.addDrawUnit(shape);
        drawUnits.add(shape);
        // Re-sorting after every add keeps the list in DrawUnit's compareTo order instead of
        // append order.
        Collections.sort(drawUnits);
        refreshViews();
    }

    /**
     * Follows the same add, sort and refresh steps as addCircle, with a corner-rectangle shape.
     */
    private void addCornerRectangle() {
        float height = templateView.getHeight() * 300f / templateView.getWidth();
        BaseShape shape = CornerRectangle.createShape(300, height);
        template.addDrawUnit(shape);
        drawUnits.add(shape);
        Collections.sort(drawUnits);
        refreshViews();
    }

    private void addImageUnit() {
        // The shape is created only from inside the selector callback, once a path has come back.
        new MediaSelector(this).selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                // Rejects an empty path or a missing file with a toast before any loading starts.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                    return;
                }

                // Image loading and the list update go in execute; refreshing the views is left to
                // onFinish.
                decorateRx2(new DecorateTask() {
                    @Override
                    public void execute() {
                        // Same 300-wide sizing as the shape adders, with the view's aspect ratio
                        // applied to the height.
                        float height = templateView.getHeight() * 300f / templateView.getWidth();
                        ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(HaiBaoEditActivity.this, path, 300, height);
                        template.addDrawUnit(imgDrawUnit);
                        drawUnits.add(imgDrawUnit);
                        Collections.sort(drawUnits);
                    }

                    @Override
                    public void onFinish() {
                        refreshViews();
                    }
                });
            }
        });
    }

    /**
     * Same add, sort and refresh steps as addCircle, with a line shape.
     */
    private void addLine() {
        float height = templateView.getHeight() * 300f / templateView.getWidth();
        BaseShape shape = Line.createShape(300, height);
        template.addDrawUnit(shape);
        drawUnits.add(shape);
        Collections.sort(drawUnits);
        refreshViews();
    }

    /**
     * Same add, sort and refresh steps as addCircle, with a ring shape.
     */
    private void addRing() {
        float height = templateView.getHeight() * 300f / templateView.getWidth();
        BaseShape shape = Ring.createShape(300, height);
        template.addDrawUnit(shape);
        drawUnits.add(shape);
        Collections.sort(drawUnits);
        refreshViews();
    }

    /**
     * Same add, sort and refresh steps as addCircle, with a round-rectangle shape.
     */
    private void addRoundRectangle() {
        float height = templateView.getHeight() * 300f / templateView.getWidth();
        BaseShape shape = RoundRectangle.createShape(300, height);
        template.addDrawUnit(shape);
        drawUnits.add(shape);
        Collections.sort(drawUnits);
        refreshViews();
    }

    /**
     * Each shape choice in the dialog maps to exactly one of the add methods above; nothing is
     * added until the user picks one.
     */
    private void showAddShapeMenu() {
        ShapeSelectDialog shapeSelectDialog = new ShapeSelectDialog(this);
        shapeSelectDialog.setShapeListener(new ShapeSelectDialog.ShapeSelectListener() {
            @Override
            public void onCornerRectangleSelected() {
                addCornerRectangle();
            }

            @Override
            public void onLineSelected() {
                addLine();
            }

            @Override
            public void onRingSelected() {
                addRing();
            }

            @Override
            public void onRoundRectangleSelected() {
                addRoundRectangle();
            }

            @Override
            public void onCircleSelected() {
                addCircle();
            }
        });
        shapeSelectDialog.show();
    }

    private void addText() {
        MaterialTextLineInfo materialTextLineInfo;
        // Builds a new text line with fixed defaults: size 72, colour #FEE231, start time 0, the
        // default font, and a sub-line max width of 600, which matches the template's 600-unit
        // width.
        LineInfo lineInfo = new LineInfo();
        lineInfo.setStr("添加文字");
        // Gives the line a fresh id so it does not collide with existing lines.
        lineInfo.updateId();
        lineInfo.setFontPath(FileManager.get().getDefaultFontPath());
        lineInfo.setTextSize(72);
        lineInfo.setSubLineMaxWidth(600);
        lineInfo.setTextColor("#FEE231");
        lineInfo.setBeginTime(0);
        materialTextLineInfo = new MaterialTextLineInfo(lineInfo, null, 0);
        template.addDrawUnit(materialTextLineInfo);
        drawUnits.add(materialTextLineInfo);
        Collections.sort(drawUnits);
        // Text goes through onTextChange rather than refreshViews, so drawer.initText runs for the
        // new line before the redraw.
        onTextChange();
    }

    /**
     * 导入模板
     */
    private void importTemplate() {
        new MediaSelector(this).selectMaterialTemplate(new MediaSelector.MaterialTemplateCallback() {
            @Override
            public void onTemplateCaptured(MaterialTemplate materialTemplate) {
                // Resets the imported template's scale to 1.0 before it becomes current.
                materialTemplate.setScale(1.0f);
                template = materialTemplate;
                // Resyncs the view ratios, the drawer and the list to the new template.
                applyTemplate();
            }
        });
    }

    private void setupDrawUnitList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the drawUnits list itself, so later edits to drawUnits show up
        // after a notifyDataSetChanged.
        drawUnitAdapter = new DrawUnitAdapter(this, drawUnits, new DrawUnitAdapter.OnDrawUnitActionListener() {
            @Override
            public void onVisibilityChanged(DrawUnit drawUnit) {
                // Hiding or showing a unit changes only how it is drawn, so both views are redrawn
                // and the list is left as it is.
                templateView.postInvalidate();
                touchView.postInvalidate();
            }

            @Override
            public void onCopy(DrawUnit drawUnit) {
                // Only text units can be copied; a copy request for any other unit type is
                // ignored.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    new PromptDialog(HaiBaoEditActivity.this, "确定复制吗？", (dialog1, okButtonPressed) -> copyTextUnit(drawUnit, dialog1, okButtonPressed)).show();

                }
            }

            // Runs when the confirm dialog closes; the dialog is always dismissed, and the copy
            // happens only if OK was pressed.
            private void copyTextUnit(DrawUnit drawUnit, Dialog dialog1, boolean okButtonPressed) {
                dialog1.dismiss();
                if (okButtonPressed) {
                    Toast.makeText(HaiBaoEditActivity.this, "拷贝成功", Toast.LENGTH_LONG).show();
                    // The original is deselected so the new copy is the only selected unit.
                    drawUnit.setSelected(false);
                    MaterialTextLineInfo materialTextLineInfo = ((MaterialTextLineInfo) drawUnit).clone();
                    // The clone gets a new line id and, through resetId, a new unit id, so it is
                    // not treated as the same unit as its source.
                    materialTextLineInfo.getLineInfo().updateId();
                    materialTextLineInfo.setSelected(true);
                    materialTextLineInfo.resetId();
                    template.addDrawUnit(materialTextLineInfo);
                    drawUnits.add(materialTextLineInfo);
                    // Points the touch view at the copy so its handles follow the new unit.
                    touchView.setTouchedDrawUnit(materialTextLineInfo);
                    Collections.sort(drawUnits);
                    // Calls onTextChange so the drawer prepares the copied text before redrawing.
                    onTextChange();
                }
            }

            @Override
            public void onSelect(DrawUnit drawUnit) {
                touchView.setTouchedDrawUnit(drawUnit);
            }

            @Override
            public void onModify(DrawUnit drawUnit) {
                // Routes a list edit to the matching editor, and the first instanceof that matches
                // decides. Image units open image replacement, and a unit of any other type does
                // nothing.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    editText((MaterialTextLineInfo) drawUnit);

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
                confirmBringToTop(drawUnit);
            }
        });
        recyclerView.setAdapter(drawUnitAdapter);
    }

    private void setupTouchView() {
        // Passes the drawer so the overlay works from the same drawing state as templateView.
        touchView.setData(drawer, new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Deleting always asks for confirmation first.
                new PromptDialog(HaiBaoEditActivity.this, "确定删除吗？", (dialog1, okButtonPressed) -> confirmDelete(drawUnit, materialTemplateTouchView, dialog1, okButtonPressed)).show();
            }

            private void confirmDelete(DrawUnit drawUnit, MaterialTemplateTouchView materialTemplateTouchView, Dialog dialog1, boolean okButtonPressed) {
                dialog1.dismiss();
                // Nothing is removed unless OK was pressed and a template exists.
                if (okButtonPressed && template != null) {
                    // Removes the unit from the template, the drawing, the touch overlay's state
                    // and the list, then refreshes the adapter, so no view still holds the removed
                    // unit.
                    template.removeDrawUnit(drawUnit);
                    templateView.postInvalidate();
                    materialTemplateTouchView.onDrawUnitRemoved(drawUnit);
                    drawUnits.remove(drawUnit);
                    drawUnitAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView materialTemplateTouchView, ImgDrawUnit imgDrawUnit) {
                // Opens a crop dialog for the image. A result is stored as a crop rectangle on the
                // unit, and cancelling leaves the unit unchanged.
                CropLansoPicLayerDialog cropPicLayerDialog = new CropLansoPicLayerDialog(HaiBaoEditActivity.this);
                cropPicLayerDialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCancel() {
                        // empty
                    }

                    @Override
                    public void onCropped(RectF rectF) {
                        imgDrawUnit.setCropPercent(rectF);
                        refreshViews();
                    }
                });
                cropPicLayerDialog.setImgDrawUnit(imgDrawUnit);
                cropPicLayerDialog.show();
            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Uses the same dispatch as the list's onModify but has no image branch; overlay
                // image edits come in through onReplacePic instead.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    editText((MaterialTextLineInfo) drawUnit);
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
            public void onDrawUnitPosChange(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Only the drawing is invalidated here; the list is not notified, because moving a
                // unit does not change list order.
                templateView.postInvalidate();
            }

            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Scrolls the list to the newly selected unit if it is in the list. A null
                // selection skips the scroll, but the adapter is still notified so row
                // highlighting updates.
                if (drawUnit != null) {
                    int index = drawUnits.indexOf(drawUnit);
                    if (index >= 0) {
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
                drawUnitAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView materialTemplateTouchView, ImgDrawUnit imgDrawUnit) {
                // The background image is not replaced directly; the background menu opens
                // instead, so the user can pick a colour or another image.
                if (imgDrawUnit.isBg()) {
                    showBackgroundMenu();
                } else {
                    replaceImage(imgDrawUnit);
                }
            }

            @Override
            public void onSetTop(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                confirmBringToTop(drawUnit);

            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView materialTemplateTouchView, MaterialTextLineInfo materialTextLineInfo) {
                // Converts the line into a Subtitle for SubtitleEditor, then writes the edited
                // result back into the same LineInfo.
                Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity, materialTextLineInfo.getLineInfo());
                SubtitleEditor subtitleEditor = new SubtitleEditor(HaiBaoEditActivity.this);
                subtitleEditor.edit(subtitle, true, 0, 0, false, new SubtitleEditor.EditCallback() {
                    @Override
                    public void onEditComplete(Subtitle subtitle, boolean fromAddTemplate) {
                        // Results flagged fromAddTemplate are not written back into this line.
                        if (!fromAddTemplate) {
                            Subtitle.subtitle2LineInfo(HaiBaoEditActivity.this, materialTextLineInfo.getLineInfo(), subtitle);
                            onTextChange();
                        }
                    }
                });
            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // empty
            }
        });
    }


    /**
     * 导出海报图片
     */
    private void exportPoster(ObservableEmitter emitter) throws Exception {
        // Renders the poster at export resolution, e.g. 1080x1920 ARGB_8888 at 4 bytes per pixel
        // is 8,294,400 bytes. The float sizes are truncated by the int cast.
        Bitmap bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // Maps template units to pixels: with canvasWidth 1080 the factor is 1080 / 600 = 1.8, so
        // a 600x1067 template fills about 1080x1920.6, which the 1920-pixel bitmap holds.
        float multi = canvasWidth / (float) 600;
        canvas.scale(multi, multi);
        drawer.draw(this, canvas, 0);
        // The file name uses the current time in milliseconds.
        String outPath = FileManager.get().getOutImagePath("poster_" + System.currentTimeMillis() + ".png");
        BitmapFileUtils.saveBitmap(outPath, bitmap);
        // Scans the saved file so it appears in the device's media store.
        MediaScanUtils.scanFile(this, outPath);
        // Emits the output path; the subscriber in saveAndExit closes the screen only after this
        // value arrives.
        emitter.onNext(outPath);
    }

    /**
     * Confirm-dialog handler: dismisses the dialog, and only on OK asks the drawer to move the
     * unit to the top, re-sorts the list to the new order, scrolls to its last row and redraws.
     */
    private void bringToTop(DrawUnit drawUnit, Dialog dialog, boolean okButtonPressed) {
        dialog.dismiss();
        if (okButtonPressed) {
            drawer.setTop(drawUnit);
            Collections.sort(drawUnits);
            recyclerView.smoothScrollToPosition(drawUnits.size() - 1);
            refreshViews();
        }
    }

    /**
     * 替换图片
     */
    private void replaceImage(ImgDrawUnit imgDrawUnit) {
        new MediaSelector(this).selectImage(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                // Swaps the image file inside the existing unit, keeping its place and settings,
                // then emits true.
                Observable observable = Observable.create(emitter -> {
                    imgDrawUnit.replacePath(HaiBaoEditActivity.this, path);
                    emitter.onNext(true);
                });
                // The progress dialog is shown before subscribing, and both onNext and onError
                // dismiss it. A failure leaves the old image in place and shows no message.
                showProgressDialog(false, "素材导入中");

                ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        dismissProgressDialog();
                        refreshViews();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
            }
        });
    }

    /**
     * Text units are edited through the bottom settings panel.
     */
    private void editText(MaterialTextLineInfo materialTextLineInfo) {
        showTextSettings(materialTextLineInfo);
    }

    /**
     * Keeps the template 600 units wide and derives its height from the chosen pixel size, e.g.
     * 1080x1920 gives 600 * 1920 / 1080 = 1066.7.
     */
    private void updateCanvasSize() {
        template.setWidth(600);
        template.setHeight(600 * canvasHeight / canvasWidth);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) templateView.getLayoutParams();
        // The ratio string is built from floats, such as 1080.0:1920.0. Both views get the same
        // ratio so the overlay stays aligned with the drawing.
        layoutParams.dimensionRatio = canvasWidth + ":" + canvasHeight;
        templateView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) touchView.getLayoutParams();
        layoutParams.dimensionRatio = canvasWidth + ":" + canvasHeight;
        touchView.setLayoutParams(layoutParams);
    }

    private void refreshViews() {
        templateView.postInvalidate();
        touchView.postInvalidate();
        drawUnitAdapter.notifyDataSetChanged();
    }


    /**
     * Sizes both views to the template's aspect ratio, clears the overlay selection, recomputes
     * canvasHeight, hands the template to the drawer and rebuilds the unit list from it.
     */
    private void applyTemplate() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) templateView.getLayoutParams();
        layoutParams.dimensionRatio = template.getWidth() + ":" + template.getHeight();
        templateView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) touchView.getLayoutParams();
        layoutParams.dimensionRatio = template.getWidth() + ":" + template.getHeight();
        touchView.setLayoutParams(layoutParams);
        // Drops any selection left over from the previous template, which could point at a unit
        // that no longer exists.
        touchView.clearSelect();

        // Keeps the export width and derives the height, e.g. 1080 * 1067 / 600 = 1920.6, which
        // exportPoster truncates to 1920.
        canvasHeight = canvasWidth * template.getHeight() / template.getWidth();
        drawer.setMaterialTemplate(this, template);
        templateView.postInvalidate();
        // Clears the list and refills it from the template, so units of the old template do not
        // linger in the list.
        drawUnits.clear();
        drawUnits.addAll(template.getAllDrawUnits());
        Collections.sort(drawUnits);
        drawUnitAdapter.notifyDataSetChanged();
    }

    private void saveAndExit() {
        // If checkUserVip returns false, nothing is exported and the screen stays open.
        if (!checkUserVip()) {
            return;
        }

        // exportPoster runs inside the Observable, and its exceptions reach onError.
        Observable observable = Observable.create(emitter -> {
            exportPoster(emitter);
        });
        showProgressDialog(false, "图片导出中");

        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<String>() {
            @Override
            public void onNext(String result) {
                dismissProgressDialog();
                // A SAVE_SUCCESS MessageEvent is handed to EventBus before the screen closes. The
                // activity only finishes after a successful export.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                // On failure the progress dialog closes, a toast is shown and the editor stays
                // open, so the user can retry.
                Toast.makeText(HaiBaoEditActivity.this, "图片生成失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }


    private void showBackgroundMenu() {
        // Clears any earlier panel so only the background view is shown.
        menuContentLayout.removeAllViews();
        SettingBackgroundView backgroundView = new SettingBackgroundView(this);
        backgroundView.setUpForMaterialTemplateEdit(new SettingChangedListener() {

            @Override
            public void onSettingChanged(int type, Object param) {
                // Type codes from the background panel: -1 closes the panel, 8 sets an image
                // background from the MenuAction value, and 7 sets a solid colour.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 8) {
                    MenuAction ma = (MenuAction) param;
                    String value = ma.getValue();
                    // The image background is set inside an Observable, with a progress dialog
                    // shown while it runs.
                    Observable observable = Observable.create(emitter -> {
                                replaceBackground(value, emitter);
                            }
                    );
                    showProgressDialog(false, "素材导入中");

                    ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onNext(Boolean result) {
                            dismissProgressDialog();
                            refreshViews();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
                } else if (type == 7) {
                    MenuAction ma = (MenuAction) param;
                    // Switching to a colour first removes the current image background from the
                    // list, then clears it from the template, so no list row stays for a unit that
                    // is not drawn.
                    ImgDrawUnit imgBackground = template.getImgBackground();
                    if (imgBackground != null) {
                        drawUnits.remove(imgBackground);
                    }

                    template.setImgBackground(HaiBaoEditActivity.this, null);
                    template.setBgColor(ma.getValue());
                    refreshViews();
                }
            }

            // Sets the image background and clears the background colour, so only the image is
            // used. A returned unit is added to the list and sorted; a null return adds nothing.
            private void replaceBackground(String value, ObservableEmitter emitter) throws Exception {
                ImgDrawUnit imgDrawUnit = template.setImgBackground(HaiBaoEditActivity.this, value);
                template.setBgColor(null);
                if (imgDrawUnit != null) {
                    drawUnits.add(imgDrawUnit);
                    Collections.sort(drawUnits);
                }
                emitter.onNext(true);
            }
        });
        showMenuContent(backgroundView);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, and it opens with the current
     * export size.
     */
    private void showCanvasSizeDialog() {
        CanvasSizeDialog canvasSizeDialog = new CanvasSizeDialog(this);
        canvasSizeDialog.setCancelable(false);
        canvasSizeDialog.setCanvasSize((int) canvasWidth, (int) canvasHeight);
        canvasSizeDialog.setSizeListener(new CanvasSizeDialog.SizeSelectListener() {
            @Override
            public void onSizeSelected(int[] size) {
                // size[0] is the width and size[1] the height; a null result leaves the canvas
                // unchanged.
                if (size != null) {
                    canvasWidth = size[0];
                    canvasHeight = size[1];
                    updateCanvasSize();
                }
            }
        });
        canvasSizeDialog.show();
    }

    /**
     * All changes go straight into the unit's LineInfo; each branch then calls onTextChange so the
     * drawer prepares the text again and redraws.
     */
    private void showTextSettings(MaterialTextLineInfo materialTextLineInfo) {
        LineInfo textLineInfo = materialTextLineInfo.getLineInfo();
        menuContentLayout.removeAllViews();
        SettingTextView settingTextView = new SettingTextView(this);
        settingTextView.setUpForText(new SettingChangedListener() {


            @Override
            public void onSettingChanged(int type, Object object) {
                // Type codes from the text panel: -1 closes, 2 font, 117 text, 118 size, 48 word
                // spacing, 62 line spacing, 47 alignment, 7 colour, 73 multi-colour, 155 shader
                // colour, 158 border colour, 3 gradient, 4 mask.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 2) {
                    String fontPath = (String) object;
                    setTextFont(fontPath, textLineInfo);
                    onTextChange();
                } else if (type == 117) {
                    // New text resets the render mode to 0 and drops the per-word data, so
                    // word-level styling from the old text is not applied to the new string.
                    textLineInfo.setStr((String) object);
                    textLineInfo.setRenderMode(0);
                    textLineInfo.setWordInfos(null);
                    onTextChange();
                } else if (type == 118) {
                    textLineInfo.setTextSize((Integer) object);
                    onTextChange();
                } else if (type == 48) {
                    MenuAction ma = (MenuAction) object;
                    // The spacing value is parsed from the MenuAction string; a non-numeric value
                    // throws NumberFormatException.
                    float margin = Float.parseFloat(ma.getValue());
                    textLineInfo.setWordMargin(margin);
                    onTextChange();
                } else if (type == 62) {
                    MenuAction ma = (MenuAction) object;
                    float margin = Float.parseFloat(ma.getValue());
                    textLineInfo.setLineMargin(margin);
                    onTextChange();
                } else if (type == 47) {
                    MenuAction ma = (MenuAction) object;
                    int index = Integer.parseInt(ma.getValue());
                    // For vertical text the alignment index applies to the Y axis; for other text
                    // it applies to the X axis.
                    if (textLineInfo.isVertical()) {
                        textLineInfo.setAlignY(index);
                    } else {
                        textLineInfo.setAlignX(index);
                    }
                    // Recomputes the line's placement from its area and the view size after the
                    // alignment index changes.
                    LineInfo.onAlignIndexChange(materialTextLineInfo.getArea(), textLineInfo, templateView.getWidth(), templateView.getHeight());
                    onTextChange();
                } else if (type == 7) {
                    MenuAction ma = (MenuAction) object;
                    LineInfo.setColorType(ma.getValue(), textLineInfo);
                    onTextChange();
                } else if (type == 73) {
                    MenuAction ma = (MenuAction) object;
                    LineInfo.setMultiColorType(ma.getValue(), textLineInfo);
                    onTextChange();
                } else if (type == 155) {
                    MenuAction ma = (MenuAction) object;
                    String colorStr = ma.getValue();
                    LineInfo.setTextShaderColor(colorStr, textLineInfo);
                    onTextChange();
                } else if (type == 158) {
                    MenuAction ma = (MenuAction) object;
                    String colorStr = ma.getValue();
                    textLineInfo.setBorderColor(colorStr);
                    // Setting a border colour while the width is 0 sets the width to 1.0 so the
                    // border shows; an empty colour leaves the width as it is.
                    if (!TextUtils.isEmpty(colorStr) && textLineInfo.getBorderWidth() == 0) {
                        textLineInfo.setBorderWidth(1.0f);
                    }
                    onTextChange();
                } else if (type == 157) {
                    // Types 157 and 159 change nothing here; they only re-prepare the text and
                    // redraw.
                    onTextChange();
                } else if (type == 159) {
                    onTextChange();
                } else if (type == 3) {
                    MenuAction ma = (MenuAction) object;
                    LineInfo.setTextGradientColors(ma.getValue(), textLineInfo);
                    onTextChange();
                } else if (type == 4) {
                    MenuAction ma = (MenuAction) object;
                    textLineInfo.setMask(ma.getValue());
                    onTextChange();
                }
            }

        }, textLineInfo);
        showMenuContent(settingTextView);
    }

    private void confirmBringToTop(DrawUnit drawUnit) {
        // Both the list and the overlay use this, so bringing a unit to the top always asks for
        // confirmation first.
        new PromptDialog(HaiBaoEditActivity.this, "确定要置顶吗？", (dialog1, okButtonPressed) -> bringToTop(drawUnit, dialog1, okButtonPressed)).show();
    }

    /**
     * The font is set on the line and also on each word, because words carry their own typeface; a
     * null word list skips the loop.
     */
    private void setTextFont(String fontPath, LineInfo textLineInfo) {
        textLineInfo.setFontPath(fontPath);
        if (textLineInfo.getWordInfos() != null) {
            for (WordInfo wordInfo : textLineInfo.getWordInfos()) {
                wordInfo.setTypeface(fontPath);
            }

        }
    }


    /**
     * Opens the editor with no template, so initViews creates a blank 600x1067 one.
     */
    @Keep
    public static void start(Activity activity) {
        start(activity, null);
    }

    @Override
    protected void hideMenuContentLayout() {
        // Marked hidden even when there is nothing to animate; with no children it returns at
        // once.
        menuVisible = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }

        int menuContentHeight = menuContentLayout.getHeight();
        // Slides the panel down by its own height over 300 ms. When the animation ends it removes
        // the content and sets the height to 0 so the panel takes no space.
        Animator menuTranslationAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, menuContentHeight);
        menuTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                // The cast requires the panel's parent to be a RelativeLayout; any other parent
                // would throw ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(menuTranslationAnimator);
        animatorSet.start();
    }

    @Override
    protected void initViews() {
        setTitleBar("海报编辑", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        // Sizes each bottom menu item to 2/11 of the screen width with integer math, e.g. 1080 * 2
        // / 11 = 196 pixels.
        LinearLayout menuListView = findViewById(R.id.menu_list_view);
        int count = menuListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = menuListView.getChildAt(i);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            linearLayoutParams.width = ScreenUtils.getScreenWidth(this) * 2 / 11;
            v.setLayoutParams(linearLayoutParams);
        }

        templateView = findViewById(R.id.edit_view);
        touchView = findViewById(R.id.touch_view);
        // Takes the template passed in through start, or creates a blank 600x1067 template, which
        // matches about 1080x1920 at the 600-unit width.
        template = (MaterialTemplate) getIntent().getSerializableExtra("material_template");
        if (template == null) {
            template = new MaterialTemplate();
            template.setWidth(600);
            template.setHeight(1067);
        }

        // The drawer must exist before setupTouchView, which passes it to the overlay.
        drawer = new MaterialDrawer();
        templateView.setDrawer(drawer);

        setupTouchView();

        recyclerView = findViewById(R.id.list_view);
        // drawUnits must be created before setupDrawUnitList hands it to the adapter.
        drawUnits = new ArrayList<>();
        setupDrawUnitList();

        // Runs only after the drawer, touch view and adapter are set up, because applyTemplate
        // uses all of them.
        applyTemplate();
        // The panel is looked up after applyTemplate, which does not use it; only the menu actions
        // below need it.
        menuContentLayout = findViewById(R.id.menuContentLayout);

        findViewById(R.id.import_template).setOnClickListener(v -> importTemplate());

        findViewById(R.id.menuBackground).setOnClickListener(v -> showBackgroundMenu());

        findViewById(R.id.add_img_draw_unit).setOnClickListener(v -> addImageUnit());
        findViewById(R.id.addText).setOnClickListener(v -> addText());
        findViewById(R.id.menuAddShape).setOnClickListener(v -> showAddShapeMenu());
        findViewById(R.id.setting).setOnClickListener(v -> showCanvasSizeDialog());
    }

    @Override
    protected void modifyCircle(Circle shape) {
        SettingShapeView settingShapeView = new SettingShapeView(this);
        settingShapeView.setUpCircle(shape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object param) {
                // Type codes from the circle panel: -1 closes, 3 solid colour list, 166 border
                // colour, 165 solid colour, 167 stroke width, 168 diameter. Every call, including
                // -1, ends with refreshViews.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 3) {
                    MenuAction menuAction = (MenuAction) param;
                    String str = menuAction.getValue();
                    // An empty value clears the fill colour. Otherwise the comma-separated value
                    // is split into an array and passed with 1 as the second argument.
                    if (TextUtils.isEmpty(str)) {
                        shape.setSolidColor("");
                    } else {
                        String[] colors = str.split(",");
                        shape.setSolidColor(colors, 1);
                    }

                } else if (type == 166) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setBorderColor(menuAction.getValue());
                } else if (type == 165) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setSolidColor(menuAction.getValue());
                } else if (type == 167) {
                    // param must be a Float here, since the cast unboxes it; any other type throws
                    // ClassCastException.
                    shape.setStrokeWidth((float) param);
                } else if (type == 168) {
                    float newWidth = (float) param;
                    RectF area = shape.getArea();
                    float centerX = area.centerX();
                    float centerY = area.centerY();
                    // Resizes to a square of side newWidth around the current centre, e.g. centre
                    // (300, 500) with newWidth 200 gives left 200, top 400, right 400, bottom 600.
                    RectF newRect = new RectF(centerX - newWidth / 2, centerY - newWidth / 2, centerX + newWidth / 2, centerY + newWidth / 2);
                    shape.setArea(newRect);
                }
                refreshViews();
            }
        });
        showMenuContent(settingShapeView);
    }

    @Override
    protected void modifyCornerRectangle(CornerRectangle shape) {
        SettingShapeView settingShapeView = new SettingShapeView(this);
        settingShapeView.setUpCornerRectangle(shape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object param) {
                // Type codes from the corner-rectangle panel: -1 closes, 165 fill colour, 166
                // border colour, 167 stroke width, 168 width, 169 height.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 165) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setSolidColor(menuAction.getValue());
                } else if (type == 166) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setBorderColor(menuAction.getValue());
                } else if (type == 167) {
                    shape.setStrokeWidth((float) param);
                } else if (type == 168) {
                    float newWidth = (float) param;
                    RectF area = shape.getArea();
                    float centerX = area.centerX();
                    // Changes only the width, about the current horizontal centre; top and bottom
                    // stay where they are.
                    RectF newRect = new RectF(centerX - newWidth / 2, area.top, centerX + newWidth / 2, area.bottom);
                    shape.setArea(newRect);
                } else if (type == 169) {
                    float newHeight = (float) param;
                    RectF area = shape.getArea();
                    float centerY = area.centerY();
                    // Changes only the height, about the current vertical centre; left and right
                    // stay where they are.
                    RectF newRect = new RectF(area.left, centerY - newHeight / 2, area.right, centerY + newHeight / 2);
                    shape.setArea(newRect);
                }
                refreshViews();
            }
        });
        showMenuContent(settingShapeView);
    }

    @Override
    protected void modifyLine(Line shape) {
        SettingShapeView settingShapeView = new SettingShapeView(this);
        settingShapeView.setUpLine(shape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object param) {
                // A line takes only -1 to close, 165 for colour and 167 for stroke width; other
                // codes just redraw.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 165) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setSolidColor(menuAction.getValue());
                } else if (type == 167) {
                    shape.setStokeWidth((float) param);
                }
                refreshViews();
            }

        });
        showMenuContent(settingShapeView);
    }

    @Override
    protected void modifyRing(Ring shape) {
        SettingShapeView settingShapeView = new SettingShapeView(this);
        settingShapeView.setUpRing(shape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object param) {
                // Type codes from the ring panel: -1 closes, 166 border, 171 outer radius, 172
                // inner radius, 165 fill, 167 stroke, 168 width, 169 height.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 166) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setBorderColor(menuAction.getValue());
                } else if (type == 171) {
                    // One value sets the outer radius on both axes, so the outer edge stays
                    // circular.
                    shape.setOutRadiusX((float) param);
                    shape.setOutRadiusY((float) param);

                } else if (type == 172) {
                    // One value sets the inner radius on both axes, so the hole stays circular.
                    shape.setInRadiusX((float) param);
                    shape.setInRadiusY((float) param);
                } else if (type == 165) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setSolidColor(menuAction.getValue());
                } else if (type == 167) {
                    shape.setStrokeWidth((float) param);
                } else if (type == 168) {
                    // Width and height change independently about the centre, the same way as for
                    // the corner rectangle.
                    float newWidth = (float) param;
                    RectF area = shape.getArea();
                    float centerX = area.centerX();
                    RectF newRect = new RectF(centerX - newWidth / 2, area.top, centerX + newWidth / 2, area.bottom);
                    shape.setArea(newRect);
                } else if (type == 169) {
                    float newHeight = (float) param;
                    RectF area = shape.getArea();
                    float centerY = area.centerY();
                    RectF newRect = new RectF(area.left, centerY - newHeight / 2, area.right, centerY + newHeight / 2);
                    shape.setArea(newRect);
                }

                refreshViews();
            }

        });
        showMenuContent(settingShapeView);
    }

    @Override
    protected void modifyRoundRectangle(RoundRectangle shape) {
        SettingShapeView settingShapeView = new SettingShapeView(this);
        settingShapeView.setUpRoundRectangle(shape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object param) {
                // Same codes as the corner rectangle, plus 170, which sets one corner radius on
                // both axes.
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 166) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setBorderColor(menuAction.getValue());
                } else if (type == 165) {
                    MenuAction menuAction = (MenuAction) param;
                    shape.setSolidColor(menuAction.getValue());
                } else if (type == 167) {
                    shape.setStrokeWidth((float) param);
                } else if (type == 168) {
                    float newWidth = (float) param;
                    RectF area = shape.getArea();
                    float centerX = area.centerX();
                    RectF newRect = new RectF(centerX - newWidth / 2, area.top, centerX + newWidth / 2, area.bottom);
                    shape.setArea(newRect);
                } else if (type == 169) {
                    float newHeight = (float) param;
                    RectF area = shape.getArea();
                    float centerY = area.centerY();
                    RectF newRect = new RectF(area.left, centerY - newHeight / 2, area.right, centerY + newHeight / 2);
                    shape.setArea(newRect);
                } else if (type == 170) {
                    // Using the same radius for X and Y keeps the corners circular rather than
                    // elliptical.
                    float radius = (float) param;
                    shape.setRadiusX(radius);
                    shape.setRadiusY(radius);
                }

                refreshViews();
            }

        });
        showMenuContent(settingShapeView);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are wired in initViews.
        setContentView(R.layout.activity_hai_bao_edit);
    }

    @Override
    protected void onTextChange() {
        // Runs drawer.initText before redrawing, so text changes reach the drawer before the views
        // are invalidated.
        drawer.initText(this);
        refreshViews();
    }

    @Override
    protected void showMenuContent(View view) {
        // Shows the given view in a bottom panel 200 dp tall.
        menuVisible = true;
        int menuBarHeight = ScreenUtils.dpToPx(this, 200);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = menuBarHeight;
        menuContentLayout.setLayoutParams(layoutParams);
        // The panel starts shifted down by its full height and then animates up to 0 over 300 ms,
        // so it slides in from the bottom.
        menuContentLayout.setTranslationY(menuBarHeight);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuBarHeight);
        // Any earlier panel content is removed first, so only one settings view is shown at a
        // time.
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, layoutParams2);

        Animator menuTranslationAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", menuBarHeight, 0);
        menuTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Sets the translation to exactly 0 at the end, so the panel finishes fully in
                // place.
                menuContentLayout.setTranslationY(0);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(menuTranslationAnimator);
        animatorSet.start();
    }

    @Keep
    public static void start(Activity activity, MaterialTemplate template) {
        Intent intent = new Intent(activity, HaiBaoEditActivity.class);
        // The extra is added only for a non-null template. Its key matches the one initViews reads
        // with getSerializableExtra, where a missing extra means a blank template.
        if (template != null) {
            intent.putExtra("material_template", template);
        }
        activity.startActivity(intent);
    }

}
