// Stand-in for com.lzf.easyfloat.EasyFloat (EasyFloat, not served by a registry): floating windows kept by tag,
// each a layout added to the WindowManager as an application overlay, draggable unless turned off. Needs the
// overlay permission, as the library does; without it the window is not created and the callbacks are told.
package com.lzf.easyfloat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each shown floating window's Builder in a static map by tag, so that dismiss, hide and
 * show can find its view and WindowManager later; a Builder enters the map only after addView
 * succeeds.
 */
public final class EasyFloat {
    private static final Map<String, Builder> WINDOWS = new HashMap<>();

    private EasyFloat() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Removes the window of that tag, if it shows. */
    public static void dismiss(String tag) {
        Builder window = WINDOWS.remove(tag);
        if (window != null && window.view != null) {
            if (window.view.isAttachedToWindow()) {
                window.windowManager.removeView(window.view);
            }
            if (window.callbacks != null) {
                window.callbacks.dismiss();
            }
        }
    }

    public static void hide(String tag) {
        setVisible(tag, View.GONE);
    }

    public static void show(String tag) {
        setVisible(tag, View.VISIBLE);
    }

    private static void setVisible(String tag, int visibility) {
        Builder window = WINDOWS.get(tag);
        if (window != null && window.view != null) {
            window.view.setVisibility(visibility);
        }
    }

    public static final class Builder {
        private final Context context;
        private final WindowManager windowManager;
        private String tag = "default";
        /**
         * showPattern is stored but never read: every window here is added as a system overlay,
         * while the library puts a CURRENT_ACTIVITY window into the activity itself, where no
         * overlay permission is needed.
         */
        private ShowPattern showPattern = ShowPattern.CURRENT_ACTIVITY;
        private OnFloatCallbacks callbacks;
        private int layoutId;
        private OnInvokeView invokeView;
        private boolean dragEnable = true;
        private int gravity = Gravity.START | Gravity.TOP;
        private int x;
        private int y;
        private boolean widthMatch;
        private boolean heightMatch;
        private boolean hasEditText;
        private View view;

        Builder(Context context) {
            this.context = context;
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** A window with text input takes focus, so that the keyboard and key events reach it. */
        public Builder hasEditText(boolean hasEditText) {
            this.hasEditText = hasEditText;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        /** Inflates the layout, binds it and adds it over other apps; a tag already showing is left as it is. */
        public void show() {
            if (WINDOWS.containsKey(tag)) {
                return;
            }
            view = LayoutInflater.from(context).inflate(layoutId, null);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    (hasEditText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            params.gravity = gravity;
            params.x = x;
            params.y = y;
            try {
                windowManager.addView(view, params);
            } catch (RuntimeException e) {
                if (callbacks != null) {
                    callbacks.createdResult(false, String.valueOf(e.getMessage()), null);
                }
                return;
            }
            WINDOWS.put(tag, this);
            if (dragEnable) {
                drag(params);
            }
            if (callbacks != null) {
                callbacks.createdResult(true, null, view);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        private void drag(WindowManager.LayoutParams params) {
            final float[] last = new float[2];
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last[0] = event.getRawX();
                        last[1] = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        params.x += (int) (event.getRawX() - last[0]);
                        params.y += (int) (event.getRawY() - last[1]);
                        last[0] = event.getRawX();
                        last[1] = event.getRawY();
                        windowManager.updateViewLayout(view, params);
                        return true;
                    default:
                        return false;
                }
            });
        }
    }
}
