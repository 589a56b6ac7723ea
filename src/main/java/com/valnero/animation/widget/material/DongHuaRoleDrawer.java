/*
 * Keeps an ordered list of role draw units and draws each visible one at a play time by first
 * moving it to its keyframe state, then drawing it. The same list is used for hit testing, where
 * later entries are checked first, and for a query that collects visible units whose begin-to-end
 * window covers a time. Drawing and the time query lock on the list while iterating. The setter
 * can swap in any list, including null, which the getter then replaces with an empty one.
 */
package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.annotation.Keep;

import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

import java.util.ArrayList;

@Keep
public class DongHuaRoleDrawer {

    /**
     * List order is draw order: index 0 is drawn first, so the last entry ends up on top.
     */
    private ArrayList<DongHuaRoleDrawUnit> dongHuaRoles = new ArrayList<>();

    public void draw(Context context, Canvas canvas, long currentPlayTimeUs) {
        if (dongHuaRoles != null) {
            synchronized (dongHuaRoles) {
                for (int i = 0; i < dongHuaRoles.size(); i++) {
                    if (dongHuaRoles.get(i) != null && !dongHuaRoles.get(i).isHidden()) {
                        // The state must be reset to the keyframe for this time before drawing, or
                        // the unit would draw with its previous frame's state.
                        dongHuaRoles.get(i).resetStateWithKeyFrame(currentPlayTimeUs);
                        dongHuaRoles.get(i).draw(context, canvas, currentPlayTimeUs);
                    }
                }
            }
        }
    }

    public ArrayList<DongHuaRoleDrawUnit> getDongHuaRoles() {
        // Lazily recreates the list when the setter has stored null, so callers can always add to
        // what they get back.
        if (dongHuaRoles == null) {
            this.dongHuaRoles = new ArrayList<>();
        }
        return this.dongHuaRoles;
    }

    public DrawUnit getDrawUnitTouched(float touchX, float touchY) {
        if (dongHuaRoles == null || dongHuaRoles.isEmpty()) {
            return null;
        }

        // Walks from the end because later units are drawn over earlier ones, so the topmost unit
        // under the finger wins.
        for (int i = dongHuaRoles.size() - 1; i >= 0; i --) {
            if (isDrawUnitTouched(dongHuaRoles.get(i), touchX, touchY)) {
                return dongHuaRoles.get(i);
            }
        }
        return null;
    }

    public ArrayList<DongHuaRoleDrawUnit> getRoleDrawUnitsInTime(long currentPlayTimeUs) {
        ArrayList<DongHuaRoleDrawUnit> roles = new ArrayList<>();
        if (dongHuaRoles != null) {
            synchronized (dongHuaRoles) {
                for (int i = 0; i < dongHuaRoles.size(); i++) {
                    // Both ends of the time window are inclusive: a unit spanning 1000 to 2000
                    // matches at exactly 2000.
                    if (dongHuaRoles.get(i) != null && !dongHuaRoles.get(i).isHidden()
                            && (currentPlayTimeUs >= dongHuaRoles.get(i).getBeginTimeUs()
                            && currentPlayTimeUs <= dongHuaRoles.get(i).getEndTimeUs())) {
                        roles.add(dongHuaRoles.get(i));
                    }
                }
            }
        }
        return roles;
    }

    /*
        drawUnit是否被手指touch
     */
    public boolean isDrawUnitTouched(DrawUnit drawUnit, float touchX, float touchY) {
        if (drawUnit != null && drawUnit.isDrawUnitCanTouchable()) {
            float angle = drawUnit.getRotateDegree();
            RectF dst = drawUnit.getArea();
            if (dst == null) {
                return false;
            }
            RectF tmp = new RectF(dst.left, dst.top, dst.right, dst.bottom);
            // Pads thin areas to at least 20 px around their center; a width of 8 centered at x=50
            // becomes 40 to 60, so small units stay tappable.
            if (tmp.width() < 20) {
                tmp.left = dst.centerX() - 10;
                tmp.right = dst.centerX() + 10;
            }
            if (tmp.height() < 20) {
                tmp.top = dst.centerY() - 10;
                tmp.bottom = dst.centerY() + 10;
            }
            double radians = angle * Math.PI / 180;
            // Rotates the touch point by the negative of the unit's rotation around the area's
            // center, so it can be tested against the unrotated rectangle; coordinates are cut to
            // ints first.
            Point rotatePoint = PointUtils.rotate(new Point((int) touchX, (int) touchY),
                    new Point((int) dst.centerX(), (int) dst.centerY()), -radians);
            // The bounds are strict, so a touch exactly on an edge such as x=40 does not count.
            return rotatePoint.x < tmp.right && rotatePoint.x > tmp.left
                    && rotatePoint.y < tmp.bottom && rotatePoint.y > tmp.top;
        }
        return false;
    }

    public void setDongHuaRoles(ArrayList<DongHuaRoleDrawUnit> dongHuaRoles) {
        this.dongHuaRoles = dongHuaRoles;
    }

    /**
     * Draws a single unit the same way as the loop above, with the same hidden check and keyframe
     * reset.
     */
    public void draw(Context context, Canvas canvas, long currentPlayTimeUs, DongHuaRoleDrawUnit dongHuaRoleDrawUnit) {
        if (dongHuaRoleDrawUnit != null && !dongHuaRoleDrawUnit.isHidden()) {
            dongHuaRoleDrawUnit.resetStateWithKeyFrame(currentPlayTimeUs);
            dongHuaRoleDrawUnit.draw(context, canvas, currentPlayTimeUs);
        }
    }
}
