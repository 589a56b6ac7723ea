package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.RectF;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.pelvovik.R;
import com.pelvovik.model.EffectFilterInfo;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

import grid.GridLayoutSpec;
import grid.SpliceControl;

/**
 * The splice cells' blend (their edges fade into the neighbours by a strength of 0 to 1) and the
 * selected cell's menu: replace, rotate, mirror.
 */
public class BlendController {

    /** The blend's parameters: its strength, then the cell's place in the frame (fractions). */
    static final String[] MARKS = {"blendStrength", "cellLeft", "cellTop", "cellRight", "cellBottom"};

    private final SpliceControl control;

    public BlendController(SpliceControl control) {
        this.control = control;
    }

    /** The blend effect with its parameters at their defaults (no blend, the whole frame). */
    public EffectFilterInfo createFilterInfo(Context context) {
        EffectFilterInfo info = new EffectFilterInfo("blend", null, null, 0, "splice");
        ArrayList<UniformParam> params = new ArrayList<>();
        float[] defaults = {0, 0, 0, 1, 1};
        for (int i = 0; i < MARKS.length; i++) {
            UniformParam param = new UniformParam(MARKS[i]);
            param.getFrameArray().add(new UniformParam.Frame(defaults[i]));
            params.add(param);
        }
        info.setParamList(params);
        return info;
    }

    /**
     * Sets the blend of one cell: its strength and the cell's bounds. With ownParams the
     * parameters are first made the cell's own copies, so that cells do not share them.
     */
    public void applyBlend(MediaObject media, List<UniformParam> params, GridLayoutSpec spec, float strength, boolean ownParams) {
        if (params == null) {
            return;
        }
        RectF bounds = spec == null ? new RectF(0, 0, 1, 1) : spec.getBounds();
        float[] values = {strength, bounds.left, bounds.top, bounds.right, bounds.bottom};
        for (int i = 0; i < params.size(); i++) {
            UniformParam param = params.get(i);
            if (ownParams) {
                param = param.copy();
                params.set(i, param);
            }
            for (int m = 0; m < MARKS.length; m++) {
                if (MARKS[m].equals(param.getMark())) {
                    for (UniformParam.Frame frame : param.getFrameArray()) {
                        frame.value = values[m];
                    }
                }
            }
        }
    }

    /** Flips the medium horizontally or vertically, on top of a flip it has. */
    public void mirror(boolean horizontal, MediaObject media) {
        FlipType type = media.getFlipType() == null ? FlipType.FLIP_TYPE_NONE : media.getFlipType();
        boolean h = type == FlipType.FLIP_TYPE_HORIZONTAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = type == FlipType.FLIP_TYPE_VERTICAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        media.setFlipType(h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                : h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE);
    }

    /** The cell menu at anchor; onDismiss runs when it closes. */
    public void showMenu(View anchor, Runnable onDismiss) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        Menu items = menu.getMenu();
        items.add(0, 0, 0, R.string.replace);
        items.add(0, 1, 1, R.string.rotate);
        items.add(0, 2, 2, R.string.mirror_hor);
        items.add(0, 3, 3, R.string.mirror_ver);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    control.onReplaceMedia();
                    break;
                case 1:
                    control.onRotate();
                    break;
                case 2:
                    control.onMirrorHorizontal();
                    break;
                default:
                    control.onMirrorVertical();
                    break;
            }
            return true;
        });
        menu.setOnDismissListener(m -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        menu.show();
    }
}
